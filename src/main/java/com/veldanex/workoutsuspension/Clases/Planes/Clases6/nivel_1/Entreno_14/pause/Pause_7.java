/*
 * Runs a 55-second rest countdown for one exercise, showing that exercise's title and its animated
 * GIF from assets. When the countdown reaches zero it can whistle and speak the exercise name,
 * depending on preferences, and then replaces the task with MainActivity7. Everything is wired in
 * onCreate. The first timer starts there, and the info, share, close, pause and back actions stop
 * the GIF and set isPaused, so the running timer cancels itself on its next tick. Resuming builds
 * a fresh timer from timeRemaining. The arrows jump straight to MainActivity6 or MainActivity7,
 * and the exit dialog opens Clase6Nivel1Entreno14 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the sixth exercise: a 55-second countdown, then the app moves on to
 * MainActivity7. The pause, resume, skip and close controls all coordinate through the isPaused
 * and isCanceled flags.
 */
public class Pause_7 extends AppCompatActivity {

    //Variables Globales
    private TTSManager ttsManager = null;
    /**
     * ejercicioName is shown as the title and is also the text spoken when the countdown ends or
     * the right arrow is pressed. The left arrow speaks ejercicio0Name instead.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    /**
     * ejercicioVideo is only passed to DetailActivityClases as the "video" extra.
     */
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused is set by every interrupting control, and only the continuar button clears it
     * again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * isCanceled is set by both arrows and by the exit dialog, and continuar resets it. Either
     * flag alone stops a tick from updating the screen and makes onFinish return early.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * timeRemaining holds the milliseconds left as of the last tick that ran with neither flag
     * set, and continuar uses it as the length of its new timer. If a pause comes before any tick
     * has run, it is still 0.
     */
    private long timeRemaining = 0;
    /**
     * duration is in seconds. It sets the starting length (duration × 1000 ms) and the progress
     * divisor (duration × 10).
     */
    private int duration;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11,ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * DEVICE_ID is passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class-info dialog pauses the countdown. Nothing in this class clears
                // isPaused except continuar, so the timer stays stopped after the dialog until
                // continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno14(Pause_7.this);
            }
        });

        // The string resource loaded here is used only by the left arrow's announcement.
        ejercicio0Name = getResources().getString(R.string.z73);

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // Hides the ejer11 to ejer15 views of the shared activity_clase_ejercicio layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView textName = (TextView) findViewById(R.id.titulo);
        textName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. An IOException is
        // swallowed, so the screen still works without an animation, and the later start and stop
        // calls still run on the empty view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView icono = (ImageView) findViewById(R.id.ejer7);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo, marking the view
        // ejer7.
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final locals capture the four exercise values for the anonymous listener below,
        // which reads the copies and not the fields.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout bottonInfo = (LinearLayout) findViewById(R.id.info);
        bottonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Coming back triggers onStart,
                // which restarts the GIF while isPaused stays true, so the timer waits for
                // continuar.
                isPaused = true;
                Intent intentInfo = new Intent(Pause_7.this, DetailActivityClases.class);
                intentInfo.putExtra("titulo", title);
                intentInfo.putExtra("desc", description);
                intentInfo.putExtra("gif",gif);
                intentInfo.putExtra("video", video);
                startActivity(intentInfo);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner needs mBottomBanner assigned first, because it loads the ad into that
        // field.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The preferences supply the "pito" (whistle) and "voz" (speech) switches, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the fixed string "55" gives a 55-second rest.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill is drawn from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is initialised before the timer starts, because onFinish and the buttons
        // queue speech through it.
        ttsManager.init(this);

        // 55 × 1000 = 55000 is computed in int and then widened to long, far below any overflow.
        long milliseconds = duration * 1000;
        // The second argument, 100, is the tick interval in milliseconds passed to the helper
        // timer.
        countDownTimer = new CountDownTimer(milliseconds,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // When either flag is set, the tick cancels the timer and skips the update, so
                    // timeRemaining keeps its last running value.
                    cancel();
                } else {
                    // Integer division truncates the seconds, for example 54999 ms shows 54 and
                    // the final 999 ms show 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 55 the divisor is 550. So 55000 ms gives 100, 27500 ms gives
                    // 50, and the value falls toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // This guard covers a pause or cancel that happened after the last tick, so a
                // flagged screen never navigates on its own.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName); }
                // The last tick can leave a small value, such as 600 / 550 = 1, so the bar is
                // zeroed explicitly.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so back from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog is shown and the countdown is paused. Dismissing the dialog does
                // not resume it.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown while the chooser is open, and only continuar
                // restarts it afterwards.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning when not paused stops a tap during a running countdown from starting a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(continuar); }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: pausing with 31400 ms left resumes a 31400 ms timer, which shows 31 and
                // progress 31400 / 550 = 57.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before its reference is replaced. This covers a
                    // timer that has not yet reached a tick to cancel itself.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Dividing by the full duration rather than by the resumed length lets
                            // the bar continue from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNameNext = ejercicioName;
                            ttsManager.initQueue(ejercicioNameNext); }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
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
                gifImageView.stopAnimation();
                // Pausing only stops the GIF and sets the flag. The timer itself cancels on its
                // next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause); ttsManager.initQueue(pausa); }
            }
        });

        ImageView flecha_izquierda = (ImageView) findViewById(R.id.left);
        flecha_izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the background timer cancels itself
                // instead of later firing onFinish and opening MainActivity7 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name because this arrow goes back to
                    // MainActivity6.
                    String ejercicioName0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName0); }
                // The intent goes back to the previous exercise screen.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike onFinish's finishAffinity, so the
                // activities below it stay in the task.
                finish();
            }
        });

        ImageView flecha_derecha = (ImageView) findViewById(R.id.right);
        flecha_derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest is the same as onFinish without the whistle and the progress
                // reset. Both flags stop the background timer.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName); }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() is used here rather than finishAffinity, so the earlier activities
                // remain in the task.
                finish();
            }
        });

        // The interstitial is built on the application context. Its listener loads a fresh ad
        // after each close, so another ad can be ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load happens at startup. The ad is shown only from the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts every time the screen becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the GIF while hidden keeps it from animating off screen.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly. It opens the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, so creating an instance is enough and no
     * reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog, which, like the
            // close and continuar buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The exit clears this task's activities, opens the plan screen, shows the
                    // interstitial and marks the countdown cancelled, in that order.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    private void requestNewInterstitial() {
        // Every request registers DEVICE_ID as a test device before loading into mInterstitialAd.
        // This runs at startup and after each ad close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is loaded once in onCreate. Its listener callbacks are empty.
        mBottomBanner.loadAd(request);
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
        // These methods forward the activity lifecycle to the AdView, and the null check guards
        // against a missing banner view.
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
        // continuar replaces countDownTimer, so this cancels the most recent timer when the screen
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
