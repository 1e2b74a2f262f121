/*
 * Runs one timed exercise of a Tabata class. It shows the exercise title, an image and a GIF read
 * from assets, and counts down 20 seconds on a text view and a rotated progress bar. The countdown
 * state is kept in isPaused, isCanceled and timeRemaining, which every button handler and both
 * timers' callbacks read or write. Pausing only sets flags, and the continue button builds a new
 * timer from timeRemaining. A countdown that ends normally plays a whistle and speaks the next
 * exercise, depending on preferences, then starts Pause_2 and finishes this activity. A bottom
 * banner and an interstitial ad are loaded, and the interstitial is shown when the user exits
 * through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.DialogInfoClases19;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Added as a test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of one interval in seconds. It must be positive, because both tick handlers divide by
     * duration * 10 and a zero would throw ArithmeticException.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * ejercicioNext holds the name of the following exercise. It is appended to the spoken pause
     * prompt when this screen moves on to Pause_2.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every interruption (info, details, pause, close, back, left, right, share). A running
     * timer sees it on its next tick and cancels itself. The continue button only acts while this
     * is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the exercise. It makes the tick cancel the timer and makes onFinish
     * skip navigation, so a stale timer cannot open Pause_2 after the user has left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a live tick, and the starting length of the resumed
     * timer. It stays 0 until the first tick writes a value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Inflate our UI from its XML layout description.
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown by flag before the info dialog opens. The
                // timer itself stops on its next tick, at most 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases19(MainActivity1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";
        // Resolved here because it is needed both by onCountdownFinish and by the right-arrow
        // handler.
        ejercicioNext = getResources().getString(R.string.trx_15);


        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);

        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Gif cargado desde assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory, because GifImageView takes raw bytes. An
        // IOException is swallowed, so a missing asset leaves the view empty and the rest of setup
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies that the details click listener captures. They hold the values
        // assigned just above.
        final String tit = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vid = ejercicioVideo;

        ImageView imgEjercicio1 = (ImageView) findViewById(R.id.ejer1);
        imgEjercicio1.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info1 = (LinearLayout)findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent;
                // The detail screen receives the exercise under the extra keys titulo, desc, gif
                // and video. The timer stays paused while it is open.
                intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", tit);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", vid);
                MainActivity1.this.startActivity(intent);
            }
        });

        //----------------------------------------------
        // Get shared preferences for toggling methods
        //----------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get duration
        duration = Integer.parseInt("20");

        //------------
        // Bottom Banner
        //------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up, since it loads an ad into that view.
        setUpBottomBanner();

        //Continuar
        ImageView next = (ImageView)findViewById(R.id.continuar);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while the timer runs cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer from the last recorded remaining time. The old one is
                // cancelled below, so only one timer runs.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a 0–100 percentage; duration is in
                            // seconds, so duration * 10 is one percent of it in milliseconds. With
                            // 20 s, 10000 ms left gives 10000 / 200 = 50.
                            int progress = (int) (millisUntilFinished / (MainActivity1.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once a flag is set, the timer stops itself on the next tick. That
                            // freezes timeRemaining at the last value it displayed.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A paused or cancelled timer may still reach onFinish, and this guard
                        // keeps it from opening the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so voice prompts play unless the user
                // turned them off. ttsManager is already set by the time any click can arrive,
                // because onCreate finishes first.
                if (sharedPref.getBoolean("voz", true)) {
                    String countdownText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(countdownText);
                }
            }
        });

        //Pause
        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String countdownText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(countdownText);
                }
                // Pause only raises the flag. The running timer notices it on its next tick and
                // cancels, and continue later resumes from timeRemaining.
                isPaused = true;
            }
        });

        //triangulo izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance is not kept.
                // Setting isCanceled as well as isPaused means onFinish will not navigate even if
                // the timer was about to end.
                MainActivity1.DialogCerrarRutina dialog = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;

            }
        });

        //Triangulo derecha
        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips the rest of the interval. It sets both flags so the old timer stops, announces the
        // pause and the next exercise, then goes to Pause_2 with no transition animation and
        // finishes.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String countdownText = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(countdownText + nextExercise );
                }
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the left arrow, this sets only isPaused. The user can leave through the
                // dialog or dismiss it and press continue.
                MainActivity1.DialogCerrarRutina dialog = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser takes the screen, so the countdown does not run
                // out while the user is away.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //--------------------
        // Anillos y timers
        //--------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //-----------------
        // Other functions
        //-----------------
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, so onCountdownFinish and every voice prompt
        // have a ready TTS manager.
        ttsManager.init(this);

        //------------
        // Intervall
        //------------
        long duration = this.duration * 1000;
        // The first interval: 20 * 1000 = 20000 ms, ticking every 100 ms. Its callbacks follow the
        // same flag rules as the resumed timer.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 19999 ms shows "19".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same percentage mapping as the resumed timer: 20 s gives a divisor of 200,
                    // so a full 20000 ms shows 100.
                    int progress = (int) (millisUntilFinished / (MainActivity1.this.duration * 10));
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
        }.start();

        //Full page
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Loads a fresh interstitial each time one is closed, so the next exit has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // Initial interstitial load, so one may be ready when the user first exits.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the activity becomes visible again. The countdown is not restarted
        // here; only the continue button does that.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops when the activity is hidden. The countdown flags are left as
        // they are.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses, so the user must
        // confirm the exit.
        MainActivity1.DialogCerrarRutina dialog = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless, cancelable dialog whose constructor wires all three buttons.
     * The x and continue buttons only dismiss it, so resuming still needs the continue button on
     * the exercise screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //cerrar dialogo con la x
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //cerrar rutina y volver al listado de clases
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent3;
                    intent3 = new Intent(getApplicationContext(),
                            com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.Clase19Activity.class);
                    // Opens the class list, shows the interstitial, and marks the countdown
                    // cancelled so the timer stops and its onFinish does nothing. Then it
                    // dismisses the dialog and finishes this activity.
                    MainActivity1.this.startActivity(intent3);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //cerrar dialogo para continuar rutina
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
     * Called only from a timer's onFinish, when neither flag is set. It resets the bar, plays the
     * optional whistle and the optional spoken prompt, then hands over to Pause_2.
     */
    private void onCountdownFinish() {
        // HERE COUNTDOWN FINISHES

        // Reset progress bar
        progressBar.setProgress(0);

        // The "pito" preference defaults to true, so the whistle plays unless the user turned it
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String countdownText = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // Speaks the pause text directly followed by the next exercise name, with no separator
            // added between them.
            ttsManager.initQueue(countdownText + next );
        }

        // Switch to the pause screen via Intent
        final Intent intent = new Intent(MainActivity1.this, com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause.Pause_2.class);
        startActivity(intent);
        this.overridePendingTransition(0, 0);
        // PLEASE CALL finish(); TO FREE UP RESOURCES IN ACTIVITY 1
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, so it only sees events raised after this point.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Cancels whichever timer is current, so no tick touches the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Uses the same test-device request as the banner. It is called once from onCreate and
        // again after every closed interstitial.
        mInterstitialAd.loadAd(adRequest);
    }

}
