/*
 * Runs one timed exercise screen: a 60-second countdown on a label and a progress bar, an animated
 * GIF read from assets, a banner and an interstitial ad. The buttons and the timer share isPaused,
 * isCanceled and timeRemaining. The buttons set the flags, each tick checks them and cancels the
 * timer when either is set, and continue starts a new timer from timeRemaining. The screen moves
 * on by itself: the left arrow opens Pause_4, while the right arrow and a natural end open
 * Pause_5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It is set once in onCreate and reused as the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Pause, info, close, share, back and both arrows set it, and only continue clears it. Each
     * tick that sees it cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. It cancels the timer at the next tick and keeps onFinish
     * from calling onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    String ejercicioName ;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * The exercise name spoken when moving ahead, read from a different string resource than
     * ejercicioName.
     */
    String ejercicioNext;

    //AdMob
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on both ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and flags the pause before the info dialog is built. The exercise stays
        // paused until continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                new DialogInfoClases1Nivel3(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ejercicioNext = getResources().getString(R.string.trx_03);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_01);
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is dropped and the GIF view stays
        // empty, but the rest of the screen still works.
        try {
            // Usa IOUtils para obtener todos los bytes
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Carga los datos en el GifImageView
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Effectively final locals, so the anonymous listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView icono4 = findViewById(R.id.ejer4);
        icono4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout open_ejercicio = findViewById(R.id.info);
        // Pauses first, then sends four extras. The detail screen must read them back under the
        // same keys: titulo, desc, gif and video.
        open_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //TIMES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 60 seconds, so the first timer runs for 60000 ms.
        String durationString = "60";
        duration = Integer.parseInt(durationString); // timer duration
        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns unless paused, so tapping continue while the timer runs does not restart
                // it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingInMillis = timeRemaining; // tiempo restante anterior
                // If continue comes before the old timer's next tick, that timer has not cancelled
                // itself yet. Cancelling it here stops two timers from writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo contador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemainingInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Solo actualizar el texto si no está pausado
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // decrement value
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // tiempo restante actual
                        } else {
                            cancel(); // Cancelar temporalmente el conteo si está pausado
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Llamar al método para indicar que el tiempo ha finalizado
                    }
                }.start();

                //Voice
                if(sharedPref.getBoolean("voz",true)){
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        final ImageView stop = findViewById(R.id.pausa);
        // Only flags the pause. The timer cancels itself on its next tick, and timeRemaining keeps
        // that tick's value.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //Voice
                if(sharedPref.getBoolean("voz",true)){
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;
            }
        });

        //Left
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags go up before leaving, so the old timer cancels and its onFinish
                // cannot reach onCountdownFinish. The spoken text joins pausa and the name with no
                // separator.
                isPaused = true;
                isCanceled = true;
                //Voice
                if(sharedPref.getBoolean("voz",true)){
                    String rest = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(rest+next);
                }
                // The left arrow goes to Pause_4 and announces the current exercise name. The
                // right arrow and the natural end go to Pause_5 and announce ejercicioNext.
                Intent myIntent = new Intent(MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same exit steps as the left arrow. finish() drops this screen, and the
                // zero transition arguments turn off the switch animation.
                isPaused = true;
                isCanceled = true;
                //Voice
                if(sharedPref.getBoolean("voz",true)){
                    String rest = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(rest+next);
                }
                Intent myIntent = new Intent(MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Close
        final ImageView close = findViewById(R.id.buttonClose);
        // Pauses and asks for confirmation instead of leaving at once.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        final ImageView share = findViewById(R.id.buttonShare);
        // Pauses, then sends a fixed link as plain text through a chooser to any app that handles
        // ACTION_SEND.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent,"Share with"));
            }
        });

        // TIMER
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // establecer rotación a 180 grados
        textView = findViewById(R.id.timer);

        // Ready before the first timer starts. The handlers that speak only run after onCreate has
        // returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First timer, started from onCreate. duration * 1000 is int arithmetic, 60000 here. Each
        // tick that sees neither flag shows whole seconds, truncated, and a bar value of ms / 600,
        // so 60000 gives 100 and 30000 gives 50.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Solo actualizar el texto si no está pausado
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // decrement value
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // tiempo restante actual
                } else {
                    cancel(); // Cancelar temporalmente el conteo si está pausado
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Llamar al método para indicar que el tiempo ha finalizado
            }
        }.start();

        //AdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, and leaves the countdown as it
        // was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // No super call, so back pauses and shows the confirmation dialog instead of leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is reached when a countdown ends on its own. It moves forward to Pause_5, the same
     * target as the right arrow, and announces ejercicioNext. finish() removes this screen so the
     * back button cannot return to it.
     */
    private void onCountdownFinish() {
        // Reached only when neither flag was set at the end. timeRemaining and the label keep the
        // values from the last tick, while the bar is set to zero. The whistle follows the pito
        // preference, and the spoken text joins pausa with ejercicioNext.
        progressBar.setProgress(0);
        //Play Tone
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voice
        if(sharedPref.getBoolean("voz",true)){
            String rest = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(rest+next);
        }
        Intent myIntent = new Intent(MainActivity4.this, Pause_5.class);
        MainActivity4.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /*End Timer*/

    //AdMob

    /*Banner*/
    private void setUpBottomBanner() {

        // Builds one test-device request and starts loading the banner. The listener is attached
        // after the load call, and its callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
    @Override
    public void onResume() {
        // Passes the activity's resume on to the banner.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // Passes the activity's pause on to the banner.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // Cancels the timer so no late tick or finish runs against a destroyed screen, then
        // releases the banner.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Loads a new interstitial with a test-device request. It is called once from onCreate and
        // again each time an ad is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the dialog inside its constructor, so callers just create it. As an inner
     * class it uses the activity's finishAffinity, mInterstitialAd and isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Requested before setContentView, which the platform requires for window features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The exercise stays
            // paused until the screen's continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this screen and the screens below it in the task that
                    // share its affinity. Clase1ActivityNivel_3 is then started fresh and the
                    // interstitial is shown. isCanceled makes a timer still running cancel at its
                    // next tick without the end steps.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase1ActivityNivel_3.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
