/*
 * Runs a 25-second countdown screen for one exercise, showing its title and an animated GIF from
 * assets, and opens MainActivity6 when the countdown ends. onCreate wires everything: it fills the
 * views, starts a CountDownTimer whose ticks update the timer text and progress bar, and attaches
 * click handlers that share two flags, isPaused and isCanceled, with that timer. The info, detail,
 * share, pause, close and back controls set isPaused, so the next tick cancels the timer, and
 * timeRemaining keeps the last tick's value so Continue can start a fresh timer from it. The left
 * and right arrows set both flags and open MainActivity5 or MainActivity6. The exit button of the
 * close dialog ends the task and opens Clase5Nivel3Entreno8.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * Passed to both AdRequest builders here, the banner's and the interstitial's.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Used only as the phrase spoken when the left arrow is pressed.
     */
    String ejercicio0Name;
    /**
     * Shown in the header, sent to the detail screen, and spoken when the countdown ends or the
     * right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name; its bytes feed the GIF view and the name itself goes out as the "gif"
     * extra.
     */
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Whole seconds; also scales remaining milliseconds into a progress value, so a full countdown
     * gives 100.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Once set, the next tick cancels the timer and onFinish does nothing. Only Continue clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by an arrow or by the exit button. It acts on the timer the same way
     * isPaused does, and Continue clears both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue restarts from here, and it stays 0
     * until such a tick runs.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Reloaded after each close, so a loaded ad can be ready for the exit button.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause before the info dialog opens. The countdown
                // halts on its next tick and waits for Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno8(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_03);

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If it can't be opened, the exception is swallowed
            // and the rest of the screen still sets up, just without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the detail screen opens means the countdown doesn't run out
                // behind it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent DetailIntent = new Intent(Pause_6.this, DetailActivityClases.class);
                DetailIntent.putExtra("titulo", title);
                DetailIntent.putExtra("desc", desc);
                DetailIntent.putExtra("gif", gif);
                DetailIntent.putExtra("video", video);
                startActivity(DetailIntent);
            }
        });

        // Hides ejer9 through ejer15; ejer6 above is shown tinted red.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed here. sharedPref is read only for the whistle ("pito") and voice
        // ("voz") settings.
        String duracion = "25";

        duration = Integer.parseInt(duracion);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its value falls toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts, because onFinish and several click handlers speak
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened, so 25 gives 25000 ms.
        long durationMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(durationMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                // Flags are checked only on a tick, so a pause takes effect at the next 100 ms
                // tick.
                if (isPaused || isCanceled) {
                    cancel();

                } else {

                    // Integer division floors, so 24950 ms shows 24.
                    textView.setText("" + millisUntilFinished / 1000);

                    // With duration 25 the divisor is 250, so 25000 ms gives 100, 12500 gives 50
                    // and 249 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Stored only on unpaused ticks, so it holds the value Continue resumes from.
                    timeRemaining = millisUntilFinished;
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set. It runs only if the timer
            // reached zero without cancelling itself. The whistle and the voice each follow their
            // own preference, and both default to on.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                // Sets the bar to zero explicitly, because the last tick may have left a small
                // value, e.g. 300 ms gives 1.
                progressBar.setProgress(0);

                // Opens the next screen with no transition animation, then finishAffinity closes
                // this activity and those below it in the task.
                Intent Main_activity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(Main_activity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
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

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless something has paused the countdown.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Paused at 13400 ms, the new timer runs 13.4 seconds. If no unpaused tick has run
                // yet, this is 0.
                long durationMilliseconds = timeRemaining;
                // Usually the old timer has already cancelled itself on a tick. Cancelling here
                // also covers a pause that no tick has seen yet, so two timers never run.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(durationMilliseconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {

                            textView.setText("" + millisUntilFinished / 1000);

                            // Still divides by the full duration, so a resume at 13400 ms
                            // continues the bar from 53 rather than refilling it.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }

                        progressBar.setProgress(0);

                        Intent Main_activity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(Main_activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other interrupting controls, pause also announces itself by voice
                // when "voz" is on.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so this screen's countdown stops on its next tick and its
                // onFinish returns early after the screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }

                Intent Main_activity = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(Main_activity);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                Pause_6.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. It opens the same screen the countdown opens,
                // but announces the name at once and closes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                Intent Main_activity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(Main_activity);
                overridePendingTransition(0, 0);
                Pause_6.this.finish();
            }
        });

        // Created with the application context. The listener below reloads after each close, and
        // the first load is requested right after.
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
        super.onStart();
        // Runs on each return to visibility, including the first start after onCreate.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops. isPaused is untouched, so the countdown keeps running while
        // the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving. Dismissing that dialog leaves isPaused
        // set, so the countdown waits for Continue.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the banner with the test-device request. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity's resume to the banner view when it exists.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner view along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so no further callbacks touch this activity's views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time. It is called once from onCreate and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Construction itself builds and shows the dialog, and callers discard the instance. Callers
     * set isPaused themselves, around this constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context Pause_activity) {

            final Dialog dialog = new Dialog(Pause_activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it without changing either flag, so the countdown
            // stays paused.
            dialog.setCancelable(true);

            // Transparent window background so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses. The countdown stays paused until Continue is pressed
            // on the screen.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit dismisses the dialog, finishes the task's activities, opens
                    // Clase5Nivel3Entreno8, shows the interstitial and sets isCanceled.
                    dialog.dismiss();
                    finishAffinity();

                    startActivity(new Intent(Pause_6.this.getApplicationContext(), Clase5Nivel3Entreno8.class));

                    mInterstitialAd.show();

                    isCanceled = true;
                }
            });

            // Dismisses only. It doesn't resume the countdown; the screen's own Continue control
            // does that.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
