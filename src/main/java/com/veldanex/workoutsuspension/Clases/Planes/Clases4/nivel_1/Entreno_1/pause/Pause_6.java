/*
 * Runs a 45-second rest countdown before the next exercise. It shows that exercise's title,
 * animated GIF and icons, then starts a timer that updates a seconds label and a progress bar.
 * When the timer ends it can whistle and speak the exercise name, then opens MainActivity6 and
 * closes the task below it. Every listener, the timers and the exit dialog share isPaused,
 * isCanceled, timeRemaining and countDownTimer. Pausing stops the running timer on its next tick,
 * and Continue builds a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds its state in fields so the click listeners, the anonymous timers and the inner dialog can
 * all read and change it after onCreate returns.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only by the left button before it opens MainActivity5.
     * ejercicioName is used for the title, the detail screen and every announcement that leads to
     * MainActivity6.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    //BANNER
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Null-checked in onResume, onPause and onDestroy, because those checks are its only guard
     * against a missing view.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * In seconds. It sets the first timer's length and is also the divisor for the progress bar,
     * so a resumed timer still scales against the full 45 seconds.
     */
    private int duration;

    //TextToSpeech
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, detail, share, close and back. Only the Continue button clears it, so
     * the countdown stays stopped after a dialog is dismissed or the user returns from another
     * screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button to keep any timer from reaching the next
     * screen. Continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0. Each running tick overwrites it, so it holds the last tick's value when a pause
     * stops the timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked before the layout is inflated, so the screen is always built
        // in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //Estos botones se enfocan en la info del ejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF and the countdown are both stopped before the info dialog opens, and
                // only Continue restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(Pause_6.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // This is an asset file name, read below through getAssets(), not a resource id.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        //Titulo del ejercicio
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        //Mostrar el GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. On an IOException the view is left without a GIF
            // and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Imagen de ejercicio
        ImageView imagenEjercicio = findViewById(R.id.ejer6);
        imagenEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it with colorRojo.
        imagenEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen del entrenamiento
        ImageView image1 = findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_04);

        //Button go to EjercicioInfo
        //Variables que se cargaran en el detailActivity
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the keys titulo, desc, gif and video, which
                // DetailActivityClases reads. The pause set just above outlasts the return from
                // it.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //BANNER BOTTOM
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXT PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default shared preferences hold the "pito" and "voz" switches. Because getBoolean
        // defaults to true, the whistle and speech are both on until a value is stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("45"); //seconds of the countdown

        progressBar = findViewById(R.id.progressBar);

        // Turns the bar upside down, so a falling value empties it from the opposite end.
        progressBar.setRotation(180); //rotate an angle of 180 degrees

        textView = findViewById(R.id.timer); //Text displaying the countdown

        ttsManager = new TTSManager();
        // Set up before the timer starts, because onFinish and the buttons queue speech through
        // this manager.
        ttsManager.init(Pause_6.this);

        //START TIMER SESSION
        long timer = duration * 1000;
        // The timer ticks every 100 ms. It stops itself on the first tick that sees isPaused or
        // isCanceled. Any pause therefore ends this timer for good, and only a new timer can resume
        // the count.
        countDownTimer = new CountDownTimer(timer, 100) {//timeRemaining keeps the time left in case that we resume

                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Integer division truncates. At 44 999 ms the label shows 44, and in the
                        // last second it shows 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 45 the divisor is 450. At 45 000 ms the progress is 100,
                        // at 22 500 ms it is 50, and below 450 ms it is 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; //keeps the actualization of time in case of pause
                    } else {
                        cancel();
                }

            }

            public void onFinish() {
                // A timer that was paused or cancelled must not whistle, speak or open the next
                // screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                   String ejercicioName = Pause_6.this.ejercicioName;
                        // Speaks the name of the exercise that is about to open.
                        ttsManager.initQueue(ejercicioName);
                }

                // Empties the bar before leaving, because the last tick can leave it above 0.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and everything below it in the task. Back
                // from MainActivity6 therefore cannot return to this pause screen or earlier
                // steps.
                finishAffinity(); //CLOSE ALL ACTIVITIES
            }
        }.start();


        //CLOSE BUTTON
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown. Dismissing the dialog leaves
                // it paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE BUTTON
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The share chooser pauses the countdown. It resumes only through Continue after
                // the user returns.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Continuar Ejercicio con la variable timer
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {//continuar App
            @Override
            public void onClick(View v) {
                // A press while the countdown is running is ignored, so repeated taps cannot stack
                // up timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue is read from resources at click time, so it follows the
                    // current locale.
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timer = timeRemaining; //Start desde el timeRemaining
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but starts from the
                // saved time. Example: paused at 30 000 ms, it resumes at 30 000 ms, the label
                // shows 30 and the bar shows 30000 / 450 = 66.
                countDownTimer = new CountDownTimer(timer, 100) {//timeRemaining keeps the time left in case that we resume

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //keeps the actualization of time in case of pause
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Another pause or a cancel before the end stops this timer the same way
                        // as the first one.
                        if (isPaused || isCanceled) return;
                        // The whistle runs only while "pito" is true.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_6.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Closes the whole task like the first timer does, so Back from
                        // MainActivity6 cannot return to this pause.
                        finishAffinity(); //CLOSE ALL ACTIVITIES
                    }
                }.start();
            }
        });

        // Pausar Ejercicio
        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause takes effect on the timer's next tick, when onTick sees the flag and
                // cancels.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    // Speaks the pause cue only while the "voz" preference is true.
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Left Ejercicio
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any running timer cancels itself on its next tick. Without
                // them it would fire onFinish and launch MainActivity6 after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    // Speaks the previous exercise's name, because this button goes back to it.
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, not the task as in onFinish. Activities
                // below this one stay on the back stack.
                finish();
            }
        });

        // Right Ejercicio
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity6 at once. The flags keep
                // any running timer from opening it a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again. The countdown stays as
        // isPaused left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses, like the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device for this ad request.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The ad is requested before the listener is attached. Both callbacks are empty, so ad
        // events have no effect on the countdown.
        mBottomBanner.loadAd(adRequestBottom);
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
        if (mBottomBanner != null) {
            // Resumes the banner with the activity, paired with the pause in onPause.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the live timer so it cannot reach onFinish and start MainActivity6 after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //CUADRO DE DIALOGO PARA CERRAR LA RUTINA, SI QUIERO VOLVER A LA VENTANA GENERAL
    private class DialogCerrarRutina {
        /**
         * This dialog reads and writes the outer activity's fields, so it must be built only from
         * Pause_6.
         */
        private DialogCerrarRutina(Context context) {

            // Built on the passed context, which is the activity, so the dialog shows over the
            // countdown screen.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or an outside touch dismiss it. As with the two dismiss
            // buttons, the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog layout show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and buttonContinuar both only dismiss the dialog. They do not resume
            // the countdown.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the running timer from later opening MainActivity6
                    // over the routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // The activity is finished before the routine screen is started, so this pause
                    // screen is not left beneath it.
                    finish();
                    startActivity(new Intent(getApplicationContext(), com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1.class));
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
