package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.Clase6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.DialogInfoClases6Nivel3Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_16.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * This rest screen counts down duration seconds and then opens MainActivity8. left opens
 * MainActivity7, and close or back offer the DialogCerrarRutina exit to Clase6Nivel3Entreno16.
 */
public class Pause_8 extends AppCompatActivity {
    /**
     * ejercicio0Name is announced by left. ejercicioName is the title and is announced when the
     * pause ends and by right. ejercicioVideo is only passed on to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * This is passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * This is set by info, detail, share, close, back, pause, left and right. Only continuar
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * This is set only when leaving (left, right and buttonSalir) and is cleared by continuar.
     */
    private boolean isCanceled = false;
    /**
     * This stays 0 until the first running tick. If a pause lands before that tick, continuar
     * starts a zero-length timer that finishes almost at once.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Para obtener el informacion del entrenamiento acual
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog also pauses the countdown. Nothing in the dialog resumes
                // it; the user must press "continuar".
                gifImageView.stopAnimation();
                isPaused = true;
               new DialogInfoClases6Nivel3Entreno16(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo =  findViewById(R.id.titulo);
        // This final copy lets the detail listener below capture the title as titulo3.
        final String titulo2 = ejercicioName;
        titulo.setText(titulo2);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF is read from assets as raw bytes. If the file is missing, the IOException is
            // swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String titulo3 = titulo2;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the countdown, so the pause does not finish
                // while the detail is open.
                isPaused = true;
                Intent i = new Intent(Pause_8.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo3);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //Para una Publicidad de Google AdMob:
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // Servicio para sonido de voz y pito del temporizador:

        // Pause length in seconds. It sets both the total countdown and the progress scale, so
        // both change together.
        duration = Integer.parseInt("40");// seconds

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite visual direction as progress falls from 100 to
        // 0.
        progressBar.setRotation(180);// rotating the progress bar 180 degrees

        textView = (TextView) findViewById(R.id.timer); // para la duración del los segundos del entrenamiento de las rutinas

        //Voz de TTS para leer el nombre del ejercicio:
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Prepare the counter duration in milliseconds, ticking every 100 ms
        long milliseconds = (duration) * 1000;// 1000 milliseconds = 1 second

        // duration is an int, so the product is computed in int before widening to long: 40 * 1000
        // = 40000 ms.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));// change the text to second
                    // Progress is a percentage of the full pause. With duration 40 the divisor is
                    // 1000 * 40 / 100 = 400, so 40000 ms left gives 100 and 20000 ms gives 50. The
                    // divisor is integer arithmetic, so a duration under 1 second would divide by
                    // zero.
                    int progress = (int) (millisUntilFinished / (1000 * duration / 100));// making the progress in percent
                    progressBar.setProgress(progress);
                    // This is the only place timeRemaining is updated. "continuar" reads it to
                    // build a fresh timer, so it must be written on every tick that is shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never stops the timer directly. The flags are read here and at the
                    // start of onFinish, so the timer stops itself on the first tick after isPaused
                    // or isCanceled is set. timeRemaining then holds the last value shown, and
                    // resuming starts from it.
                    cancel(); // cancel the timer if it's paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // Both flags guard onFinish as well as onTick, so a timer stopped by a flag plays
                // nothing and opens no activity.
                if (isPaused || isCanceled) return;

                // Hacemos que suene el pito cuando acaba de descansar:
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle and the voice are separate preferences, and both default to on
                    // when never set.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Hacemos que la voz nos lea el nombre del seguiente ejercicio:
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    // At the end of the pause, the voice announces the exercise about to start,
                    // not the one just shown.
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);//changing progress bar to zero percent

                Intent intent = new Intent(Pause_8.this,MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task before moving on, so going
                // back after the next exercise does not return to this pause.
                finishAffinity();
            }
        }.start();// you have to call this to start counter

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Mostrar el dialogo para cerrar la rutina:
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser covers this screen.
                isPaused = true;

                Intent shareIntent  = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain"); // set the MIME type
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        //Boton para Reanudar el entrenamiento
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while the countdown runs are ignored, so continuar never starts a second
                // timer on top of a running one.
                if (!isPaused) return;

                //Hacemos que la voz nos lea el aviso de reanudar:
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(go);
                }

                // Resume restarts the GIF and clears both flags before the new timer's first tick
                // reads them.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This is read after the flags are cleared. It holds the last value shown, or 0 if
                // no tick ran before the pause.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume starts a new timer from the saved remaining time. The old one has
                // already cancelled itself on the paused tick. Both timers share isPaused and
                // isCanceled, so clearing them above is what lets this one run.
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));// change the text to second
                            // Scaled against the full duration, not against the resumed length.
                            // This keeps the bar continuous with where the first timer left off.
                            int progress = (int) (millisUntilFinished / (1000 * duration / 100));// making the progress in percent
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancel the timer if it's paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Hacemos que la voz nos lea el nombre del seguiente ejercicio:
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);//changing progress bar to zero percent

                        Intent intent = new Intent(Pause_8.this,MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same hand-off as the first timer: move to the next exercise and close
                        // the whole task stack.
                        finishAffinity();
                    }
                }.start();// you have to call this to start counter
            }
        });

        //Boton para hacer la pausa:
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only pauses. The running timer sees the flag on its next tick and cancels
                // itself, keeping timeRemaining for a later resume.
                isPaused = true;

                //Hacemos que la voz nos lea el aviso de pausa:
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(go);
                }
            }
        });

        //Boton para volver al ejercicio anterior:
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled, and not only isPaused, is set before leaving. This makes the running
                // timer stop instead of finishing later and launching MainActivity8 from a closed
                // screen.
                isCanceled = true;

                //Hacemos que la voz nos lea el nombre del ejercioio anterior:
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    // Going back announces the previous exercise, ejercicio0Name, instead of the
                    // current one.
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_8.this,MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so earlier activities in
                // the task stay.
                finish();
            }
        });

        //Boton para saltar el ejercicio:
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Skipping cancels the timer the same way as going back, so its onFinish does not
                // start a second MainActivity8.
                isCanceled = true;

                //Hacemos que la voz nos lea el nombre del siguiente ejercicio:
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Skipping goes to the same next exercise that the timer would open when the pause
                // ends.
                Intent intent = new Intent(Pause_8.this,MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it starts again whenever the activity returns to the
        // foreground. This happens even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        //Lo que sucede al presionando el botón de hacia atrás
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        // Back shows the close-routine dialog instead of leaving, and pauses the countdown while
        // it is open.
        isPaused = true;
    }

    //Para cargar un Dialogo del layout "cuadro_dialogo_cerrar_rutina" cuando se presiona el Boton para cerrar el Layout
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            // requestWindowFeature must come before setContentView, because the platform requires
            // window features to be requested before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed by touching outside it or pressing back. Like the
            // close buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background shows only the layout's own drawing, without the
            // default dialog background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // These lookups run after setContentView, because before it the dialog has no views
            // and findViewById returns null.
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar el Dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Salir de la rutina y volver al entrenamiento
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing so the running timer stops on its next tick instead of
                    // reaching onFinish.
                    isCanceled = true;
                    // The dialog is dismissed before finish, so its window is not left attached to
                    // a finishing activity.
                    dialog.dismiss();
                    finish(); // cerrar esta actividad Pause
                    // Goes back to the workout overview after closing this pause.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
                }
            });

            //Cerrar el Dialogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    //Para una Publicidad de Google AdMob:
    private void setUpBottomBanner() {
        // The listener is attached after loadAd, and both of its callbacks are empty, so ad events
        // change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user has closed the ad and finished using it.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked because these lifecycle calls run independently of whether
        // onCreate reached setUpBottomBanner.
        if (mBottomBanner != null) {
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
        // The timer is cancelled here in case the activity is destroyed while it still runs with
        // no flag set, so it cannot open MainActivity8 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
