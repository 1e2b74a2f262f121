/*
 * Runs one timed exercise screen. It loads the exercise's title and animated GIF, counts down 40
 * seconds with a seconds label and a progress bar refreshed every 100 ms, and lets the user pause,
 * resume, open details, share or close the routine. Pause, info, share, close, back and the left
 * arrow all stop the countdown by setting isPaused. The running timer sees that flag on its next
 * tick, cancels itself and leaves the last remaining milliseconds in timeRemaining, from which
 * Continue builds a new timer. When the count reaches zero the screen stays put, shows the end
 * text, stops the GIF and may whistle and speak. A bottom banner and an interstitial ad are loaded
 * with test-device requests, and the interstitial is shown only when the user exits the routine
 * from the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Exercise data filled once in onCreate; the name is also read by the left-arrow handler to
     * build its spoken text.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView; // Time

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds; the tick handlers divide remaining milliseconds by duration * 10
     * to get a 0 to 100 progress value.
     */
    private int duration; // Duration in seconds

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Default shared preferences: "voz" (default true) turns spoken cues on and "pito" (default
     * true) turns on the whistle at the end.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close, back and left handlers; a counting timer checks it on
     * every tick and cancels itself, so a pause takes hold within about one 100 ms tick.
     */
    private boolean isPaused = false;
    private CountDownTimer mTimer;
    /**
     * Set when the user leaves the screen; like isPaused it makes onFinish skip the end actions,
     * and Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds saved by the last tick; it is 0 before the first tick and after
     * onCountdownFinish, and in both cases Continue ignores the press.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The countdown stays stopped after this dialog closes, because only Continue
                // clears isPaused.
                new DialogInfoClases6Nivel2Entreno2(MainActivity15.this);

            }
        });

        // Fixed data for this screen's exercise; the GIF value is an asset file name read below,
        // and all four values go to the detail screen as extras.
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets into a byte array before the view can animate it;
        // if opening the asset throws, the exception is swallowed and the screen runs without the
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused=true;
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video2);

                startActivity(intent);
            }
        });


        // Marks slot ejer10 with this exercise's icon, then slots ejer11 to ejer15 are hidden.
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer runs 40 000 ms.
        duration = Integer.parseInt("40");  // Exercise duration

        ImageView ejercicioDos = (ImageView) findViewById(R.id.ejer11);
        ejercicioDos.setVisibility(View.GONE);
        ImageView ejercicioTres = (ImageView) findViewById(R.id.ejer12);
        ejercicioTres.setVisibility(View.GONE);
        ImageView ejercicioCuatro = (ImageView) findViewById(R.id.ejer13);
        ejercicioCuatro.setVisibility(View.GONE);
        ImageView ejercicioCinco = (ImageView) findViewById(R.id.ejer14);
        ejercicioCinco.setVisibility(View.GONE);
        ImageView ejercicioSeis = (ImageView) findViewById(R.id.ejer15);
        ejercicioSeis.setVisibility(View.GONE);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // Continue
        ImageView buttonC = (ImageView) findViewById(R.id.continuar);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming needs both an active pause and a saved time, so a press while counting,
                // before the first tick or after the end does nothing.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false; // Reset the flag when continuing
                // Starts a fresh timer from the last remaining time saved by whichever timer last
                // ticked. Continue cancels the earlier timer, so only one timer counts at a time.
                final long duration = timeRemaining;
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // MainActivity15.this.duration is needed here because the local
                            // duration, which holds the resume length in milliseconds, shadows the
                            // field; example: 20 000 ms left / (40 * 10) gives 50.
                            int progress = (int) (millisUntilFinished / (MainActivity15.this.duration *10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Stop the timer
                        }
                    }

                    public void onFinish() {
                        // If the screen is paused or being left when the count reaches zero, the
                        // whistle, speech and end text are skipped.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                };
                mTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pause
        ImageView buttonP = (ImageView) findViewById(R.id.pausa);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is raised here; the timer stops itself on its next tick and keeps
                // timeRemaining for Continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        // Back to the pause screen
        ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Aqui se para la cuenta atras
                isPaused = true;
                // isCanceled also blocks onFinish, so a count ending while this screen closes runs
                // no end actions.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String name = ejercicioName;
                    // Speaks the pause string followed by the current exercise's name.
                    ttsManager.initQueue(pausa + name);
                }

                // The zero transition removes the screen-change animation, and finish() takes this
                // screen off the back stack.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonR = (ImageView) findViewById(R.id.right);
        // No forward arrow here; when the countdown ends the user stays on this screen.
        buttonR.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the pause flag set next
                // keeps the countdown stopped while it is open and after its own buttons close it.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store-page link as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties toward the opposite end from its default drawing
        // direction.
        progressBar.setRotation((float) 180.0);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners above are registered; they use it only on click, after
        // onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer
        final long durationMillis = duration * 1000;

        mTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division gives a percent: 40 000 / 400 = 100 at the start, 39 900 /
                    // 400 = 99 on the first tick, and 0 once under 400 ms remain; the label
                    // truncates too, so 39 900 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Stop the timer
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        mTimer.start();

        // The listener reloads the ad each time it is closed, and the call after it loads the
        // first one, so an ad can be ready whenever the exit action shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, for example after returning from
        // the detail screen, without checking isPaused; the countdown still stays stopped until
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses like the close button.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-exit dialog inside its constructor; callers create it and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonC = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonS = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCon = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the dialog's Continue button only dismiss; neither resumes the
            // countdown, which still needs the screen's Continue button.
            buttonC.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonS.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity() closes this screen and the ones below it in the task, then
                    // Clase6Nivel2Entreno2 is started and the interstitial is shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                    mInterstitialAd.show();
                    // Keeps a timer that is still running from reaching the end actions after the
                    // exit.
                    isCanceled = true;
                }
            });

            buttonCon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Reached only from onFinish when neither flag is set; zeroing timeRemaining stops Continue
     * from restarting a finished count.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String auszeit = getResources().getString(R.string.end);
            ttsManager.initQueue(auszeit);
        }
    }

    /**
     * Loads the bottom banner with a request marked for the test device; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = null;

        AdRequest.Builder builderBanner = new AdRequest.Builder();

        builderBanner.addTestDevice(DEVICE_ID);
        adRequest = builderBanner.build();


        com.google.android.gms.ads.AdRequest finalAdRequest = adRequest;
        mBottomBanner.loadAd(finalAdRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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

        // Forwards the activity's resume, pause and destroy to the banner so it follows the
        // screen's lifecycle.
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
        // Stops the current timer so its ticks no longer update the views of a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial close, each time with a
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
