/*
 * Runs a 40-second rest countdown between two exercises, showing the name and looping animation of
 * the exercise that follows, then opens that exercise's screen. onCreate wires everything. It
 * loads the animation from assets and builds a countdown timer whose ticks update a seconds label
 * and a progress bar. It also attaches click handlers for pause, resume, going back or forward,
 * sharing, details and closing. The handlers and the timers share isPaused, isCanceled and
 * timeRemaining: pausing or leaving sets a flag that makes the running timer cancel itself on its
 * next tick, and resuming builds a new timer from the saved remaining time. A timer that finishes
 * uninterrupted optionally whistles and speaks the exercise name, following the "pito" and "voz"
 * preferences, and then starts MainActivity15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It also sets the progress scale, so changing it rescales the bar
     * with no other edit.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Set by pause, info, details, share, close and back, and cleared only by the resume button,
     * so after any of those the countdown stays stopped until resume is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set when leaving the screen through the arrows or the close dialog's exit button. A timer
     * that sees it stops without running the navigation in onFinish.
     */
    private boolean isCanceled = false;
    /**
     * The milliseconds left at the last running tick. Resume builds its new timer from this value,
     * which is still 0 if no tick has been recorded yet.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog specific
        ImageView infoDialog = findViewById(R.id.buttonInfoClases);
        // Pausing here, as in the other handlers below, keeps the countdown from running out and
        // switching screens while the user is looking at another view.
        infoDialog.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        DialogInfoClases6Nivel2Entreno11 dialogInfoClases6Nivel2Entreno11 = new DialogInfoClases6Nivel2Entreno11(Pause_15.this);
        }
        });

        //prev ejercicio para mostrar en el txt
        ejercicio0Name = getResources().getString(R.string.trx_07);

        //ejercicio num y nombre
        ejercicioName = getResources().getString(R.string.trx_03);

        //Details
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        TextView tv =  findViewById(R.id.titulo);
        tv.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The gif view takes raw bytes, so the whole asset is read into memory first. If the asset
        // cannot be opened, the catch leaves the view without an animation and setup continues.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Imagen
        ImageView image = findViewById(R.id.ejer15);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);
        //Intent
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mIntent = new Intent(Pause_15.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titu);
                mIntent.putExtra("desc", des);
                mIntent.putExtra("gif", g);
                mIntent.putExtra("video", v);
                startActivity(mIntent);

            }
        });



        //Mostrar AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up before this call, because setUpBottomBanner loads the
        // ad into mBottomBanner.
        setUpBottomBanner();


        //Mostrar texto pause ..
        TextView mTextView = findViewById(R.id.textPausa);
        mTextView.setText(R.string.preparate);
        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parse the duration string to an integer value
        String dur = "40";
        duration = Integer.parseInt(dur);

        // Initialize a Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar's value shrinks as time runs out; the 180-degree rotation flips the side it
        // drains toward.
        progressBar.setRotation(180); // Set the ProgressBar rotation 180 degrees

        // Get the remaining seconds text view
        textView = (TextView) findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Set up the Countdown timer

        mCountDownTimer = new CountDownTimer(duration * 1000, 100) {
            // The timer runs for duration*1000 = 40000 ms with a tick every 100 ms, and each tick
            // receives l, the milliseconds left.
            @Override
            public void onTick(long l) {
                // While the timer is running, the label shows whole seconds (l = 12345 shows 12)
                // and the bar gets l/(duration*10), which maps 40000 ms to 100 and 20000 ms to 50.
                // Otherwise the timer calls cancel() on itself, and timeRemaining keeps the last
                // running value.
                if (!isPaused && !isCanceled) {
                    // Update the remaining seconds text view
                    textView.setText(String.valueOf(l / 1000));

                    // Update the progressbar value (1 ~ 100)
                    int value = (int) (l / (duration * 10));
                    progressBar.setProgress(value);

                    // Update the time remaining in milliseconds
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // This guard means only an uninterrupted countdown moves on to the next exercise.
                if (isPaused || isCanceled) return;

                //Sonido al final
                if(sharedPref.getBoolean("pito",true)){
                    // The "pito" preference defaults to true, so the whistle plays when it was
                    // never set.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Text to Speech
                String ejercicio = ejercicioName;
                // "voz" also defaults to true, so the exercise name is queued for speech as the
                // next screen opens.
                if(sharedPref.getBoolean("voz",true)){
                    ttsManager.initQueue(ejercicio);
                }


                // Set the ProgressBar to 0
                progressBar.setProgress(0);
                //Intent d iniciar workout
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so pressing back from the next exercise does not return
                // here.
                finishAffinity();


            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference is kept. The
                // countdown stays paused while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView compartirTw = findViewById(R.id.buttonShare);
        compartirTw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused until resume is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        //Continuar con el timer
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume only acts when paused, so tapping it during a running countdown never
                // starts a second timer.
                if (!isPaused) return;

                //text to speech
                if(sharedPref.getBoolean("voz",true)){
                 String text = getResources().getString(R.string.sn_weiter);
                   ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so only one timer writes to
                // the label and the bar.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                 // Set up the Countdown timer with the remaining time
                mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                        // The new timer starts from timeRemaining, for example 23400 ms after a
                        // pause at about 23 s shown. Its tick and finish logic repeat the original
                        // timer's.
                        @Override
                        public void onTick(long l) {
                            // Progress still divides by duration*10, not by the shorter resumed
                            // total, so the bar continues from the level it showed when paused.
                            if (!isPaused && !isCanceled) {
                                // Update the remaining seconds text view
                                textView.setText(String.valueOf(l / 1000));

                                // Update the progressbar value (1 ~ 100)
                                int value = (int) (l / (duration * 10));
                                progressBar.setProgress(value);

                                // Update the time remaining in milliseconds
                                timeRemaining = l;
                            } else {
                                cancel();
                            }
                        }
                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz",true)) {
                                String ejercicio = ejercicioName;
                                ttsManager.initQueue(ejercicio);
                            }
                            // Set the ProgressBar to 0
                            progressBar.setProgress(0);
                            //Intent d iniciar workout
                            Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();


                        }
                    }.start();

            }
        });






        //Boton pause
        ImageView pause = findViewById(R.id.pausa);
        // Pause only sets the flag and stops the animation; the running timer notices the flag on
        // its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Pausar gif
                gifImageView.stopAnimation();
                isPaused = true;
                //text to speech
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView arrowLeft = findViewById(R.id.left);
        // Both flags are set, so the abandoned timer neither keeps updating nor navigates. The
        // announcement uses ejercicio0Name because this button opens the previous screen,
        // MainActivity14.
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                //text to speech
                String ejercicio = ejercicio0Name;
                if(sharedPref.getBoolean("voz",true)){
                    ttsManager.initQueue(ejercicio);
                }
                //Intent d iniciar workout
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // This uses plain finish, unlike the timer's finishAffinity, so earlier activities
                // in the task remain.
                finish();

            }
        });

        ImageView arrowRight = findViewById(R.id.right);
        // Skips the rest and goes straight to MainActivity15, the same target as a finished
        // countdown, but without the whistle.
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                //text to speech
                String ejercicio = ejercicioName;
                if(sharedPref.getBoolean("voz",true)){
                    ttsManager.initQueue(ejercicio);
                }
                //Intent d iniciar workout
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }
    /**
     * The animation restarts each time the screen becomes visible. The countdown is not affected
     * here.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    /**
     * Stopping the animation while the screen is hidden leaves the timer and the flags unchanged.
     */
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    /**
     * Confirmation dialog for leaving the routine; creating an instance shows it at once. The X
     * and continue buttons only dismiss it, which leaves isPaused set, so the user must press
     * resume to restart the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so that a pending timer cannot start the
                    // next exercise afterwards. The activity then finishes and opens
                    // Clase6Nivel2Entreno11.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_15.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Back is overridden without calling super, so it never leaves the screen directly; it pauses
     * and opens the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // DEVICE_ID registers one device as a test device on every banner request built here.
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    public void onResume() {
        // Resume and pause are forwarded to the banner so that it suspends its work while this
        // activity is not in front.
        super.onResume();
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
        // Cancelling the timer here keeps a pending countdown from reaching onFinish and starting
        // MainActivity15 after the activity is gone. The banner is then destroyed along with the
        // activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
