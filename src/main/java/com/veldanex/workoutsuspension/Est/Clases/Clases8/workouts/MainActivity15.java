/*
 * Runs one timed exercise screen: the exercise name, an animated asset GIF and a 25-second
 * countdown shown as seconds and a progress bar. A CountDownTimer ticking every 100 ms checks the
 * isPaused and isCanceled flags set by the buttons, the back key and the exit dialog. Continue
 * starts a new timer from timeRemaining. When the countdown ends, the screen stays open, shows and
 * speaks the end text and whistles, without navigating. The left button raises both flags and
 * moves to Pause_15, and the right button is hidden. Leaving through the exit dialog opens
 * Clase8Activity and shows an interstitial ad, which starts reloading after each close.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Marked as a test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private int duration;
    /**
     * Created and first loaded at the end of onCreate, and shown only from the exit dialog's leave
     * button.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private TTSManager ttsManager = null;
    /**
     * Raised by pause, info, share, close, back and left. A running timer cancels itself on its
     * next tick while this is set, and only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the left button and the dialog's leave button, so a stopped timer's onFinish
     * cannot end the exercise.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds written by an unpaused tick. It is 0 before the first tick and
     * is reset to 0 when the countdown ends, which continue treats as nothing to resume.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //infor de cada ejercicio
        ejercicioName = getResources().getString(R.string.est_54);
        ejercicioDesc = getResources().getString(R.string.Desc_est_54);
        ejercicioGif = "est_54.gif";
        ejercicioVideo = "Xwr91DKy9-k";

        // Each equipment icon is looked up and hidden at once, and none is shown again in this
        // class.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //poner info de los ejercicios
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_08);

        gifImageView = findViewById(R.id.gifImageView);

        // An unreadable asset is swallowed, and the screen stays usable without the animation
        // being started here.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //interfaz info sobre cada ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the details screen pauses the countdown. Returning restarts the GIF
                // through onStart, but the timer waits for continue.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // next image eje
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
        // 25 seconds, so the initial timer runs for 25000 ms.
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The zero check rejects a resume after onCountdownFinish or before any tick has
                // saved a time. Continue therefore only restarts a countdown that has time left.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // Cancelling any earlier instance keeps a single timer writing to the views and to
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This starts a new timer from the last saved remaining time. An earlier timer
                // still running is cancelled first.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(final long millis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            final int timerInSeconds = (int) (millis / 1000);
                            textView.setText(String.valueOf(timerInSeconds));
                            // duration * 10 is 250 for 25 s. For example, 10000 ms left gives
                            // progress 40 and shows 10 seconds.
                            int progress = (int) ((millis) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice preference defaults to true when it has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is raised here. The timer stops at its next tick, keeping the last
                // timeRemaining.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the running timer for good. The spoken message is the pause text
                // followed by this exercise's own name, then Pause_15 replaces this screen without
                // a transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String title = ejercicioName;
                    String total = pausa + title;
                    ttsManager.initQueue(total);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Hidden, so this screen offers no forward button.
        right.setVisibility(View.GONE);


        //cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The constructor shows the dialog, and the local is not used afterwards. If the
                // dialog is just dismissed, the countdown stays paused.
                DialogCerrarRutina dialog = new MainActivity15.DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity15.this.gifImageView.stopAnimation();
                // Sharing pauses like the other overlays. The literal action and extra names equal
                // Intent.ACTION_SEND and Intent.EXTRA_TEXT.
                MainActivity15.this.isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                MainActivity15.this.startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = this.findViewById(R.id.progressBar);
        // Both views are assigned before the timer starts, because its first tick writes to them.
        progressBar.setRotation(180);

        textView = this.findViewById(R.id.timer);

        // Created before any click can call initQueue, since the listeners above only run later.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        // int multiply, 25 * 1000 = 25000, then widened to long.
        long durationMs = duration * 1000; // Convertir segundos a milisegundos
        // Same tick and finish logic as the timer built in continue. Change the two together.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            public void onTick(final long millis) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    final int timerInSeconds = (int) (millis / 1000);
                    textView.setText(String.valueOf(timerInSeconds));
                    int progress = (int) ((millis) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each close of the interstitial requests a fresh ad, so the next show uses a newly loaded
        // one.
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
        // Runs on every return to the screen, restarting the GIF even while isPaused holds the
        // timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {//Pedir confirmación para cerrar la rutina
        // Back never leaves directly: it pauses and asks for confirmation.
        DialogCerrarRutina dialog = new MainActivity15.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //cuenta atrás
    private void onCountdownFinish() {
        // Ending leaves the user on this screen. The bar is zeroed, timeRemaining is reset so
        // later continue presses are ignored, and the end text replaces the seconds.
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Both the whistle and the voice preferences default to true when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
                    ttsManager.initQueue(text);

        }
    }

    /**
     * Loads a new interstitial marked with the test device. It is called at startup and after
     * every close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity15.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner marked with the test device. Its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity15.DEVICE_ID)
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
        // Forwards the activity's resume and pause to the banner when it exists.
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
        // The timer is cancelled along with the activity, then the banner is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Exit confirmation, built and shown entirely inside its constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // 1 is Window.FEATURE_NO_TITLE and color 0 is fully transparent ARGB, giving a
            // borderless dialog.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            // Leaving opens Clase8Activity, shows the interstitial, stops the timer through
            // isCanceled, then closes the dialog and this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    startActivity(new Intent(getApplicationContext(), Clase8Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only dismisses the dialog. The countdown stays paused until the screen's
            // own continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
