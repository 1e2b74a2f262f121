/*
 * Shows a 30-second rest countdown before an exercise, with that exercise's title and an animated
 * GIF loaded from assets. When the countdown ends it may play a whistle and speak the exercise
 * name, then open MainActivity5. The buttons pause, resume, skip forward or back, share, or open a
 * close dialog. Two flags, isPaused and isCanceled, are shared by every listener and by both
 * timers. Any tick that sees either flag set cancels the running timer. A resume starts a fresh
 * timer from the saved timeRemaining.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Spoken only when the user steps back to MainActivity4; ejercicioName is used as the title
     * and is spoken on finishing or stepping forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; cleared only by the continue button. While it is
     * true, ticks stop the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by skip, back-step or exit, so a late tick or finish
     * cannot open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds left as seen by an unpaused tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device ID.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity or restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_16);
        ejercicioName = getResources().getString(R.string.est_48);
        ejercicioDesc = getResources() .getString(R.string.Desc_est_48);
        ejercicioGif = "est_48.gif";
        ejercicioVideo = "mAmGvYBPGTQ";
        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        // The shared layout has eight extra exercise icons that this screen does not use, so they
        // are removed from layout with GONE rather than just hidden.
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes; on an
        // IOException the view simply shows no animation and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        /// botón informacion /////
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer5);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView foto = (ImageView) findViewById(R.id.image);
        foto.setImageResource(R.drawable.est_clases_05);
        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused after returning
        // until the continue button is pressed; the four extras are read by DetailActivityClases
        // under these exact keys.
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //// TEXT ////
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //Remember to import the correct SharedPreferences!
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length in seconds; the timer and the progress formula below both derive from
        // it.
        duration = Integer.parseInt("30");

        /// PROGRESS ///
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //// VOICE ////
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        /// PROGRESS ///
        long timer = duration * 1000;
        // Counts 30000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long timeLeft) {
                // Pausing does not stop the timer directly; the next tick sees the flag and
                // cancels it, so at most about 100 ms passes before it halts.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeLeft / 1000));
                    // Maps the time left to a percentage: with duration 30 the divisor is 300, so
                    // 30000 ms gives 100, 15000 ms gives 50 and 299 ms gives 0.
                    int timeProgress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(timeProgress);
                    timeRemaining = timeLeft; // Save the time remaining
                } else {
                    // Cancelling here also prevents onFinish, so a paused countdown can only go on
                    // through the continue button.
                    cancel(); // Cancel the timer
                }
            }
            // When progress reached
            @Override
            public void onFinish() {
                // Guards the case where a pause or exit lands after the last tick but before the
                // finish.
                if (isPaused || isCanceled) return;
                // Both the whistle and the voice are on unless the stored preferences are
                // explicitly false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activity stack so the workout continues with
                // MainActivity5 as its base; the manual skip buttons use finish instead.
                finishAffinity();
            }
        }.start();

        /// CERRAR APP ///
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the object itself is not kept.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                // The countdown stays paused whichever dialog button is used, except for exit.
                isPaused = true;
            }
        });

        /// SHARE ///
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown like the other interruptions; it resumes only by
                // the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String playStore = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                String shareBody = playStore;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //// CONTINUAR ////
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless something has paused the countdown.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // The animation restarts before the flags clear, and isCanceled is reset too, so a
                // resume after any interruption counts down again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timer = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same behaviour as the first timer, but its length is the saved time left.
                // Example: paused at 12340 ms, it restarts at 12340, shows 12, and the bar resumes
                // at 41.
                countDownTimer = new CountDownTimer(timer, 100) {
                    @Override
                    public void onTick(long timeLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeLeft / 1000));
                            int timeProgress = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(timeProgress);
                            timeRemaining = timeLeft; // Save the time remaining
                        } else {
                            cancel(); // Cancel the timer
                        }
                    }
                    // When progress reached
                    @Override
                    public void onFinish() {
                        // As with the first timer, a pause or exit between the last tick and the
                        // finish leaves the screen in place.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //// PAUSA ///
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer stops itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //// PREVIA ////
        ImageView previa = (ImageView) findViewById(R.id.left);
        previa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops and cannot open
                // MainActivity5 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, so screens below it in the stack remain.
                finish();
            }
        });

        //// SIGUIENTE ///
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead speaks the same name and opens the same screen as a normal
                // finish, but ends only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the screen is hidden; the countdown state is not changed here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back action is replaced by the close dialog and a pause, so back alone never
        // leaves the screen.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /// ADMOB ////
    //Creo el BannerAd
    private void setUpBottomBanner() {

        // Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad has no effect on the
        // countdown.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The null checks guard the banner lifecycle calls in case the view was not found.
        if (mBottomBanner !=null){mBottomBanner.resume();}
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner !=null){mBottomBanner.pause();}
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels any live timer so its finish cannot start MainActivity5 after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner !=null){mBottomBanner.destroy();}
    }

    /// ALERTA DE CERRAR APP ///
    private class DialogCerrarRutina{

        /**
         * Builds and shows the close dialog on creation; its buttons act on the enclosing
         * activity's fields.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, which, like the cancel
            // icon and continue button, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            /// CERRAR DIALOGO ///
            ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            /// SALIR
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            /// CONTINUAR
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the Dialog
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so no timer callback can open MainActivity5
                    // while the class screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exit goes back to Clase5Activity; unlike the automatic finish, the rest of
                    // the stack is left as it is.
                    Intent salir = new Intent(getApplicationContext(), Clase5Activity.class);
                    startActivity(salir);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the user still has to press the continue icon to restart the
                    // countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
