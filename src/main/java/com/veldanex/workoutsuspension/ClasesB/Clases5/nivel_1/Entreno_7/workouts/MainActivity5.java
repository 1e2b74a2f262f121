/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF read
 * from assets, starts a 35-second countdown that drives a text timer and a progress bar, and moves
 * to a pause screen when time runs out or the user skips. Pause, info, share, close and back all
 * set isPaused, which the timer's tick callback checks so the timer cancels itself, while
 * timeRemaining keeps the last tick's value. The Continue button then builds a fresh timer from
 * that value. isCanceled marks that the screen is being left, so a late onFinish cannot navigate a
 * second time, and spoken cues and a whistle follow the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * GIF player for the exercise loop. Most buttons and onStop stop it; Continue and onStart
     * restart it.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, after the listeners that use it are set. This works
     * because clicks can only arrive after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * True while the countdown must not run. Pause, info, detail, share, close and back set it,
     * and only the Continue button clears it. The running timer sees it at its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by skipping or exiting. It makes the tick cancel the timer
     * and makes onFinish skip onCountdownFinish, so no second pause screen is opened.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the views. It is the starting length of
     * the timer that Continue creates.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. The first timer runs for duration * 1000 ms, and the progress
     * divisor is duration * 10.
     */
    private int duration;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Strings for the current exercise. Final copies are passed to the detail screen, and
     * ejercicioNext is spoken when the screen moves on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait lock means turning the device does not recreate the activity, which would rerun
        // onCreate and start a new full countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses. The countdown resumes only
                // through the Continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno7(MainActivity5.this);
            }
        });

        String LEG_RAISE_W_BALL_Name = getResources().getString(R.string.trx_18);
        String LEG_RAISE_W_BALL_Desc = getResources().getString(R.string.trx_18);
        String LEG_RAISE_W_BALL_Gif = "trx_18.gif";
        String LEG_RAISE_W_BALL_Video = "wh105gSfmVI";
        String LEG_RAISE_W_BALL_Next = getResources().getString(R.string.trx_13);

        ejercicioName = LEG_RAISE_W_BALL_Name;
        ejercicioDesc = LEG_RAISE_W_BALL_Desc;
        ejercicioGif = LEG_RAISE_W_BALL_Gif;
        ejercicioVideo = LEG_RAISE_W_BALL_Video;
        ejercicioNext = LEG_RAISE_W_BALL_Next;

        // Hides icon slots ejer11 to ejer15 in this layout; slot ejer5 below gets this workout's
        // tool icon instead.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory before handing it to the view. On IOException the view
        // stays empty and the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView pr = findViewById(R.id.ejer5);
        pr.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info row pauses and opens the detail screen, passing the title, description,
        // GIF file name and video value as extras. On return the countdown stays paused until
        // Continue is tapped.
        LinearLayout lin = findViewById(R.id.info);
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds: 35 here, giving a 35000 ms first timer.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless paused, so a running countdown never gets a second
                // timer alongside it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemain = timeRemaining;
                // The previous timer is cancelled before being replaced, so only the new one
                // drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the saved remainder. For example, pausing at 20400 ms
                // resumes with 20 shown and progress 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemain, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress scale as the first timer.
                            int totalDuration = duration * 10;
                            int progress = (int) (millisUntilFinished / totalDuration);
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
                }.start();

                // Speaks the resume cue when "voz" is on; a missing preference counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and queues the spoken cue before setting isPaused. The timer then
                // cancels itself at its next tick, keeping timeRemaining from the last live tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonAtr = findViewById(R.id.left);
        buttonAtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the current timer cancels at its next tick
                // and its onFinish cannot also open a pause screen. This speaks "pausa" plus this
                // exercise's name, then replaces this screen with Pause_5 without a transition
                // animation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pause_next = ejercicioName;
                    ttsManager.initQueue(pausa + pause_next);
                }

                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonAdv = findViewById(R.id.right);
        buttonAdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward works like going back, but it announces the next exercise. It
                // opens Pause_6, the same screen onCountdownFinish opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String pause_next = ejercicioNext;
                    ttsManager.initQueue(pausa + pause_next);
                }

                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close shows the exit dialog and pauses. If the dialog is dismissed, the
                // countdown remains paused.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses, then offers a plain-text send intent through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Rotated 180 degrees so the fill is drawn from the other end as the value falls toward
        // zero.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial length in milliseconds: 35 * 1000 = 35000.
        int n = duration * 1000;

        countDownTimer = new CountDownTimer(n, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Muestra los segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // También actualiza la progressBar
                    int totalDuration = duration * 10;
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100. At the
                    // start 35000 / 350 = 100, midway 17500 / 350 = 50, and integer division drops
                    // the rest, so 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / totalDuration);
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si la cuenta regresiva está pausada, simplemente cancela y espera hasta que sea reanudada.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only a countdown that ran out undisturbed triggers the finish step; a paused or
                // canceled one returns here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The interstitial is built on the application context. A new ad is requested each time
        // one is closed, so a later show has one loading.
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
    protected void onStart() {
        // Only the GIF restarts here. isPaused is left unchanged, so a paused countdown stays
        // paused.
        super.onStart();
        //restart gif animation when the activity becomes visible
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //when leaving the app, stop gif animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It opens the exit dialog and pauses, the same as
        // the close button.
        new DialogCerrarRutina(this);
        //stop gif animation while the dialog is shown
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Finish step: zeroes the bar, plays the whistle if "pito" is on, and speaks the next exercise
     * if "voz" is on. It then replaces this screen with Pause_6 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String pause = ejercicioNext;
            ttsManager.initQueue(pausa + pause);
        }
        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request marked for a test device. Both listener callbacks are
     * left empty.
     */
    private void setUpBottomBanner() {
        final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Banner ready for viewing
            }

            @Override
            public void onAdClosed() {
                //When user closes an ad, app comes back to foreground
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so it follows the screen's lifecycle.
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
        // Cancelling here stops further tick or finish callbacks from touching views of a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time; it is called from onCreate and after every close of the
     * interstitial.
     */
    private void requestNewInterstitial() {

        final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Constructing this class builds and shows the exit confirmation dialog; the instance itself
     * is not kept. Cancelable, so the back key dismisses it just like the close icon and the
     * continue button, all of which leave the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancel = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen and shows the interstitial; isCanceled stops the
                    // countdown at its next tick. The dialog is then dismissed and this activity
                    // finishes.
                    Intent i = new Intent(getApplicationContext(),
                            Clase5Nivel1Entreno7.class);
                    startActivity(i);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only dismisses the dialog. isPaused stays true, so the countdown resumes
            // only through the screen's Continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
