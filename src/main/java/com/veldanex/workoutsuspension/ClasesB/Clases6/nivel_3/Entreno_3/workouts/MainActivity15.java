/*
 * Runs a timed exercise screen that ends in place. After a 20-second countdown it stops the gif,
 * shows and speaks the end text, whistles, and stays open until the user leaves. The countdown
 * callbacks and the buttons share isPaused, isCanceled and timeRemaining: either flag makes the
 * running timer cancel itself, and the resume button starts a new timer from timeRemaining. The
 * right button is hidden and the left one moves to Pause_15. The close button and back open a
 * confirmation dialog that returns to Clase6Nivel3Entreno3 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.DialogInfoClases6Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {
    /**
     * Passed to both ad requests to mark this device for test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every interrupting button. While true, the next tick cancels the timer and onFinish
     * is ignored.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for Pause_15 or exiting through the dialog; only the resume button clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It is zero before the first tick and again
     * after the countdown ends, and either way the resume button does nothing.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, also used as the scale for the progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView btn_info_clases = (ImageView)findViewById(R.id.buttonInfoClases);
        btn_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the timer and stops the gif before the info dialog opens.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno3(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_06);
        // The description reads the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_06);
        // Asset name loaded into the gif view below and also forwarded to the detail screen.
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";


        TextView tvejercicioName = (TextView)findViewById(R.id.titulo);
        tvejercicioName.setText(ejercicioName);

        final ImageView imageview = (ImageView)findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_b_06);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole gif asset into memory and hands the bytes to the view.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the exercise is shown without animation
        }



        // Final copies captured by the detail listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout llGoToDetalle = (LinearLayout)findViewById(R.id.info);
        llGoToDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                // Opens the detail screen with the exercise data under the keys "titulo", "desc",
                // "gif" and "video"; the timer stays paused on return.
                Intent i = new Intent(MainActivity15.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        final ImageView imageview8 = (ImageView)findViewById(R.id.ejer8);
        imageview8.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 20-second length, so the first countdown runs 20,000 ms.
        duration = Integer.parseInt("20");


        //Bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded once here; the lifecycle methods below pause, resume and destroy
        // it.
        setUpBottomBanner();

        final ImageView reanudar = (ImageView)findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a pause with time left. After onCountdownFinish, timeRemaining is 0, so a
                // finished exercise cannot be restarted, and a pause before any tick starts no
                // zero-length timer.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clears both flags before the new timer starts, because each of its ticks checks
                // them.
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels the previous timer so that only the new one drives the display.
                    countDownTimer.cancel();
                }
                // The new timer covers only timeRemaining, but progress still divides by the full
                // duration: 8,000 ms left shows 8,000 / 200 = 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only unpaused ticks update the resume point.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish reached while paused or leaving is dropped, so the end sequence
                        // does not run.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts play unless "voz" has been set to false.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
            }
        });

        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                // The flag is set after the prompt is queued; the timer cancels itself on its next
                // tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the timer and announces the pause string followed by this exercise's own
                // name. Pause_15 then replaces this screen with no transition animation.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent i = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        // The right button is hidden, so this screen offers no skip forward.
        right.setVisibility(View.GONE);

        ImageView btn_close = (ImageView)findViewById(R.id.buttonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close opens the exit dialog and pauses only; isCanceled stays false.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btn_share = (ImageView)findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing link as plain text through a chooser.
                String link = "https://play.google.com/store/apps/details?id="+"com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation draws the bar flipped, so it shrinks toward the opposite edge as the value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before onCreate returns, so every handler that speaks finds it set.
        ttsManager.init(this);

        // 1000 × 20 = 20,000 ms, ticking every 100 ms.
        long duracion = 1000 * duration;
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration × 10): with 20 s, 15,000 ms gives 75 and the
                    // last 199 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
        }.start();


        //Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial after each close, so one is ready for the next exit.
                requestNewInterstitial();
            }
        });
        // Preloads the first interstitial.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity becomes visible, even after the countdown has
        // ended.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the timer instead of leaving.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog, built and shown by its constructor; instances are created only for
     * that side effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or back closes it like continue, and the timer stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bt_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bt_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bt_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bt_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            bt_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit returns to Clase6Nivel3Entreno3, shows the preloaded interstitial and
                    // finishes this screen. Setting isCanceled keeps a late tick or finish from
                    // acting meanwhile.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            bt_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only dismisses; the countdown restarts only through the resume
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Ends the exercise without leaving the screen. It zeroes progress and timeRemaining, which
     * disables resume, shows the end text and stops the gif. It then whistles and speaks the end
     * text, unless "pito" or "voz" respectively is false.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String speak = getResources().getString(R.string.end);
            ttsManager.initQueue(speak);
        }
    }

    /**
     * A new request is built each time, marked with the test device id; it is called at startup
     * and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with a test-device request; the listener callbacks are empty.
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
        // Cancels the timer so a countdown still running cannot reach onCountdownFinish after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
