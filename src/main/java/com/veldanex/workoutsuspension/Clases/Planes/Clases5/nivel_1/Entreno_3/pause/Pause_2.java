/*
 * Runs a ten-second "get ready" countdown before an exercise, showing its title, a GIF loaded from
 * the app assets, the seconds left and a draining progress bar. When the countdown ends it plays a
 * whistle and speaks the exercise name, each only if its preference allows, then opens the next
 * workout screen and closes this task's activities. The buttons for pause, continue, back, skip,
 * info, share and close work only through the shared fields isPaused, isCanceled and
 * timeRemaining. The running timer reads those fields on each tick and cancels itself, and
 * continue builds a fresh timer from the last remaining time. A bottom banner and an interstitial
 * ad are also loaded, and the interstitial is shown when the user quits through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that leaves or interrupts the countdown and cleared only by the
     * continue button. The timer callbacks test it, so the timer stops no later than its next
     * tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned by back, skip or quitting. A tick or finish that fires
     * afterwards then neither updates the views nor starts the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown, used as the length of the replacement
     * timer when the user continues after a pause.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView btni = findViewById(R.id.buttonInfoClases);
        btni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and raising the pause flag before showing the info dialog
                // freezes the countdown while the dialog is open. It stays frozen until continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(Pause_2.this);
            }
        });

        ejercicio0Name = Pause_2.this.getResources().getString(R.string.z11);
        ejercicioName = Pause_2.this.getResources().getString(R.string.z15);
        ejercicioDesc = Pause_2.this.getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // A failed asset read is swallowed, so the screen still works but shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        // exercise icon
        final ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        // These copies are captured here so the info listener below sends the detail screen the
        // exercise values set above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInf = findViewById(R.id.info);
        linearLayoutInf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                Pause_2.this.startActivity(intent);
            }
        });
        // Load AdMobBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPause = findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 10 seconds and is not read from the preferences loaded
        // on the line above.
        String durationInSeconds = "10";
        duration = Integer.parseInt(durationInSeconds);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it shrink toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds times 1000 gives a 10000 ms countdown, with 100 passed as the tick interval
        // in milliseconds.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or abandoned countdown cancels itself here rather than being cancelled
                // by the button handlers. The handlers only set flags.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9999 ms left displays "9" and the last 999 ms
                    // display "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms left gives 100, 6300 ms
                    // gives 63 and 50 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only ticks that were shown update the remaining time, so a pause resumes
                    // from the last displayed value.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Even after cancel, a finish that still arrives must not navigate if the user
                // paused, went back, skipped or quit.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String TTS = ejercicioName;
                    ttsManager.initQueue(TTS);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                // Closes this activity together with the others below it in the task, so back from
                // the next screen does not return to this countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //close
        final ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows a quit confirmation and pauses. Dismissing the dialog leaves the countdown
                // paused until continue is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Share
        final ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and offers a plain-text share through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                Pause_2.this.startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Continuar
        final ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Continue does nothing unless a pause happened, so pressing it while running
                // cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String contin = Pause_2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contin);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled explicitly because it may not have ticked since the
                // pause and would otherwise still be running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remainder, but progress is still divided by
                // the full duration. If paused at 6300 ms, the bar resumes at 63 and drains to 0
                // rather than restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same completion path as the first timer: optional whistle, optional
                        // speech, then the next workout screen.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String TTS = ejercicioName;
                            ttsManager.initQueue(TTS);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        Pause_2.this.startActivity(intent);
                        Pause_2.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        //Pause
        final ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = Pause_2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        //back
        final ImageView btnBack = findViewById(R.id.left);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set, so any tick or finish still pending from the timer is
                // ignored before returning to the previous workout screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the previous exercise, which is the one being returned
                    // to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        //skip
        final ImageView btnFwd = findViewById(R.id.right);
        btnFwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skipping abandons the countdown the same way and jumps straight to the screen
                // the timer would have opened. Unlike normal completion it plays no whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity call used when
                // the countdown completes.
                finish();
            }
        });

        // Load Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After each interstitial is closed another is requested, keeping one loaded for the next
        // quit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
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
        // The GIF animation follows visibility, restarting whenever the activity becomes visible
        // again. The pause flag is not cleared, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back action is replaced by the quit confirmation and a pause, so back never
        // leaves this screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog from its constructor, so creating an instance is all a
     * caller does. Its listeners reach the outer activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog. They do not
            // resume the countdown, which still needs the screen's continue button.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    // Quitting closes this task's activities, opens the plan screen for this
                    // training and then shows the interstitial.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class));
                    mInterstitialAd.show();
                    // Abandoning the countdown stops any later tick or finish from opening the
                    // next workout screen over the plan screen.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests a banner ad for the bottom of the screen, with the DEVICE_ID constant
        // registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events have no effect on this
        // screen.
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
        // The banner follows the activity lifecycle, resuming here and pausing in onPause below.
        // The null checks guard the banner lifecycle calls.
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
        // Cancelling here stops a timer still running when the activity is destroyed from calling
        // back into its finished views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Destroys the banner together with the activity.
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a new interstitial ad.
     **/
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call starts a new load into the single interstitial instance created in onCreate.
        mInterstitialAd.loadAd(adRequest);
    }
}
