/*
 * Runs one timed exercise step inside a circuit: it shows an animated GIF loaded from assets,
 * counts down 35 seconds with a text readout and a progress bar, and speaks cues when the "voz"
 * preference is on. Two flags, isPaused and isCanceled, are shared by every button handler and
 * both timer instances, and the tick handler checks them to stop itself. Resuming builds a new
 * timer from timeRemaining, which only the running timer updates. When the countdown ends, or the
 * right arrow is pressed, the screen moves to Pause_6; the left arrow moves to Pause_5. Closing
 * through the dialog returns to Clase12Activity and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Exercise data filled in onCreate; the name, GIF and video are forwarded to the detail
     * screen, and ejercicioNext is spoken when leaving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref; private GifImageView gifImageView;  private TTSManager ttsManager = null;
   /**
    * Set by every button that leaves or covers the screen; once true, the next tick cancels the
    * timer, and only the continue button clears it.
    */
   private boolean isPaused = false;
   private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good, so that a late tick or finish callback does not
     * start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Length of the exercise in seconds; also the divisor that turns the milliseconds left into a
     * 0 to 100 progress value.
     */
    private int duration ; private TextView textView; private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(1);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog pauses both the animation and the countdown; the countdown
        // starts again only through the continue button.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12(MainActivity5.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";
        ejercicioNext = getResources().getString(R.string.trx_11);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_10);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view; if the asset cannot be read, the
        // view stays without an animation and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);


        // Opening the detail screen pauses first, so the countdown does not keep running while
        // this activity is covered.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs for 35000 ms.
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        // The banner is loaded once here; onResume, onPause and onDestroy pass the lifecycle on to
        // it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Resumes a paused countdown by replacing the timer with a new one sized to the time that
        // was left.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so repeated taps cannot start parallel
                // timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the canceled flag
                // timeRemaining is only as fresh as the last running tick, so up to about 100 ms
                // may be counted again.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last stored remaining time rather than the full duration; the
                // earlier timer is cancelled just above.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer, for example 17500 ms / (35 * 10) =
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store the remaining time when the countdown is running
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The "voz" preference defaults to true, so the cue is spoken unless the user has
                // turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String tts4 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts4);
                }
            }

        });


        // Pausing only sets the flag; the running timer cancels itself on its next tick, within
        // about 100 ms, and keeps the timeRemaining from the tick before.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String tts4 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts4);

                }
                isPaused = true;
            }
        });

        // Goes back to the previous rest screen, announcing the current exercise name after the
        // pause prompt.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mark the timer as canceled and stop it

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String tts4 = getResources().getString(R.string.pausa);
                    final String tts5 = ejercicioName;
                    ttsManager.initQueue(tts4 + tts5);
                }
                // No transition animation, and finish() removes this screen so Back does not
                // return to a stopped countdown.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips ahead the same way the countdown ending does, announcing the next exercise.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mark the timer as canceled and stop it

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String tts4 = getResources().getString(R.string.pausa);
                    final String tts5 = ejercicioNext;
                    ttsManager.initQueue(tts4 + tts5);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });





        // The confirmation dialog decides whether to leave; the countdown stays paused whatever is
        // chosen until the continue button is pressed.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses before the share chooser covers the screen and sends the store link as plain
        // text.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                final String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });


        // Rotated 180 degrees, so the bar empties in the other direction as the progress value
        // falls toward 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Assigned before onCreate returns, so the click handlers above can use it, because taps
        // only arrive after onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        final long duracion2 = duration;
        // Seconds converted to milliseconds, 35 * 1000 = 35000, with a 100 ms tick.
        final long duracionMax = duracion2 * 1000;

        // Initial countdown, started at once when the screen opens.
        countDownTimer = new CountDownTimer(duracionMax, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress runs from 100 down to 0: 35000 / 350 = 100 at the start and 3500 /
                    // 350 = 10 with 3.5 s left. The readout truncates, so 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the remaining time when the countdown is running
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel stops the timer from inside its own tick, because no
                    // handler cancels it directly when it pauses.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only a countdown that runs out with no pause or cancel moves on to the rest
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();



        // INTERSTICIAL ADD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, another one is requested, so the next show() from
        // the close dialog has an ad loading.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // Restarts only the GIF when the screen comes back; the countdown still depends on
        // isPaused and on the continue button.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving right away, and pauses while the dialog is
        // open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }






    // ON COUNTDOWN FINISH
    private void onCountdownFinish() {
        // The bar is set to 0 directly, because the last tick can leave it slightly above 0.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String tts4  = getResources().getString(R.string.pausa);
            final String tts5 = ejercicioNext;
            ttsManager.initQueue(tts4 + tts5);
        }

        // Same target as the right arrow, so finishing and skipping both lead to the rest before
        // the next exercise.
        Intent intent = new Intent(this, com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause.Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }




















    // ADD BUTTON BANNER

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * The request registers the test device id, and the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {        }
            @Override
            public void onAdClosed() {      }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null){mBottomBanner.resume();}
    }
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null){    mBottomBanner.pause();}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from reaching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null){mBottomBanner.destroy();}
    }

    /**
     * Called once from onCreate and again after each close, so only one request is made at a time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);  // Begin loading your interstitial.
    }


    /**
     * Inner class, so its buttons can reach the activity's flags, the interstitial and finish();
     * building an instance shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back just dismisses it, the same as the
            // close icon and the continue button, and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit path: opens the class overview, shows the interstitial, marks the countdown as
            // cancelled and closes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                    mInterstitialAd.show();
                    // Keeps any pending finish callback from also opening the rest screen after
                    // the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog; isPaused stays true, so the user still presses the
            // screen's continue button to resume the countdown.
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
