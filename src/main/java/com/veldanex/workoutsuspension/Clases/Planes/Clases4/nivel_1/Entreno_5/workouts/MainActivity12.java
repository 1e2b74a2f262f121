/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and an
 * animated GIF read from assets, counts down a fixed number of seconds on a text label and a
 * progress bar, and then moves on to the next pause screen. Two flags, isPaused and isCanceled,
 * are shared by every button handler and by the countdown. Handlers only set these flags, and the
 * timer's own ticks stop it when they see them. Continue builds a fresh timer from timeRemaining.
 * Leaving by the arrows, by the end of the countdown or through the close dialog sets isCanceled,
 * so no late tick can navigate again.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    //Declare
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. It gives the timer length (seconds × 1000) and the
     * divisor that turns milliseconds into a 0–100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the exercise. The next timer tick reads it and cancels that
     * timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. It keeps onFinish and any queued tick from updating views
     * or opening Pause_13 after navigation has started.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    //ANUNCIOS
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom ad banner. Its pause, resume and destroy calls follow the activity's lifecycle
     * methods further down.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO CLASES
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses both the GIF and the countdown. The user resumes with the
        // continue button.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(MainActivity12.this);//infoclases: cada clase

            }
        });


        //Get info value ejercicios--------------------EJERCICIO-----------------------------------
        ejercicioName = this.getResources().getString(R.string.z55);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = this.getResources().getString(R.string.z49);//infoclases: siguiente ejercicio


        //Set Ejercicio Main
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);//infoclases: cada clase

        //Set Titulo Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Library gif
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view. If reading fails,
        // the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Pasar a InfoEjercicios
        final String titulo12 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Subtitulo Ejercicios
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);


        //OnClickLinkDetail
        LinearLayout linkDetail = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so time does not run out while the
        // user is elsewhere.
        linkDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity12.this, DetailActivityClases.class);//infoclases: podemos usar la misma clase para todos los ejercicios
                i.putExtra("titulo", titulo12);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        //-------------------------TEMPORIZADOR------------------------------------------------------
        //Get PreferenceManager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get Duration
        duration = Integer.parseInt("40");//infoclases: cada ejercicio

        //ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //OnClickContinue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only works while paused. Tapping it during a running countdown does nothing, so
                // a second timer cannot be started on top of the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a new timer from timeRemaining, the value saved by the last tick
                // that ran unpaused. The old timer is cancelled first, so only one timer drives the
                // views at a time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts milliseconds left into percent. With duration 40 the
                            // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cancels itself on its first tick after a pause or cancel.
                            // The value frozen in timeRemaining is the one from the tick before.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Skips the transition if the user paused or left just as time ran out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
            }
        });

        //OnClickButtonPausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing leaves the timer alone. The next tick, at most 100 ms later, sees
                // isPaused and cancels it.
                gifImageView.stopAnimation();
                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });
        //OnClickButtonLeft
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the running timer cannot also finish
                // and open Pause_13.
                isPaused = true;
                isCanceled = true;
                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity12.this.getResources().getString(R.string.pausa);
                    String nextText = ejercicioName;
                    ttsManager.initQueue(text + nextText);

                }
                // The left arrow goes to Pause_12 and the right arrow to Pause_13. Each finishes
                // this screen with no transition animation.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //OnClickButtonRight
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity12.this.getResources().getString(R.string.pausa);
                    String nextText = ejercicioNext;
                    ttsManager.initQueue(text + nextText);

                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //OnClickButtonCerrarRutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog opens, and the exercise pauses underneath it. Choosing to
                // continue in the dialog does not restart the timer.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        //OnClickButtonShare
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text link through the system chooser, after pausing the exercise.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        //Init Progressbar
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so as progress falls it drains from the opposite side of
        // its normal fill direction.
        progressBar.setRotation(180);

        // TimerText
        textView = findViewById(R.id.timer);

        //Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Time Progressbar
        long time = duration * 1000;

        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }
            }

            // Same guard as the resumed timer: finishing only moves on when nothing paused or
            // cancelled the run.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF animation. The countdown stays as the flags left it.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same close dialog and pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    // OnCountdownFinish Method
    private void onCountdownFinish() {
        // Forces the bar to empty, because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);

        // Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speech
        if (sharedPref.getBoolean("voz", true)) {
            String text = this.getResources().getString(R.string.pausa);
            String nextText = ejercicioNext;
            ttsManager.initQueue(text + nextText);

        }

        // A completed countdown goes to the same Pause_13 screen as the right arrow.
        Intent i = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(i);
        overridePendingTransition(0, 0);

        finish();
    }

    // Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless confirmation dialog as soon as it is constructed. The
         * caller keeps no reference to the object.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside simply dismisses it and the exercise stays
            // paused.
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //OnClickButtonCer
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });

            //OnClickSalir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run as cancelled, clears this task's activities with
                    // finishAffinity, then opens the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase4Nivel1Entreno5.class));//infoclases: cada clase


                }
            });
            //OnClickContinuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The user still has to press continue on the main
                    // screen to resume the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //BANNER
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Registers DEVICE_ID as a test device on the ad request.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());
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
        // Guards against the banner view being absent from the layout.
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
        // Stops the countdown so no tick touches views or starts another activity after the screen
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
