/*
 * Drives the get-ready interval before MainActivity2. onCreate loads the upcoming exercise's data,
 * wires every control and starts the countdown. Listeners and whichever timer is currently running
 * share three pieces of state: isPaused, isCanceled and timeRemaining. Continue discards the
 * stopped timer and builds a new one from timeRemaining with identical tick and finish logic. Left
 * speaks the previous exercise and opens MainActivity1. Right opens MainActivity2 at once. The
 * exit dialog returns to Clase10Activity. The countdown's own end clears the task with
 * finishAffinity.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen shown before the next exercise: a 30-second countdown with the upcoming exercise's
 * GIF and title, then a move to MainActivity2. The timers never stop themselves directly from a
 * button; every control sets isPaused or isCanceled, and the running timer cancels itself on its
 * next tick.
 */
public class Pause_2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by info, close, share, pause, back, left and right, and cleared only by continue. While
     * it is true, ticks cancel the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog, so a timer that is still counting can never navigate
     * afterwards. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue uses this as the new timer's full
     * length.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so requests from that device are marked as
     * test requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicio0Name is the previous exercise's name and is spoken only when going back.
     * ejercicioName is the upcoming exercise, shown as the title and spoken when moving forward.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif,  ejercicioVideo ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise data comes from string resources. ejercicioGif names a file in the app's
        // assets, and ejercicioVideo is only forwarded as the "video" extra.
        ejercicio0Name =     getResources().getString(R.string.est_04);
        ejercicioName =      getResources().getString(R.string.est_05);
        ejercicioDesc =      getResources().getString(R.string.Desc_est_05);
        ejercicioGif = "est_05.gif";
        ejercicioVideo = "ovXTARl9d9w";

        // declarar imageview
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // The shared layout has slots ejer8 to ejer15, and this screen hides all eight.
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        // TitleBar
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory for GifImageView. An IOException is swallowed, so
        // onCreate goes on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Icono ejercicios
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.est_clases_10);

        // Button info
        // Mandamos variables
        final String titulo = ejercicioName;
        // Final copies let the anonymous info listener capture the values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layoutinfo = (LinearLayout) findViewById(R.id.info);
        // Info stops the countdown through isPaused before opening the detail screen. After
        // returning, the user must press continue to resume.
        layoutinfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // txt
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        // Swaps the pause label to the preparate string for this get-ready screen.
        pausa.setText(R.string.preparate);

        // Timer
        sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 30 seconds.
        String segundos_text = "30";
        duration = Integer.parseInt(segundos_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The long literal makes the product a long: 30 * 1000L is 30000 ms.
        long seg = duration * 1000L;
        // The field receives the result of start() on the new timer. Continue and onDestroy cancel
        // through this field.
        countDownTimer = new CountDownTimer(seg, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 30 * 10 = 300, so 30000 ms gives 100, 15000 ms gives 50 and
                    // 3000 ms gives 10. The label beside it floors to whole seconds, so 29999 ms
                    // shows as 29.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // After a pause or cancel, a timer that runs out must not open MainActivity2.
                if (isPaused || isCanceled) return;

                // The whistle and voice preferences both default to on when never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // On a natural finish the voice says only the upcoming exercise's name, with
                    // no prefix string.
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears the whole task, so back from MainActivity2 does not return
                // to this pause or earlier screens.
                finishAffinity();
            }
        }.start();

        // close
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor shows the exit dialog, and its reference is dropped. Dismissing
                // it without exiting leaves the countdown paused until continue is pressed.
                new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through the system chooser, with the
                // countdown paused meanwhile.
                Intent txtintent = new Intent(android.content.Intent.ACTION_SEND);
                txtintent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                txtintent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(android.content.Intent.createChooser(txtintent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Continue does nothing unless paused, so a replacement timer is never started
                // alongside a running one.
                if (!isPaused) return;
                // Unlike the exercise screens, the resume cue is spoken before the animation and
                // timer restart.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with timeRemaining at 12400, the new timer runs 12400 ms in 100
                // ms steps, and its first tick shows 12 and progress 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                            String ejer = ejercicioName;

                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer, so back from MainActivity2 does not land
                        // on this pause screen.
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause only stops the GIF, speaks and sets the flag. The running timer cancels
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Cancelling stops the running timer on its next tick, so it cannot also open
                // MainActivity2 after this navigation.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, ejercicio0Name, before opening
                    // MainActivity1.
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes only this screen, so earlier activities in the task stay below
                // MainActivity1.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags stop the current timer, so its onFinish cannot open MainActivity2 a
                // second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                // Matches the countdown's end, but uses finish() instead of finishAffinity(), so
                // only this screen leaves the back stack and there is no whistle.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops animating while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, like the close button, instead of leaving
        // directly.
        new Pause_2.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation. As an inner class it can set the activity's
         * isCanceled flag and finish it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press also dismisses it, leaving isPaused true.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without this flag, the still-running countdown could reach onFinish after
                    // leaving and open MainActivity2 on top of Clase10Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() only schedules teardown, so this activity can still launch
                    // Clase10Activity right after calling it.
                    startActivity(new Intent(Pause_2.this.getApplicationContext(), Clase10Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;

        // Builds a request that marks the test device and starts loading the banner. The listener
        // callbacks below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The null check skips banner calls if the view was not found.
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
        // Cancels the timer the field holds last, so it stops ticking after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner together with the activity.
            mBottomBanner.destroy();
        }
    }

}
