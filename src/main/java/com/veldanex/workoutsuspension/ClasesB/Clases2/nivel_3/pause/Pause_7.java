/*
 * Runs a 35-second rest countdown screen that shows an exercise title and its animated GIF, counts
 * down on a text label and a progress bar, and when time runs out plays a whistle, speaks the
 * exercise name and opens MainActivity7. Two shared flags drive the countdown. The pause button,
 * both info views, share, the close button and the back key set isPaused, and the next tick then
 * cancels the timer. timeRemaining keeps the last ticked value, so the continue button can start a
 * fresh timer from it. isCanceled marks that the screen is being left, so a stopped timer never
 * navigates.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.DialogInfoClases2Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * True while the countdown is halted. It is checked on every tick and in onFinish, and it is
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through an arrow or the exit button of the close dialog. Like
     * isPaused, it makes the running timer cancel itself and keeps onFinish from opening the next
     * screen.
     */
    private boolean isCanceled = false;
    /**
     * Rest length in seconds. It also serves as the divisor base that turns milliseconds left into
     * a progress value.
     */
    private int duration;
    /**
     * Milliseconds left at the last unpaused tick. It starts at 0 and is the starting length of
     * the timer that the continue button builds.
     */
    private long timeRemaining = 0;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the GIF and flags a pause, so the countdown halts at its next tick. Then
                // it hands this activity to DialogInfoClases2Nivel3.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases2Nivel3 dialogClases = new DialogInfoClases2Nivel3(Pause_7.this);

            }
        });

        // Name spoken when the left arrow goes back to MainActivity6.
        ejercicio0Name = getResources().getString(R.string.trx_04);

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo= "Le_HtGd7_SU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {

            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the exception is ignored and the view is left without an image.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {}

        //Poner el icono de ejercicios de color rojo en uno de los circulos (EJERCICIOS)
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Tarjeta de la imagen de información del nivel
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info2 = findViewById(R.id.info);

        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown before DetailActivityClases is opened. The user must press
                // continue on return to resume it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);

                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        //OCULTAR EJERCICIOS DEL CIRCULO QUE NO SE ESTAN USANDO

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the exercise circles from ejer11 to ejer15, leaving ejer7 marked in red above.
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion de la pausa en segundos
        String durPause = "35";
        // With "35", duration is 35, so the timer below is built with 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(durPause);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar half a turn, so the filled part is drawn from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The same TTSManager instance is used by every voice prompt in this activity.
        ttsManager.init(this);

        long millis = duration * 1000;

        // The timer is given the total length and a 100 ms interval, and the returned object is
        // kept so the continue button and onDestroy can cancel it.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {//Cada 100 ms actualiza el tiempo restante

                if(!isPaused && !isCanceled) {

                    // Integer division truncates, so 34999 ms left shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps milliseconds left onto a 0–100 scale. With duration 35 the divisor is
                    // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{

                    // Paused or canceled: this stops the timer from inside its own tick.
                    // timeRemaining is not updated here, so it keeps the value from the previous
                    // tick.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Returns without navigating when the timer ends while paused or canceled.
                if (isPaused || isCanceled) return;

                // The "pito" and "voz" preferences both default to true when unset, so the whistle
                // and the voice play unless they are turned off.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {

                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the same task, so
                // only MainActivity7 remains.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's constructor shows it right away. The countdown is paused in the
                // meantime, and dismissing the dialog leaves isPaused set, so the continue button
                // is still needed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store page address as plain text through the system chooser. The
                // countdown stays paused while the chooser is open.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Continuar (boton de continuar)
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause, which is the condition the comment below
                // relies on.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(voiceText);
                }
                // Both flags are cleared, so the new timer's ticks and finish run normally. An
                // earlier cancel from an arrow is undone here too.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer before replacing it. Its own tick would also cancel it
                    // while the flags were set, but once they are cleared that tick would keep
                    // counting.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from timeRemaining
                // instead of the full length. If that value is 35000, progress starts at 100. The
                // progress divisor still uses the full duration, so the bar continues from where
                // it stopped.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {//Cada 100 ms actualiza el tiempo restante

                        if(!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else{

                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceText = ejercicioName;
                            ttsManager.initQueue(voiceText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pauses without cancelling: the timer stops at its next tick, and continue can resume it.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(voiceText);
                }
            }
        });

        ImageView izquierda= (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself at its next tick, and
                // it keeps onFinish from also starting MainActivity7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicio0Name;
                    ttsManager.initQueue(voiceText);
                }
                Intent intent = new Intent(Pause_7.this,  MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // timer ends.
                finish();
            }
        });

        ImageView derecha= (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes to the same next screen as a finished
                // countdown, announcing the exercise name first.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF each time the activity becomes visible, paired with the stop in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen. It pauses the countdown and asks through the
        // close dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Builds a banner request that marks DEVICE_ID as a test device and loads it into the
        // bottom AdView.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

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
        // The null checks here and in onPause and onDestroy cover calls made before onCreate has
        // found the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown when the activity is destroyed, so its tick and finish callbacks
        // do not act on a screen that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Its constructor builds and shows the close-routine dialog. As an inner class it can set the
     * activity's isCanceled flag and finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog, with the same
            // effect as its close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =(Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancels the countdown first, so it cannot open MainActivity7 after the
                    // activity finishes and Clase2ActivityNivel_3 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until the continue
                    // button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
