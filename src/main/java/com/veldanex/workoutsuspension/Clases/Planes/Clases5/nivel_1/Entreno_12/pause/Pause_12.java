/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name, an
 * animated GIF read from assets and a reversed progress bar. A CountDownTimer drives the display
 * and, when it runs out, can whistle and speak the exercise name depending on the "pito" and "voz"
 * preferences, then opens MainActivity12 and closes the task's stack. Pause, info, share, close
 * and back set isPaused, and the timer's next tick then cancels it. Continue rebuilds a timer from
 * the saved timeRemaining. The left and right arrows set both flags and jump to MainActivity11 or
 * MainActivity12. A bottom banner follows the activity lifecycle, and an interstitial is preloaded
 * and shown when the user quits through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Registered as a test device on both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * ejercicioName is the upcoming exercise, shown in the title and spoken on finish or on next.
     * ejercicio0Name is spoken when going back. The description, GIF and video values only feed
     * the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * The two flags are shared by every timer instance and listener. A tick cancels its timer when
     * either is set, and onFinish returns early in that case.
     */
    private boolean isPaused = false;
    private CountDownTimer cnt;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which becomes the length of the timer that
     * continue creates.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name, read into bytes below and also passed to the detail screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset can't be opened or read, the exception is swallowed and the GIF view stays
        // empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {}

        ImageView infoClaseCircuito = findViewById(R.id.buttonInfoClases);
        infoClaseCircuito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog shows it, and the flag set above stops the countdown on
                // its next tick.
                new DialogInfoClases5Nivel1Entreno12(Pause_12.this);
            }
        });

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageInfo = findViewById(R.id.image);
        imageInfo.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise's title, description, GIF name and
                // video id under the keys "titulo", "desc", "gif" and "video". The rest timer is
                // paused first so it doesn't expire in the background.
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Ads.

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing a fixed string always yields 40. This value is both the timer length in seconds
        // (40,000 ms) and the progress divisor.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking bar run in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts so speech is available when it finishes.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //pause
        cnt = new CountDownTimer(1000 * duration, 100) {
            public void onTick(long millisUntilFinished) {
                // Setting isPaused or isCanceled makes the next tick (within 100 ms) cancel the
                // timer, so every pause, navigation and exit path must set one of these flags.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps remaining milliseconds onto 0–100. For
                    // example, 40,000 / 400 = 100 at the start and 20,000 / 400 = 50 halfway,
                    // while the text shows whole seconds, so 12,345 ms displays "12".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that reaches its end while paused or after navigation does nothing, so
                // no whistle, speech or screen change happens.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so sound and speech happen unless the user has
                // stored false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                // finishAffinity closes this activity and those below it in the task, so
                // MainActivity12 starts without this rest screen behind it.
                finishAffinity();
            }
        };
        // Starts immediately on creation, so the countdown begins as soon as the screen opens.
        cnt.start();

        //cancel
        final ImageView cancel = findViewById(R.id.buttonClose);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor. The timer stays paused after the
                // dialog is dismissed until the continue button is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text share through the system chooser, pausing the countdown
                // first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //continue
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while paused. Otherwise a second timer would run alongside the live
                // one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = Pause_12.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags is needed, because the new timer's ticks cancel themselves
                // while either is set.
                isCanceled = false;

                if (cnt != null) {
                    // Cancels the previous timer explicitly so two instances never update the
                    // views together.
                    cnt.cancel();
                }
                // Resumes from the last saved value. For example, pausing at 23,400 ms gives a new
                // 23,400 ms timer whose first progress value is 23,400 / 400 = 58, matching where
                // the bar stopped to within one 100 ms tick.
                cnt = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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
                            String ejercicioName = Pause_12.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //0 for no animation
                        finishAffinity();
                    }
                };
                cnt.start();
            }
        });

        // pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing does not cancel the timer directly. The flag makes the next tick cancel
                // it, and timeRemaining keeps the value from the last tick before that.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = Pause_12.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        //move to prev
        final ImageView itemMoveToPrev = (ImageView) findViewById(R.id.left);
        // Going back sets both flags so the running timer stops and its onFinish does nothing. It
        // announces the previous exercise and closes only this activity, not the whole stack.
        itemMoveToPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicio0Name;

                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        //move to next
        final ImageView itemMoveToNext = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity12 right away, using the same flag
        // handling as the back arrow.
        itemMoveToNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;

                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        // Ads.

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so the next quit through the
        // dialog has an ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load, done at creation so the ad can be ready by the time the user quits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates whenever the screen becomes visible and stops when it is hidden,
        // independent of the pause flag.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never leaves directly. It opens the quit dialog and pauses
        // the countdown instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with the test device, starts the banner load and attaches a listener whose
     * callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Create an ad request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
        // Resume ad.
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ad.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cnt != null) {
            // Stops the countdown when the activity is destroyed.
            cnt.cancel();
        }
        // Destroy ad.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at creation and again after every interstitial is closed.
     */
    private void requestNewInterstitial() {

        // Create an ad request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Quit-confirmation dialog built and shown entirely in the constructor. The instance is not
     * kept, and its buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            // Tapping outside or pressing back dismisses it, which leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close;
            Button buttonSalir;
            Button buttonContinuar;

            close = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog. Resuming the countdown still
            // needs the main continue button.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Quitting closes this task's stack, opens the Clase5Nivel1Entreno12 screen and shows
            // the interstitial. It also sets isCanceled so the paused timer cannot later trigger
            // the next exercise.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class);
                    startActivity(intent);

                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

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
