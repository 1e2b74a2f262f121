/*
 * Runs a 40-second rest countdown before a suspension exercise, showing the exercise's GIF, name
 * and icon, and speaking cues through TTSManager when the preferences allow it. A CountDownTimer
 * ticks every 100 ms into the timer text and a reversed progress bar. If it ends unpaused, it
 * whistles, announces the exercise and opens MainActivity3, clearing the activities below. The
 * shared flags isPaused and isCanceled coordinate every path: info, share, pause, close and back
 * set isPaused, which makes the running timer cancel itself at its next tick, and only the
 * continue button starts a new timer from timeRemaining. The left and right arrows set both flags
 * and jump to MainActivity2 or MainActivity3, while a bottom banner ad follows the activity's
 * resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device identifier and not used anywhere else in
     * the class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Spoken when the left arrow sends the user back to MainActivity2, while ejercicioName is
     * spoken on the forward paths (timer end, right arrow).
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused is cleared only by the continue button, and isCanceled is set when leaving through
     * the arrows or the exit dialog. Either flag makes a tick cancel the timer and makes onFinish
     * return without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the remainder seen by the last unpaused tick, so it can lag the real remainder by up
     * to one 100 ms interval. Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With orientation locked to portrait, rotating the device does not recreate the activity,
        // which would build a new timer from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa la reproducción del GIF cuando se muestra el Popup
                gifImageView.stopAnimation();
                // Setting isPaused, not just stopping the GIF, is what halts the countdown: the
                // next tick sees the flag and cancels the timer. After closing the info dialog the
                // user must press continue.
                isPaused = true;

                // Constructing the dialog is enough to show it, so the reference is not kept.
                new DialogInfoClases6Nivel2Entreno15(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);

        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read whole from the assets folder into a byte array and handed to the view.
        // If opening or reading fails, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] imageData = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageData);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Sin GIF la pantalla sigue funcionando
        }

        ImageView ejercicioIcon = (ImageView) findViewById(R.id.ejer3);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener capture the values assigned just above.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF asset name and video id
                // under the keys titulo, desc, gif and video. The countdown stays paused on return
                // until continue is pressed.
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The preference "pito" enables the whistle and "voz" enables speech, and both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds: the parsed literal gives 40.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls
        // toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // One speech helper is created per activity and reused by every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s times 1000 gives 40000 ms. With a 100 ms interval the timer ticks about ten times a
        // second, while the displayed number changes once per second.
        long millisInFuture = duration * 1000L;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer directly; the first tick after a flag is set
                // calls cancel, and that tick changes nothing on screen.
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto del temporizador y la barra de progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps milliseconds left onto 0–100. With 40 s the
                    // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Almacena el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela el contador si se pausa o se cancela
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends while paused or after leaving must not whistle or navigate,
                // since the screen is either waiting for continue or already closing.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // MainActivity3 is also the right arrow's target, so finishing the rest and
                // skipping it lead to the same screen.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity together with those below it in the task, so
                // backing out of the next screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing this dialog with its close or continue buttons leaves isPaused set,
                // so the countdown resumes only through the continue button.
                new DialogCerrarRutina(Pause_3.this);
                // Pausa la reproducción del GIF cuando se muestra el Popup
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa la reproducción del GIF cuando se muestra el Popup
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown too; the chooser offers any app that accepts plain
                // text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring the press while running keeps a second timer from starting alongside
                // the one already counting.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it.
                isCanceled = false;

                long countDownInterval = 100;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This starts a fresh timer from timeRemaining rather than resuming the old one,
                // which cancels itself on its first tick after the pause. If the old timer has not
                // ticked since the pause, the cancel above stops it, so only one runs.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same scaling on the full 40 s as the first timer, so
                            // resuming at 12000 ms puts the bar at 30 rather than refilling it.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela el contador si se pausa o se cancela
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // Ends the same way as the first timer's onFinish, so a paused and resumed
                        // rest leads to the same next screen.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa la reproducción del GIF cuando se muestra el Popup
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer itself is cancelled by its next tick's
                // check.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set with isPaused so the timer's onFinish cannot later open
                // MainActivity3 over the screen being opened here.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name rather than this one.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finish, unlike finishAffinity at the timer's end, leaves the earlier activities
                // in the back stack.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, for example after the
        // detail or share screens. This does not restart the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; nothing pauses the countdown, so it keeps running while
        // hidden unless isPaused was set first.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        // Pausa la reproducción del GIF cuando se muestra el Popup
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * A new dialog is built on each request. All three buttons dismiss it, and only the exit
         * button leaves the routine.
         */
        private DialogCerrarRutina(Context context) {
            // Configuración del Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a touch outside dismisses it like the close button, again
            // leaving isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps a pending tick or onFinish from navigating while this
                    // activity is finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase6Nivel2Entreno15 through the application context after finishing
                    // this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Muestra el diálogo
            dialog.show();
        }
    }

    /**
     * Builds a banner request marking DEVICE_ID as a test device and loads it. The listener's two
     * callbacks are empty and change nothing.
     */
    private void setUpBottomBanner() {
        // Request for ads
        AdRequest adRequestBot = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)        // This will request testAds on devices with ID DEVICE_ID & will request real ads in production.
                .build();

        mBottomBanner.loadAd(adRequestBot);

        // Optionally set a listener
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so the null check only matters if that assignment
        // did not happen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is in the background and resumes it in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the countdown once the activity is destroyed, so its onFinish
        // cannot start MainActivity3 from a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
