/*
 * Runs a 30-second countdown screen between MainActivity4 and MainActivity5. It shows an exercise
 * GIF from the assets and updates a timer text and a progress bar every 100 ms. At the end it can
 * whistle and speak the exercise name, then clears the task and opens MainActivity5. The buttons
 * share isPaused, isCanceled and timeRemaining with the timer: pausing or leaving sets a flag that
 * makes the timer cancel itself on its next tick, and continue replaces it with a new timer built
 * from timeRemaining. The screen also manages a bottom banner and an interstitial ad, which is
 * shown when the user leaves through the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    //ADS
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as the test device in both ad requests this activity builds, for the banner and
     * for the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    /**
     * True after any pausing action, and cleared only by the continue button. While it is set,
     * each tick cancels the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the next, previous and exit paths. It blocks the timer just as isPaused does, and
     * only continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, and 0 before the first one. The continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Clases
        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog gets this activity as its context. The GIF and timer were paused
                // first and stay paused until continue is pressed.
                DialogInfoClases9Nivel2 di = new DialogInfoClases9Nivel2(Pause_5.this);
            }
        });

        // The previous button speaks ejercicio0Name. The next button and the end of the countdown
        // speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.trx_01);

        //Ejercicio
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // The asset file name is used both to load the GIF here and as the "gif" extra for the
        // detail screen.
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        //Title
        TextView ejercicioTitle = findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into a byte array, which is the form GifImageView accepts. An
            // unreadable asset leaves the view without a GIF.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
            //ejercicioGif no encontrado
        }

        //Menu
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours while keeping its shape, so ejer5 is drawn in solid
        // red.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicios = findViewById(R.id.image);
        ejercicios.setImageResource(R.drawable.clases_b_09);

        //AboutExercises

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // The final copies above are what this anonymous listener reads when it builds the intent.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens DetailActivityClases with the title, description, GIF name and video value
                // as string extras. On return the countdown stays paused because isPaused is still
                // true.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        //InvisibleNumbers
        ImageView ejer9 = findViewById(R.id.ejer9);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);
        // Seven icons, ejer9 to ejer15, are removed from the layout entirely with GONE.
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // This needs mBottomBanner to be assigned first, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        //PAUSE
        TextView pauseText = findViewById(R.id.textPausa);
        pauseText.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String number = "30";
        // The fixed text "30" makes the countdown last 30 seconds.
        this.duration = Integer.parseInt(number);

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation makes the decreasing progress drain toward the other end of the
        // bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Speech must be initialised before any button or timer callback queues text.
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms, the starting length of the first timer.
        int a = this.duration * 1000;

        // Counts down 30000 ms with a tick every 100 ms. Each tick first checks the pause and
        // cancel flags, so setting either one stops this timer at its next tick.
        countDownTimer = new CountDownTimer(a, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Only whole seconds are shown. For example, 14800 ms displays 14 and 500 ms
                    // displays 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration * 10 = 300 gives the percent of time left: 30000 ms
                    // gives 100, 7500 ms gives 25, and under 300 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // This self-cancel is what halts the countdown after a pause or exit, so
                    // timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            public void onFinish() {
                // If the end is reached while paused or canceled, the screen stays where it is
                // instead of moving on.
                if (isPaused || isCanceled) return;
                // The "pito" preference controls the whistle and "voz" controls the spoken name.
                // Each counts as on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // This local shadows the field with the same value so the field can be passed
                    // to the speech queue.
                    String ejercicioName = Pause_5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                Pause_5.this.overridePendingTransition(0, 0);
                // finishAffinity clears the whole task stack, so MainActivity5 becomes the only
                // activity left. The next and previous buttons only call finish.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Close
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The exit dialog opens and the countdown pauses. Dismissing the dialog without
                // leaving keeps it paused.
                DialogCerrarRutina dr = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link to the app's store page through the system chooser
                // after pausing the countdown.
                Intent intent1 = new Intent(Intent.ACTION_SEND);
                intent1.setType("text/plain");
                intent1.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent1, "Share with"));
            }
        });

        //Nochmal
        ImageView nochmal = findViewById(R.id.continuar);
        nochmal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while the countdown runs, so repeated presses cannot stack extra timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsContinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it again.
                isCanceled = false;
                long a = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled so that only one timer updates the screen or
                    // reaches onFinish.
                    countDownTimer.cancel();
                }
                // Starts again from the saved milliseconds. For example, 7500 ms left shows 7, and
                // its first progress is 7500 / 300 = 25, still measured against the full 30
                // seconds.
                countDownTimer = new CountDownTimer(a, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_5.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        Pause_5.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // When voice is on, pausing speaks sn_pause. The GIF stops now, while the timer
                // stops on its next tick, within 100 ms.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsPause);
                }
            }
        });

        // Change Exercise
        ImageView exNext = findViewById(R.id.right);
        exNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled makes the running timer cancel on its next tick. Without it, the
                // timer could still reach onFinish and open MainActivity5 a second time after this
                // activity has left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                Pause_5.this.overridePendingTransition(0, 0);
                // Plain finish removes only this screen, whereas the end of the countdown uses
                // finishAffinity.
                finish();
            }
        });
        ImageView exPrevious = findViewById(R.id.left);
        exPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // The timer is canceled for the same reason as with the next button, so its
                // onFinish cannot also launch MainActivity5 while MainActivity4 is opening.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back to MainActivity4 announces ejercicio0Name rather than the name of
                    // the upcoming exercise.
                    String ejercicioName0 = Pause_5.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName0);
                }
                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //ADS ON SCREEN START 1
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit is set before the first load. The listener then loads a fresh interstitial
        // after each one is closed, so another is ready for the next show.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested as soon as the screen is created.
        requestNewInterstitial();
        //ADS ON SCREEN START 2
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation starts here and stops in onStop to follow visibility. The countdown
        // flags are left unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only opens the exit dialog and pauses, the same as the
        // close button.
        DialogCerrarRutina dr = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads the banner with DEVICE_ID registered as a test device, then attaches a listener
        // with empty callbacks.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed together with the activity.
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
        // Cancelling here stops a running countdown from reaching onFinish and opening
        // MainActivity5 after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //ADS ON SCREEN START 3
    private void requestNewInterstitial() {
        // Each call builds a new request with the test device and loads it into the same
        // interstitial object.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //ADS ON SCREEN END 3

    //Alert Dialog All Close
    private class DialogCerrarRutina {
        /**
         * The whole exit dialog is built and shown in this constructor, and callers discard the
         * object. As an inner class it can reach the activity's flags, finishAffinity and the
         * interstitial.
         */
        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            // Window features must be requested before setContentView, so this call comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside touch. Like the X and
            // continue buttons, this only dismisses it, so the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);
            Button cerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity removes this activity and those below it in the task before
                    // Clase9ActivityNivel_2 is started. Going back from there therefore does not
                    // return into the routine.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
                    // The interstitial loaded by requestNewInterstitial is shown after the next
                    // screen has been started.
                    mInterstitialAd.show();
                    // This stops the pause timer. Otherwise its onFinish would open MainActivity5
                    // after the user has left the routine.
                    isCanceled = true;
                }
            });

            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog, and the on-screen continue button is
                    // still needed to restart the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
