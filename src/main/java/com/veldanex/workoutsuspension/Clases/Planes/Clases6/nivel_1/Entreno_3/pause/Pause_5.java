/*
 * Runs a fixed 10-second countdown before the next exercise in a workout sequence, showing that
 * exercise's name, an animated GIF loaded from assets and a link to its detail screen. A
 * CountDownTimer updates a text counter and a progress bar every 100 ms, and at zero it can
 * whistle and speak the exercise name, then opens MainActivity5 and finishes the task's related
 * activities. Buttons, the close dialog and the back key set the shared flags isPaused and
 * isCanceled, and the running timer reads them on each tick and cancels itself. timeRemaining
 * keeps the last ticked value so the continue button can build a new timer from that point. The
 * arrows jump to MainActivity4 or MainActivity5, and a bottom banner ad is paused, resumed and
 * destroyed with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    //AD
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    private ProgressBar progressBar;

    private TextView textView;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Created and initialised in onCreate; speaks the exercise name and the pause and resume
     * prompts when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Set by the pause, info, detail, share and close buttons and by the back key; ticks cancel
     * the timer once it is true, and onFinish then skips moving to the next screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only where the screen is being left (both arrows and the exit button), so that a timer
     * still ticking stops and never starts MainActivity5 on its own; the continue button clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by an unpaused tick; it stays 0 until the first such
     * tick, and the continue button restarts the countdown from it.
     */
    private long timeRemaining = 0;
    /**
     * Length of the countdown in seconds; it is also the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;

    //AD
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);


        //DIALOGO dialogInfoEntreno
        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the info dialog opens means the countdown does not run out while
                // it is on screen.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(Pause_5.this);
            }
        });


        //VARIABLES EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name; used both to load the GIF below and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        //NUMERACIÃ“N DEL EJERCICIO
        TextView txt_title = findViewById(R.id.titulo);
        txt_title.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the view simply shows no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //NUMERACIONES
        ImageView circle = findViewById(R.id.ejer5);
        circle.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but paints it entirely in this color.
        int color1 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        circle.setColorFilter(color1, PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);


        //IR A LA INFO E IR AL VIDEO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info_link = findViewById(R.id.info);
        info_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown stopped when the
                // user comes back, even though onStart restarts the GIF.
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        //AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //SHARED PREFERENCES
        final TextView Texto = findViewById(R.id.textPausa);
        Texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed value; the duration is not read from sharedPref, which is only used for the "pito"
        // and "voz" flags.
        String durationString = "10";

        //PROGRESSBAR
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 10 seconds becomes 10000 ms, ticked every 100 ms.
        final long duracion = (long) ((duration * 1000));
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 4500 ms shows "4".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 4300 ms gives
                    // 43: the value falls from 100 towards 0 at any duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause is not a timer call itself: the first tick after the flag is set
                    // stops the timer, and timeRemaining keeps the value from the tick before.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a timer that ran out while paused or cancelled from advancing the workout.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                progressBar.setProgress(0);

                //siguiente ejercicio
                final Intent myIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from MainActivity5 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();


        //cerrar rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; it stays paused even if the dialog
                // is dismissed.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir rutina
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the app that receives the plain-text share.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        //CONTINUAR ENTRENO
        ImageView button4 = (ImageView) findViewById(R.id.continuar);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue while running cannot start a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el temporizador desde donde se pausÃ³
                final long tiempoRestante = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that only one timer updates the views
                    // and fires onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same divisor as the first timer, so the bar resumes where it
                            // stopped: 4300 ms left still gives 43.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);

                        //siguiente ejercicio
                        final Intent myIntent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        //PAUSA
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, within about 100
                // ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }

            }
        });

        //FLECHA IZQUIERDA
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops the timer, so its onFinish cannot start MainActivity5
                // after this screen has left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }
                //anterior ejercicio
                final Intent myIntent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so only this activity is
                // closed.
                finish();
            }
        });

        //FLECHA DERECHA
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                //siguiente ejercicio
                final Intent myIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }

    //CERRAR RUTINA ENTRENAMIENTO
    private class DialogCerrarRutina {
        /**
         * Confirmation dialog shown by the close button and the back key; its callers set isPaused
         * themselves.
         */
        private Dialog dialog;

        private DialogCerrarRutina(Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //XMARK
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // BUTTON SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so a pending tick or finish
                    // does nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Pause_5.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                }
            });

            //BUTTON CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the on-screen
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    //ANIMACION
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown still depends
        // on isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //BACK BUTTON
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks for confirmation through the exit dialog and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    //AD
    private void setUpBottomBanner() {
        //AD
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

    //AD
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards lifecycle calls that could run while the banner field is null.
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
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
