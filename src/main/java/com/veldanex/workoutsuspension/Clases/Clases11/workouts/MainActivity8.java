/*
 * Runs one timed exercise step of a routine. onCreate fills the shared exercise layout with this
 * step's texts, asset GIF and images, wires every button, and then starts a 40-second countdown
 * that ticks every 100 ms. The listeners and the timer share the isPaused and isCanceled flags and
 * timeRemaining. Pausing makes the running timer cancel itself on its next tick, and play builds a
 * new timer from the saved remaining time. When the countdown ends while running, or an arrow is
 * pressed, the step can speak and whistle, then opens a pause screen and finishes. An exit dialog,
 * a share chooser and a lifecycle-bound ad banner complete the screen.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases11.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8  extends AppCompatActivity {

        /**
         * Back never closes the screen directly, because super is not called. It shows the exit
         * dialog and pauses, so the GIF freezes and the running timer cancels itself on its next
         * tick.
         */
        @Override
        public void onBackPressed() {
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused=true;

        }
        /**
         * These texts are set once in onCreate. ejercicioNext is spoken before moving forward, and
         * the other four fill the title, load the GIF asset and are passed to the detail screen.
         */
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        String ejercicioNext;

        private ProgressBar progressBar;
        private TextView textView;
        /**
         * Step length in whole seconds. It is also the base of the progress divisor, so it must
         * stay above zero.
         */
        private int duration;

        private AdView mBottomBanner;
        private TTSManager ttsManager = null;
        private GifImageView gifImageView;
        /**
         * Play checks only this flag, and the timer stops on the next tick once it is set.
         */
        private boolean isPaused = false;
        private CountDownTimer countDownTimer;
        /**
         * Marks that the step is being left, so that neither a late tick nor the finish callback
         * can act after a skip or exit.
         */
        private boolean isCanceled = false;
        /**
         * Last remaining time in milliseconds written by a tick while running. Play builds its
         * replacement timer from this value.
         */
        private long timeRemaining = 0;
        private SharedPreferences sharedPref;
        /**
         * Added to the banner's ad request in setUpBottomBanner as a test device.
         */
        public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";




            /**
             * Order matters in setup: views and listeners are bound first, then progressBar,
             * textView and ttsManager are assigned, and only then does the first timer start,
             * because its ticks write to those views.
             */
            @Override
            protected void onCreate(Bundle savedInstanceState){
                super.onCreate(savedInstanceState);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_clase_ejercicio);

                // Exercise z17 is shown and z18 is announced as the next one. The GIF value is an
                // asset path, and the video value is only passed on to the detail screen.
                ejercicioName = getResources().getString(R.string.z17);
                ejercicioDesc = getResources().getString(R.string.Desc_z17);
                ejercicioGif = "z17.gif";
                ejercicioVideo = "mDIeogZ8SYQ";
                ejercicioNext = getResources().getString(R.string.z18);

                ImageView image = (ImageView) this.findViewById(R.id.image);
                image.setImageResource(R.drawable.clases_11);

                TextView titulo = (TextView) this.findViewById(R.id.titulo);
                titulo.setText(ejercicioName);

                gifImageView = (GifImageView) findViewById(R.id.gifImageView);
                InputStream inputStream = null;
                // Reads the whole GIF asset into a byte array and starts it. On IOException the
                // view gets no data and setup continues.
                try {
                    inputStream = getAssets().open(ejercicioGif);
                    byte[] bytes = IOUtils.toByteArray(inputStream);
                    gifImageView.setBytes(bytes);
                    gifImageView.startAnimation();
                } catch (IOException e) {
                }

                // Values captured for the info listener below, as set just above.
                final String titu = ejercicioName;
                final String des = ejercicioDesc;
                final String g = ejercicioGif;
                final String v = ejercicioVideo;

                ImageView eq = (ImageView) this.findViewById(R.id.ejer8);
                eq.setImageResource(R.drawable.ic_tool_8);



                // Info pauses the step first, so the countdown stops while the user is away. It
                // then opens the detail screen with extras keyed titulo, desc, gif and video.
                LinearLayout buttonInfo = (LinearLayout) this.findViewById(R.id.info);
                buttonInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused=true;

                        Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class );
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", des);
                        intent.putExtra("gif", g);
                        intent.putExtra("video", v);
                        startActivity(intent);
                    }
                });

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Parses a fixed "40", so this step lasts 40 seconds.
            duration =Integer.parseInt("40");


            // Shows the class info dialog and pauses the step. Nothing in this listener resumes
            // it.
            ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused=true;
                     DialogInfoClases11NoEquip dialog = new DialogInfoClases11NoEquip(MainActivity8.this);
                }
            });



            // The banner must be found before setUpBottomBanner runs, because that method calls
            // loadAd on it.
            mBottomBanner=(AdView) findViewById(R.id.av_bottom_banner);

            // Start loading the ad in the background.
            setUpBottomBanner();


            ImageView BtnPlay = findViewById(R.id.continuar);
            BtnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play acts only when paused. It cancels any old timer before replacing it and
                    // starts the new one from timeRemaining. For example, a pause at 12345 ms
                    // resumes with a 12345 ms timer.
                    if (!isPaused) return;
                    gifImageView.startAnimation();
                    isPaused=false;
                    isCanceled = false;
                    long duration = timeRemaining; // Duración restante en milisegundos
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(duration, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Continue does nothing while the countdown runs, so only one timer counts down.
                            if (isPaused || isCanceled) {
                                // Si se pausó o se canceló el CountDownTimer, se detiene su ejecución
                                cancel();
                            } else {
                                // Actualización de la barra de progreso
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // The divisor is duration times 10, so the bar shows the remaining
                                // share out of 100. With 40 s the divisor is 400: 40000 ms gives
                                // 100, 20000 gives 50, and 12345 gives 30 after integer division,
                                // while the label shows 12.
                                int progress = (int) (millisUntilFinished / (MainActivity8.this.duration * 10));
                                progressBar.setProgress(progress);


                                // Guardar el tiempo restante en milisegundos
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        @Override
                        public void onFinish() {
                            // This guard keeps a paused or exited step from advancing to the next
                            // screen when the timer reaches its end.
                            if (isPaused || isCanceled) return;
                            // Acciones que se ejecutan al finalizar el countdown
                            onCountdownFinish();
                        }
                    }.start();

                    // Voice feedback is on unless the voz preference was saved as false. The same
                    // check guards every spoken message in this screen.
                    if (sharedPref.getBoolean("voz",true)) {
                        String word = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(word);
                    }



                }
            });


            // Pause only stops the GIF, speaks and raises the flag. The timer sees isPaused on its
            // next tick, cancels itself and keeps the last timeRemaining.
            ImageView BtnPause = findViewById(R.id.pausa);
            BtnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    if (sharedPref.getBoolean("voz",true)) {
                        String word = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(word);
                    }
                    isPaused = true;
                }
            });

            // The left arrow leaves for Pause_8 and announces this exercise's own name. Both flags
            // are set first, so the old timer cannot also finish into a second screen.
            ImageView BtnSkiping = findViewById(R.id.left);
            BtnSkiping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused=true;
                    isCanceled = true;


                    if (sharedPref.getBoolean("voz",true)) {
                        String word = getResources().getString(R.string.pausa);
                        String text = ejercicioName;
                        ttsManager.initQueue(word+text);
                    }

                    Intent intent = new Intent(MainActivity8.this,Pause_8.class );
                    startActivity(intent);

                    // Zero transition animations make the switch instant, and finish removes this
                    // step, so back from the pause screen does not return here.
                    overridePendingTransition(0,0);
                    finish();
                }
            });


            // The right arrow opens Pause_9, the same screen the countdown opens on finish, and
            // announces the next exercise.
            ImageView BtnSkip = findViewById(R.id.right);
            BtnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused=true;
                    isCanceled = true;


                    if (sharedPref.getBoolean("voz",true)) {
                        String word = getResources().getString(R.string.pausa);
                        String text = ejercicioNext;
                        ttsManager.initQueue(word+text);

                    }
                    Intent intent = new Intent(MainActivity8.this,Pause_9.class );
                    startActivity(intent);

                    overridePendingTransition(0,0);
                    finish();
                }
            });


            // The close icon opens the same exit dialog as back and pauses the step.
            ImageView buttonCerrar = findViewById(R.id.buttonClose);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
                    gifImageView.stopAnimation();
                    isPaused=true;
                }
            });

            // Sharing pauses the step, then offers a plain-text link through the system chooser.
            ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused=true;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });

                progressBar = findViewById(R.id.progressBar);
                // The 180-degree rotation reverses the bar's direction, so it shrinks from the
                // opposite side as progress falls from 100 to 0.
                progressBar.setRotation(180); // Girar la barra de progreso 180 grados
                textView = findViewById(R.id.timer);

                // Created before the first timer starts. The button listeners also use it, and
                // they can fire only after onCreate returns.
                ttsManager = new TTSManager();
                ttsManager.init(this);

                // This local variable shadows the field: 40 seconds times 1000 gives 40000 ms for
                // the first timer.
                long duration = this.duration * 1000; // Duración en milisegundos

                // The first countdown has the same tick and finish logic as the one play builds,
                // but starts from the full 40000 ms instead of timeRemaining.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Si se pausó o se canceló el CountDownTimer, se detiene su ejecución
                            cancel();
                        } else {
                            // Actualización de la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same arithmetic as on resume: 40000 ms gives 100, and
                            // anything under 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity8.this.duration * 10));
                            progressBar.setProgress(progress);


                            // Guardar el tiempo restante en milisegundos
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Acciones que se ejecutan al finalizar el countdown
                        onCountdownFinish();
                    }
                }.start();

            }


    /**
     * Building this object also builds and shows the dialog, so callers only construct it. None of
     * its buttons resume the timer, so after dismissing it the user must press play.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, tapping outside the dialog or pressing back just dismisses
            // it, and the step stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the step canceled so that no pending tick or finish moves on,
                    // then closes this screen and opens Clase11Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
                }
            });

            // Continue only dismisses the dialog. The countdown stays paused until play is
            // pressed.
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
     * The GIF follows visibility: it restarts whenever the screen becomes visible again, for
     * example after the detail screen, and stops when the screen is hidden. The timer is left as
     * it is.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Reached only from a finish that was neither paused nor canceled. It empties the bar,
     * whistles unless pito is false, and speaks the pause word plus the next exercise unless voz
     * is false. It then swaps to Pause_9 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Reproducir sonido (opcional)
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Reproducir mensaje de voz (opcional)
        if (sharedPref.getBoolean("voz",true)) {
            String word = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(word+text);

        }

        // Pasar a la pausa siguiente
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Loads one banner ad with the test device added. Both listener callbacks are empty.
     */
    private void setUpBottomBanner(){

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



    /**
     * Passes resume and pause on to the banner, guarded by null checks.
     */
    @Override

    public void onResume() {
        super.onResume();

        if(mBottomBanner !=null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {

        super.onPause();
        if(mBottomBanner !=null){
            mBottomBanner.pause();
        }

    }
    /**
     * Cancels the timer so no tick reaches the views of a destroyed screen, then destroys the
     * banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner !=null){
            mBottomBanner.destroy();
        }
    }



    }
