/*
 * Runs a 50-second countdown screen that shows an exercise title, its animated GIF from the
 * assets, a seconds counter and a progress bar. When the countdown ends it may whistle and speak
 * the exercise name, depending on the "pito" and "voz" preferences, then opens MainActivity7. The
 * buttons for pause, info, share, close and back, and the back key, all set the shared isPaused
 * flag. The timer checks isPaused and isCanceled on each tick and cancels itself once either is
 * set. The continue button builds a fresh timer from the saved timeRemaining, the left and right
 * arrows jump to MainActivity6 or MainActivity7, and the bottom ad banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Set to true by the info, detail, share, pause and close buttons and by the back key. Only
     * the continue button clears it, so a paused countdown resumes through that button alone.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right arrows and by the exit button in the dialog, so that a timer still
     * running cannot navigate once the screen is being left.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last unpaused tick. The continue button uses it as the
     * length of its replacement timer.
     */
    private long timeRemaining = 0;

    /**
     * Countdown length in seconds. It also scales the progress value, because each tick divides
     * the remaining milliseconds by duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only raises isPaused. The countdown itself stops on the next
        // tick, when onTick sees the flag.
        ImageView lvButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        lvButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(Pause_7.this);
            }
        });

        // Resources
        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView titulo =(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes. If opening or
        // reading fails, the exception is swallowed and the view shows no animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView)findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every opaque pixel in the red colour resource.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        // Propiedades finales
        final String titulo2 = ejercicioName;
        // Final local copies that the anonymous click listener below can capture.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video
                // identifier under the keys titulo, desc, gif and video.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Ads
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();

        // Preferencias
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the countdown at 50 seconds, which gives 50000 ms for the first timer.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it draw from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        // Ticks every 100 ms. With duration 50 the first tick shows about 49 or 50 seconds, and
        // the last whole-second label shown is 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks are skipped while the screen is paused or left, and the timer cancels
                // itself instead of updating the views.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The bar counts down toward 0. For example, 25000 ms / (50 * 10) = 50, so it
                    // is halfway down at 25 seconds left, and 50000 ms maps to 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or cancel must not advance to the next
                // screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities beneath this one in the task that
                // share its affinity, so Back from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView lvButtonClose = (ImageView) findViewById(R.id.buttonClose);
        lvButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the countdown while it is open.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView lvButtonShare = (ImageView) findViewById(R.id.buttonShare);
        lvButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // The chooser lets the user pick any app that handles plain-text ACTION_SEND.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView lvButtonContinue = (ImageView) findViewById(R.id.continuar);
        lvButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the countdown is running does nothing.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the replacement timer's ticks and finish take effect.
                isCanceled = false;

                long duracion = timeRemaining;

                // The old timer is cancelled first so that two timers never update the same views
                // or both open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time left. For example, pausing at 30000 ms
                // restarts a 30000 ms countdown.
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full duration, not by the shorter
                            // restart length, so the bar continues from where it stopped. For
                            // example, 30000 / 500 = 60.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Applies the same finish rules as the first timer: no action when paused
                        // or cancelled, then the optional whistle and speech, then MainActivity7.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView lvButtonPause = (ImageView) findViewById(R.id.pausa);
        lvButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike continue, pause works at any time and speaks the pause phrase when voice
                // is enabled.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        ImageView lvButtonLeft = (ImageView) findViewById(R.id.left);
        lvButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and blocks its
                // onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name, which is read from
                    // trx_04.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, while the automatic advance uses
                // finishAffinity.
                finish();
            }
        });

        ImageView lvButtonRight = (ImageView) findViewById(R.id.right);
        lvButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow skips the rest of the countdown and opens the same next screen
                // that the timer would open.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Iniciar y parar los gifs
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start even if the countdown is paused. The timer state
        // is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    // Dar para atrás el gif se para
    @Override
    public void onBackPressed() {
        // The default back navigation is replaced by the exit dialog, which also pauses the
        // countdown.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro Salir
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from inside its constructor, so callers only need to create
         * an instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog lvDialog = new Dialog(context);

            lvDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by touching outside it, or with its close or continue buttons,
            // leaves isPaused true. The countdown then stays stopped until the screen's continue
            // button is pressed.
            lvDialog.setCancelable(true);
            lvDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lvDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = lvDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = lvDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = lvDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lvDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any tick still pending cancel the timer instead of touching
                    // views of a finishing activity.
                    isCanceled = true;

                    lvDialog.dismiss();
                    finish();
                    // After leaving, the user is sent to the Clase4Nivel3Entreno5 screen rather
                    // than to whatever lies under this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lvDialog.dismiss();
                }
            });

            lvDialog.show();
        }
    }

    /********** ADS ************/

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private void setUpBottomBanner() {
        // The banner loads once, from onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect here.
        this.mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    // Control de los eventos del AdView (importante)
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner, and the onPause override below forwards
        // pauses the same way.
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
        // Cancelling here stops any ticks still pending from touching the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Destroying the banner releases it when the activity goes away.
            mBottomBanner.destroy();
        }
    }
}
