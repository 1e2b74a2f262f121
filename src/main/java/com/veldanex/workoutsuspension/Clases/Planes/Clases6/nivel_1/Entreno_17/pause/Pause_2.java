/*
 * Runs a fixed 40-second countdown before the exercise screen MainActivity2. The screen also loops
 * the exercise GIF from assets, shows a bottom ad banner and gives optional whistle and voice
 * cues. A CountDownTimer ticks every 100 ms, writes whole seconds to the timer text and a falling
 * value to the rotated progress bar, and records the remaining time in timeRemaining. Handlers
 * never cancel the timer themselves: they set isPaused or isCanceled, and the timer cancels itself
 * when its next tick sees a flag. Continue then starts a fresh timer from timeRemaining. A finish
 * that is neither paused nor cancelled announces the next exercise and replaces this screen with
 * MainActivity2, while the left and right arrows jump straight to MainActivity1 or MainActivity2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.DialogInfoClases6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//------------------------------------------
//✅ TIPO ANIMACION CIRCULAR - CLASES
//-----------------------------------------
public class Pause_2 extends AppCompatActivity {

    //AdMob
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate before the timer starts, so the finish, pause, continue
     * and arrow handlers all have an engine to queue speech into.
     */
    private TTSManager ttsManager = null;

    //-Cantidad de tiempo-
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds, set to 40 in onCreate; both timers divide the remaining
     * milliseconds by duration * 10 to get the progress value.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Set by the info, detail, close, share, pause, back and arrow handlers and cleared only by
     * Continue. While it is true, onTick cancels the timer and onFinish returns without
     * navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the arrow buttons and the exit dialog's leave button, and cleared by Continue.
     * It stops the timer the same way isPaused does, but it marks that the screen is being left
     * rather than held.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a tick that ran while not paused. Continue builds its
     * replacement timer from this value, so the resumed count starts where the display froze.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //...............................................
        //✅ BOTÓN INFO CLASES ------------------------
        //...............................................
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno17 iInfoClases = new DialogInfoClases6Nivel1Entreno17(Pause_2.this);

            }
        });

        //Ejercicio 0--------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z11);

        // Hides ejer11 through ejer15 of the shared activity_clase_ejercicio layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Name, description, GIF asset and video id of the exercise this pause leads into. The
        // name is also what gets spoken when the countdown ends or the right arrow is pressed.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView is fed a byte array. If the
            // asset cannot be opened, the exception is dropped and the view gets no frames.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it entirely in colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        //Hacemos click en info y se abre el detalle del ejercicio
        final String titulo2 = titulo.getText().toString();
        // Final copies let the anonymous listener below read these values; titulo2 is the text
        // already placed on the title view.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //parar gif anim
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens means the countdown cancels itself at its
                // next tick and stays stopped on return until Continue is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //Ad Mob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the assignment above, since setUpBottomBanner loads the ad straight into
        // mBottomBanner.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Recuperar valor de tiempo preferencia
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is the fixed string "40", not a preference value. sharedPref is only
        // read for the "pito" and "voz" switches, and both are treated as on when unset.
        String durationString = "40";
        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose value shrinks as time runs out, drains in the
        // reversed direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final String nameEjer = ejercicioName;

        // 1000 * 40 = 40000 ms, computed in int and then widened to long.
        long countDownInMilliseconds = 1000 * Integer.parseInt(durationString);

        // Ticks every 100 ms so the bar moves in small steps, even though the seconds text changes
        // only once per second.
        countDownTimer = new CountDownTimer(countDownInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // At 40000 ms left this gives 40000 / (40 * 10) = 100, and at 30000 ms it
                    // gives 75, so the bar value falls linearly from 100 to 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here, instead of in the pause handlers, is what halts the count;
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a paused or abandoned pause screen from whistling, speaking or advancing.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //Hablar
                    String text = nameEjer;
                    // Announces the upcoming exercise by name just before its screen opens.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                //Start Activity..
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity, so Back from MainActivity2 does not return here.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor. Because the countdown is also
                // paused here, dismissing the dialog leaves the count held until Continue is
                // pressed.
                Pause_2.DialogCerrarRutina dialog = new Pause_2.DialogCerrarRutina(Pause_2.this);

                //parar gif anim
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //parar gif anim
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store page as plain text through the system chooser, after
                // holding the countdown.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                //Si le damos al Botón de continuar, hablará.
                if (sharedPref.getBoolean("voz", true)) {
                    //Hablar
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, because its first tick
                // checks them and would otherwise cancel it at once.
                isPaused = false;
                isCanceled = false;


                // Continue does nothing while the countdown runs, so only one timer counts down.
                long countDownInMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but only over the
                // remaining span. Progress still divides by the full duration, so resuming at
                // 12000 ms shows 12000 / 400 = 30 and the bar continues from where it froze
                // instead of refilling.
                countDownTimer = new CountDownTimer(countDownInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        //onTick actualiza cada 100 ms el tiempo restante mostrado en segundos.
                        if (!isPaused && !isCanceled) {
                            //continua contando con timeRemaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        //Hablar
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = nameEjer;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //parar gif anim
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer keeps going until its next tick
                // sees the flag and cancels it.
                isPaused = true;

                //Si le damos al Botón de pausa, hablará.
                if (sharedPref.getBoolean("voz", true)) {
                    //Hablar
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer stops itself before this activity is
                // replaced. Without them it could still finish and open MainActivity2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Hablar
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //evitar animacion entre activitys
                // finish, not finishAffinity, so only this pause screen is removed from the task.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown: the flags stop the timer, and MainActivity2
                // opens at once with the same spoken name onFinish would give, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Hablar
                    String text = nameEjer;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //evitar animacion entre activitys
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible again, pairing with the stop in
        // onStop; the timer flags are left untouched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    //Back
    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and holds the countdown, so leaving
        // requires the dialog's leave button.
        Pause_2.DialogCerrarRutina dialog = new Pause_2.DialogCerrarRutina(Pause_2.this);

        //parar gif anim
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //consultar docu de admob
    private void setUpBottomBanner () {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so ad events have no effect on the countdown or the flags.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has closed the ad
                // and is returning to the application.
            }
        });
    }
    //Ad Mob resume, pause and destroy methods
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner so the ad view resumes along with the
        // screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a still-running timer from reaching onFinish and starting
        // MainActivity2 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //…………………………………………………………………………………………
    //MENU CUADRO DE DIALOGO CERRAR RUTINA…
    //…………………………………………………………………………………………
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog as a side effect of construction; callers only
         * construct it and never use the instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing, like the continue button below, only dismisses the dialog. isPaused stays
            // true from the caller, so the countdown still needs the activity's own Continue
            // button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown at its next tick, so leaving the routine doesn't later
                    // fire onFinish and open MainActivity2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The application context only names the target component; the start itself
                    // goes through this activity's startActivity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
