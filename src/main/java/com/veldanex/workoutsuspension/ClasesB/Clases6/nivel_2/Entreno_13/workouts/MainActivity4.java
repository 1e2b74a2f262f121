/*
 * Runs one 20-second timed exercise: it shows the exercise GIF and title, counts down in 100 ms
 * ticks with a progress bar, text and spoken cues, and then hands over to the next pause screen.
 * Two flags, isPaused and isCanceled, are shared by every button and by the timer callbacks.
 * Buttons only set them, and each tick checks them and cancels its own timer. Resume builds a new
 * timer from timeRemaining, the last value a running tick saved. The screen ends by finishing into
 * Pause_4 (back), Pause_5 (skip or time up) or the workout overview from the close dialog, while
 * banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Interstitial shown when the user leaves from the close dialog; its listener requests a new
     * one after each close, so a later show has a fresh load.
     */
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise data for this screen. The title and the detail-screen extras come from these
     * fields, and ejercicioNext is spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private AdView mBottomBanner;
    /**
     * Shared by the buttons and both timers' callbacks: isPaused halts the countdown until the
     * resume button clears it, and isCanceled is set when leaving so no callback navigates
     * afterwards. Resume clears both.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * The countdown currently in use; resume cancels it and replaces it, so only one timer updates
     * the views at a time.
     */
    private CountDownTimer timer;
    /**
     * Milliseconds left as of the last running tick; resume restarts from this value. It stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the animation and countdown before the info dialog opens; the user must
                // press resume to continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno13(MainActivity4.this);
            }
        });

        // Name, description and next announcement are all read from the same string resource; the
        // GIF is loaded from assets by its file name.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the GIF view. An IOException is swallowed, so a
        // missing asset leaves the view empty while the rest of the screen still works.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener can capture them as extras for the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ic_tool9 = (ImageView)findViewById(R.id.ejer4);
        ic_tool9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout intent3 = findViewById(R.id.info);
        intent3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before opening the detail screen; this activity is not finished, so
                // returning to it finds the exercise paused.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity4.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // The voice ("voz") and whistle ("pito") settings are read from here and default to on
        // when absent.
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        String timesec = "20";
        // Exercise length in seconds; the first timer multiplies it into 20 000 ms.
        duration = Integer.parseInt(timesec);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView reanudar = (ImageView)findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so a tap while running does not start a second
                // timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer first so it cannot keep firing alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls from 100 to 0: with duration 20 the divisor is 200,
                            // so 20 000 ms left gives 100 and 10 000 ms gives 50. The text shows
                            // whole seconds, e.g. 19 999 ms as 19.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // The resume cue is spoken only when voice cues are on.
                if(sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only sets the flag: the running timer sees it on its next tick and cancels
                // itself, and timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop the current timer and keep its onFinish from also opening
                // Pause_5 while this screen closes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String vpausa = getResources().getString(R.string.pausa);
                    String anuncio = ejercicioName;
                    ttsManager.initQueue(vpausa + anuncio);
                }

                // Going back opens Pause_4 and announces the current exercise name.
                Intent intent2 = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent2);
                // Switches with no transition animation, and finish() takes this screen off the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView omitir = (ImageView)findViewById(R.id.right);
        omitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping leads to the same Pause_5 screen that a finished countdown opens, and
                // announces the next exercise.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String vpausa = getResources().getString(R.string.pausa);
                    String anuncio = ejercicioNext;
                    ttsManager.initQueue(vpausa + anuncio);
                }
                Intent intent2 = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView dialog = (ImageView)findViewById(R.id.buttonClose);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused while the dialog is open, so time cannot run out behind
                // it.
                new DialogCerrarRutina(MainActivity4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // Shares a fixed text holding the app's store link through the system chooser.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created after the listeners above are set but before any click can reach them, since
        // clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown over the full duration, started as soon as the screen is created.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Does nothing once paused or cancelled, so a pause just before zero holds the
                // screen instead of moving on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        // The listener reloads the interstitial after every close, and the first load is requested
        // right away.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Restarts only the GIF when the screen becomes visible; the countdown stays stopped if
        // isPaused is still set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of closing the screen, and pauses the exercise.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor, so callers only create
     * it. Close and continue just dismiss it, leaving the exercise paused until resume is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button cerrar_siguiente = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cerrar_siguiente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview and shows the interstitial before this screen
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                    mInterstitialAd.show();
                    // Marking the activity as cancelled stops its timer on the next tick, so it
                    // does not go on to Pause_5 after leaving for the workout overview.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Called when a countdown runs out. It resets the bar, plays the whistle and voice cues if
     * those settings are on (both default to on), then moves on to Pause_5 and closes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String vpausa = getResources().getString(R.string.pausa);
            String anuncio = ejercicioNext;
            ttsManager.initQueue(vpausa + anuncio);
        }

        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device; its listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // The banner is paused and resumed together with the activity; the null check skips this
        // if no banner view was found.
        if (mBottomBanner !=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner !=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback touches views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner !=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Requests the next interstitial with the same test-device request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
