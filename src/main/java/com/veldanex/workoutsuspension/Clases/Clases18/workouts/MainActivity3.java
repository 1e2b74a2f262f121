/*
 * Runs one timed exercise screen of a class workout. It shows the exercise title and a looping GIF
 * read from assets, then counts down 50 seconds on a text label and a circular progress bar. When
 * time runs out or the user skips, it moves to a pause screen. Pausing only sets isPaused; the
 * running CountDownTimer cancels itself on its next tick, which leaves the time left in
 * timeRemaining, and the continue button builds a fresh timer from that value. Spoken cues through
 * TTSManager and a whistle depend on the "voz" and "pito" preferences, and a bottom banner and an
 * interstitial ad load alongside the workout.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private TTSManager mTtsManager = null;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    /**
     * isPaused stops countdown updates and blocks the finish step; isCanceled marks the screen as
     * being left through navigation or exit, so a late tick or finish does nothing.
     */
    private boolean isPaused = false ,isCanceled = false;
    private CountDownTimer timer;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining =0;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, read into the GIF view below and also passed on as the "gif" extra to
        // the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z79);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_18);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // If the asset cannot be opened, the exception is swallowed and the view stays without
        // animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the info listener's anonymous class can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //HERRAMIENTAS
        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);


        //INFO CLASES
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown, and it stays halted on return until
                // the continue button is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);

        //DURACION
        String time_est = "50";
        // Value is in seconds: 50 becomes 50 000 ms for the first timer, and 500 as the progress
        // divisor.
        duration = Integer.parseInt(time_est);

        //AYUDA
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built only for its side effect of showing itself, and the timer
                // stays paused behind it.
                new DialogInfoClases18NoEquip(MainActivity3.this);
            }
        });


        //ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTON CONTINUAR
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping continue during a running countdown cannot
                // start a second timer beside it.
                if (!isPaused) return;
                //ANIMACIÓN QUE REANUDA LA IMAGEN
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer can still be live if the pause came less than one tick ago, so it
                // is cancelled before being replaced.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 turns the remaining ms into a share of the
                            // full run out of 100: with 50 s, 25 000 ms gives 25 000 / 500 = 50,
                            // and the full 50 000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick so that a later pause resumes from here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing does not stop the timer directly; the first tick after a
                            // flag is set, about 100 ms later at most, cancels it here.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Guards against a finish that arrives after a pause or a cancel, which
                        // would otherwise jump to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // Voice cues play unless "voz" is stored as false; the same default applies in
                // every check below.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    mTtsManager.initQueue(text);
                }
            }

        });

        //BOTON PARA LA PAUSA
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ANIMACIÓN PARA DETENER LA IMAGEN
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    mTtsManager.initQueue(text);
                }
                // The flag is set last, so the running timer stops on its next tick rather than at
                // once.
                isPaused = true;
            }
        });

        //BOTON PREVIUS
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes any tick still pending cancel the timer instead of updating the
                // views of a finishing activity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    mTtsManager.initQueue(text1 + text2);
                }
                // Previous leads to Pause_3, while next and the natural end both lead to Pause_4;
                // a zero transition animation makes the swap instant.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON SIGUIENTE
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    mTtsManager.initQueue(text1 + text2);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON DE CERRAR
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it, and pausing here keeps the clock still while
                // the dialog is open.
                MainActivity3.DialogCerrarRutina dialogCerrarRutina = new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //BOTON COMPARTIR
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other dialogs and screens do, so it must
                // be resumed by hand afterwards.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //CIRCULO DE PROGRESO
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTSManager is created after the listeners are attached but still inside onCreate, so no
        // click can reach a null manager.
        mTtsManager = new TTSManager();
        mTtsManager.init(this);
        int dur = duration;
        long millisInFuture = dur * 1000;
        // The first countdown runs the full duration and ticks every 100 ms; its callbacks mirror
        // the ones in the continue listener.
        timer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After each interstitial closes, another one is requested so that the next show has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF regardless of isPaused; the countdown is not affected.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //BACK
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving the screen directly.
        MainActivity3.DialogCerrarRutina dialogCerrarRutina = new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish when neither flag is set. It empties the bar, plays the optional
     * whistle ("pito"), announces the next exercise, opens Pause_4 and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            mTtsManager.initQueue(text1 + text2);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //*************************************************************************************************************//
    //***************************** ANUNCIOS **********************************************************************//
    //*************************************************************************************************************//

    private void setUpBottomBanner() {
        // Both ad requests mark DEVICE_ID as a test device.
        AdRequest adBottomRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(adBottomRequest);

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
        // Cancelling here stops ticks from touching the views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adInterstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adInterstitialRequest);
    }

    //*************************************************************************************************************//
    //***************************** DIAlOGO DE CERRAR RUTINA ******************************************************//
    //*************************************************************************************************************//

    private class DialogCerrarRutina {
        /**
         * All the work happens in the constructor, which builds, wires and shows the dialog; the
         * class holds no state.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses, so the countdown stays paused until the continue button on
                    // the main screen is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase18Activity and shows the interstitial, then sets isCanceled
                    // so leftover timer callbacks do nothing, and closes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase18Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; the timer is resumed solely by the
                    // main continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
