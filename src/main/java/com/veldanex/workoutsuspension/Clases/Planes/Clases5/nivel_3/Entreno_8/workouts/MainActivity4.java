/*
 * Runs one timed exercise of a workout. It shows the exercise title, an animated GIF read from
 * assets, a 35-second countdown with a text and a progress bar, and a bottom ad banner. The
 * countdown and the buttons share the isPaused, isCanceled and timeRemaining fields: a pausing
 * action sets isPaused, the running timer cancels itself on its next tick, and Continuar builds a
 * new timer from the last saved remaining time. If the count reaches zero without interruption,
 * onCountdownFinish plays a whistle and a spoken cue, depending on preferences, and opens Pause_5;
 * the side arrows jump to Pause_4 or Pause_5 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * ejercicioName is spoken when going back to Pause_4, and ejercicioNext is spoken when moving
     * forward or when time runs out.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. The progress calculation also uses it as a base, so
     * changing it keeps the bar scaled to the full duration.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by the info, detail, pause, close, share, back-key and arrow actions, and cleared only
     * by Continuar. The timer's callbacks read it to stop themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and by Salir in the exit dialog, and cleared by Continuar, so a
     * cancelled timer can never reach onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the timer was active. Continuar starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The info icon pauses the GIF and flags the pause, so the running countdown cancels
        // itself on its next tick before the info dialog is created.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8 (MainActivity4.this);
            }

        });
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo ="qcRAk5ydfu0";

        ejercicioNext = getResources().getString(R.string.z38); //Bezeichnug für Pause Activity
        ImageView clImage = findViewById(R.id.image);
        clImage.setImageResource(R.drawable.clases_05);
        TextView clTitulo = findViewById(R.id.titulo);
        clTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView); //gif
        // The whole GIF is read into memory from assets. If it can't be opened, the exercise still
        // runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Activar button info que lleva al texto del ejercicio
        // Variables para llevar al activity con texto
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        // Tapping the exercise panel pauses in the same way and opens DetailActivityClases,
        // passing the title, description, GIF name and video id under the keys titulo, desc, gif
        // and video.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //para animacion; pausa
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                // Variables para llevar al activity con texto
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The layout is shared, so only the first eight exercise icons are kept here; ejer9 to
        // ejer15 are hidden.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string literal, so a non-numeric value here would throw
        // NumberFormatException while the activity is being created.
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //----------------------------
        //- Button "Continuar"
        //----------------------------
        ImageView btnContinuar = (ImageView)findViewById(R.id.continuar);
        // detectar si se presiona el botón "Continuar"
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the exercise is paused, so tapping during a running count can't
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el temporizador desde el último tiempo restante
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the last value saved in onTick; the earlier timer is
                // cancelled just above, so only this one keeps counting.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long msRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(msRemaining /1000));
                            // Dividing by duration × 10 maps the full length to 100. With 35
                            // seconds, 35000 / 350 = 100 at the start, 17500 / 350 = 50 halfway,
                            // and 0 at the end.
                            int progreso=(int) (msRemaining / (duration * 10)); //aca modifico la progresión del cuadrito (rectángulo)
                            progressBar.setProgress(progreso);
                            timeRemaining = msRemaining;
                        }else {
                            // The first tick after a pause or cancel stops this timer.
                            // timeRemaining keeps the value from the last active tick, which is
                            // where a later Continuar resumes.
                            cancel();
                        }
                        }

                    public void onFinish() {
                        // A finish that arrives after a pause or cancel does nothing, so only an
                        // uninterrupted count leads to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish ();
                    }

                }.start();
                // The "voz" preference, on by default, controls each spoken cue in this activity.
                if (sharedPref.getBoolean("voz", true)) {
                    String speack = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speack);
                }
            }
        });
        //----------------------------
        //- Button "PAUSA"
        //----------------------------
        ImageView btnPausa = (ImageView)findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is cancelled here; setting isPaused is enough, because the timer cancels
                // itself at its next 100 ms tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speack = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speack);
                }

                isPaused = true;

            }
        });
        //----------------------------
        //- Button "REST back" para ir hacia atrás
        //----------------------------
        ImageView btnVolver = (ImageView)findViewById(R.id.left);
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa y detiene al tiempo
                isPaused = true;
                isCanceled = true;
                //Inicia a Rest back
                //sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String pausa = (pause + ejercicioName);
                    ttsManager.initQueue(pausa);
                }
                final Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                //animación
                overridePendingTransition(0, 0);// se usa para hacerlo sin animación
                finish();
            }
        });
        //----------------------------------------------------
    //- Button "REST forward" para ir hacia adelante
    //----------------------------------------------------
    ImageView right = (ImageView)findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pausa y detiene al tiempo
            isPaused = true;
            isCanceled = true;
            //Inicia a Rest Forward
            //sonido
            if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.pausa);
                String pausa = (pause + ejercicioNext);
                ttsManager.initQueue(pausa);
            }
            final Intent intent = new Intent(MainActivity4.this, Pause_5.class);
            startActivity(intent);
            //animación
            overridePendingTransition(0, 0);// se usa para hacerlo sin animación
            finish();
        }
    });
    //---------------------------------------------------
    //- Button "FLECHA" para salir del workout
    //---------------------------------------------------
    ImageView btnCerrar = (ImageView)findViewById(R.id.buttonClose);
    btnCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // Shows the exit dialog and pauses. If the dialog is simply dismissed, the exercise
           // stays paused until Continuar is tapped.
           new DialogCerrarRutina(MainActivity4.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

    });
    //---------------------------------------------------
    //- Button "Compatir" para compartir en redes sociales
    //---------------------------------------------------
    ImageView btnCompartir = (ImageView)findViewById(R.id.buttonShare);
    btnCompartir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //para animacion
            gifImageView.stopAnimation();
            // Pauses the exercise and sends a plain-text link to the app's store page through the
            // system share chooser.
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    });
            /*--------------------------------------------------------------------
         * Aqui comienza el contador!
         *-------------------------------------------------------------------*/
            progressBar= (ProgressBar) findViewById(R.id.progressBar);
            // The bar is rotated half a turn, so its filled part shrinks from the opposite side as
            // progress falls from 100 to 0.
            progressBar.setRotation((float) 180);
            textView = findViewById(R.id.timer);
            // The TTS manager is created after the listeners are registered. Listeners run only
            // after onCreate returns, so they always find it initialized.
            ttsManager = new TTSManager();
            ttsManager.init(this);
            // This local shadows the field: 35 × 1000 = 35000 ms in total, ticking every 100 ms.
            // Inside the timer the seconds value is read as MainActivity4.this.duration.
            int duration = this.duration * 1000;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(duration, 100) {

                public void onTick(long msRemaining) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(msRemaining /1000));
                        int progreso=(int) (msRemaining / (MainActivity4.this.duration * 10)); //aca modifico la progresión del cuadrito (rectángulo)
                        progressBar.setProgress(progreso);
                        timeRemaining = msRemaining;
                    }else {
                        cancel();
                    }
                }
                public void onFinish() {
                    if (isPaused || isCanceled) return;
                    onCountdownFinish ();
                }
            }.start();
    //------------------------------------
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the foreground restarts only the GIF; isPaused and the timer are left as
        // they were.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed()
    {
        // The back key does not leave the screen. It shows the exit dialog and pauses, like the
        // close arrow.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The dialog is built, wired and shown entirely in the constructor, so creating an instance is
     * enough and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // As a cancelable dialog it can also be closed with the back key, which, like the
            // close icon and Continuar, leaves the exercise paused.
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
                    //--------------------------------------
                    //Stop timer
                    //--------------------------------------
                    isCanceled = true;
                    // isCanceled is set first so the paused timer can't finish into Pause_5.
                    // finishAffinity then closes this activity together with those below it in the
                    // task, before the workout screen Clase5Nivel3Entreno8 is opened.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class));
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
    /**
     * Runs only from an uninterrupted onFinish. It clears the bar, plays the whistle if "pito" is
     * on (default true), speaks the pause cue with the next exercise name if "voz" is on, and
     * always moves to Pause_5 without a transition animation, closing this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            //pito
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String pause = getResources().getString(R.string.pausa);
            String pausa = (pause + ejercicioNext);
            ttsManager.initQueue(pausa);
        }
        final Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        //animación
        overridePendingTransition(0, 0);// se usa para hacerlo sin animación
        finish();
    }
    //----------------------------------------------------------
    //       anuncio ADMOB
    //----------------------------------------------------------
    private void setUpBottomBanner() {
        // The request registers the device id constant as a test device; both listener callbacks
        // are empty, so loading and closing the ad change nothing here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy. Each call is null-checked.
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
        // The countdown is cancelled when the activity is destroyed, which also covers leaving
        // through the exit dialog while paused.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
