/*
 * Runs one 20-second timed exercise: it shows the exercise's animated GIF, counts the seconds down
 * with a progress bar, and can speak state changes through text-to-speech. At the end it plays a
 * whistle and moves on to a rest screen. The flags isPaused and isCanceled are shared by the
 * buttons and by both timer instances. Setting either flag makes the next tick cancel the timer
 * and makes onFinish do nothing. timeRemaining keeps the last running tick so the continue button
 * can rebuild the timer. Leaving always finishes the activity, going to Pause_2, to Pause_3 or to
 * the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.Clase6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.DialogInfoClases6Nivel3Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It also scales the progress bar: every tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;

    private InterstitialAd  mInterstitialAd;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be stopped. The dialogs, the detail and share screens and
     * the pause button set it. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen. onFinish also checks it, so a timer that still fires cannot
     * open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button uses this
     * value as the length of its new timer.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before any findViewById call below; otherwise those lookups
        // return null.
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        //INFORMACION DE LA CLASE
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno10(MainActivity2.this);
            }
        });


        //INFORMACION DEL EJERCICIO
        ejercicioName = MainActivity2.this.getResources().getString(R.string.z15);
        ejercicioDesc = MainActivity2.this.getResources().getString(R.string.Desc_z15);
        // Asset file name, used both to load the GIF here and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = MainActivity2.this.getResources().getString(R.string.z78);
        //IMAGE CLASE
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        //TITULO DE LA CLASE
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //IMAGE DEL EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view. If an IOException
        // occurs, the view gets no image and onCreate carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Local copies taken at this point, so the detail listener sends the values set above even
        // if the fields change later.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        //INFORMACION DEL EJERCICIO
        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds, which becomes 20000 ms for the first timer further down.
        duration = Integer.parseInt("20");

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTON CONTINUAR
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused. Pressing it while the timer runs does nothing, so a
                // second timer is never started alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // resetear isCanceled
                // Resumes from the last saved tick, not from 20 s. This local shadows the field,
                // which is why the progress line below names MainActivity2.this.duration.
                long duration = timeRemaining; // usar el tiempo restante
                // The old timer is cancelled before the field is replaced, so only one timer keeps
                // updating the text and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //TIMER
                countDownTimer = new CountDownTimer(duration, 100) {

                    //CONTINUAR CORRIENDO TIMER
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //SET TIMER
                            textView.setText("" + millisUntilFinished / 1000);

                            //PROGRESS BAR ANIMATION
                            int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                            progressBar.setProgress(progress);

                            // GUARDAR EL TIEMPO RESTANTE
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or exit that happened between ticks is noticed here. The
                            // timer cancels itself and timeRemaining keeps its last running value.
                            cancel();
                        }
                    }

                    //AL FINALIZAR TIMER
                    @Override
                    public void onFinish() {
                        // A timer stopped by pause or exit must not run the end-of-exercise steps
                        // or open Pause_3.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    //Reset Text-to-Speech
                    String message = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, before any click can reach this
                    // code.
                    ttsManager.initQueue(message);
                }
            }
        });
        //BOTON PAUSA
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DETENER ANIMACION
                gifImageView.stopAnimation();

                //TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    //Reset Text-to-Speech
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                //PAUSAR ANIMACION
                isPaused = true;
            }
        });
        //BOTON IZQUIERDA
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and its onFinish returns early.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Reset Text-to-Speech
                    String message = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(message);
                }
                // Going back leads to Pause_2, while skipping ahead and finishing normally both
                // lead to Pause_3.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });
        //BOTON DERECHA
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button. The timer must be stopped before leaving, or onFinish
                // could open Pause_3 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Reset Text-to-Speech
                    String message = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });
        //BOTON CERRAR
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // The dialog is shown first, then the countdown is paused. If the user dismisses the
            // dialog, the timer stays stopped until continue is pressed.
            @Override
            public void onClick(View v) {
                //DIALOGO CERRAR RUTINA
                new DialogCerrarRutina(MainActivity2.this);
                //PAUSAR ANIMACION
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //BOTON COMPARTIR
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DETENER ANIMACION
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through the system chooser. The
                // countdown is paused first because the chooser covers this screen.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn from the opposite end and shrinks toward it as
        // progress falls.
        progressBar.setRotation(180);

        //TIMER TEXT VIEW
        textView = (TextView) findViewById(R.id.timer);

        //TEXT TO SPEECH
        ttsManager = new TTSManager();
        // Must come before the first timer starts, because tick and finish callbacks may call
        // ttsManager.initQueue.
        ttsManager.init(MainActivity2.this);

        //TIME
        long duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                //SET TIMER
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated. For example, 19950 ms shows "19", and the last
                    // second shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    //PROGRESS BAR ANIMATION
                    int progress = (int) (millisUntilFinished / (MainActivity2.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                //AL FINALIZAR TIMER
                onCountdownFinish();
            }
        }.start();

        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a later exit again has one to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reconstruccion de los Tests de Interstitial Ad
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail or share screens, whatever the value of isPaused.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //DIALOGO DE CERRAR RUTINA
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        // Back does not leave directly. It opens the exit dialog and pauses the countdown, the
        // same as the close button.
        isPaused = true;
    }

    /**
     * Runs only when a timer finishes while neither flag is set. The bar is set to 0, the whistle
     * plays if the "pito" preference allows it, and the next exercise is announced if "voz" allows
     * it. Then Pause_3 opens and this activity finishes. Both preferences default to on when
     * unset.
     */
    private void onCountdownFinish() {
        //ACOMODAR BARRA
        progressBar.setProgress(0);
        //SILBATO AL FINALIZAR
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //Reset Text-to-Speech
            String message = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(message);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //0 for no animation
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
        // banner view found in onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity's own lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so its ticks stop when the activity goes away, even if no button
        // set the flags.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Used both at creation and after every close of the interstitial. Each call starts a fresh
     * load with the same test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    //DIALOGO DE CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog at once, and callers keep no
         * reference to it. Closing it with the X, the continue button or outside touches, which
         * setCancelable allows, only dismisses it and leaves isPaused set.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is made transparent so only the custom layout's shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the plan screen and shows the interstitial, then marks the timer
                    // cancelled. The dialog is then dismissed and this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
