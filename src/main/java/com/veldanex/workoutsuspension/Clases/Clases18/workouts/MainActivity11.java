/*
 * Runs a 50-second exercise countdown with a looping GIF. When it ends, it optionally whistles,
 * optionally speaks the pause string followed by the next exercise's name, and opens Pause_12. It
 * uses the same pause scheme as the pause screens: buttons only set isPaused or isCanceled, the
 * running timer cancels itself on its next tick, and timeRemaining lets the continue button start
 * a new timer where the old one stopped. Both timers' natural finish goes through
 * onCountdownFinish toward Pause_12, while the left button returns to Pause_11. The close button
 * and back open an exit dialog that can return to Clase18Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Seconds, fixed at 50 in onCreate. Each tick divides by duration * 10 to get the progress
     * value.
     */
    private int duration;
    /**
     * Milliseconds seen by the last tick that ran while not paused or cancelled, and the restart
     * point for the continue button. It stays 0 until that first tick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Passed to addTestDevice when the banner's request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * ejercicioNext is the name spoken when moving forward to Pause_12. ejercicioName is spoken
     * when going back to Pause_11.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";

        ejercicioNext = getResources().getString(R.string.z03);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_18);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // An IOException from opening or reading the asset is swallowed, and the screen carries on
        // without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the info listener below can put them into the detail intent.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio10 = findViewById(R.id.ejer11);
        ejercicio10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the details pauses the countdown, and coming back does not resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentMain = new Intent(MainActivity11.this, DetailActivityClases.class);
                intentMain.putExtra("titulo", titulo2);
                intentMain.putExtra("desc", desc);
                intentMain.putExtra("gif", gif);
                intentMain.putExtra("video", video);
                startActivity(intentMain);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, so the first timer below gets 1000 × 50 = 50000 ms.
        duration = Integer.parseInt("50");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog pauses the countdown until continue is tapped.
                isPaused = true;
                new DialogInfoClases18NoEquip(MainActivity11.this);
            }
        });

        // Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play2 = findViewById(R.id.continuar);
        play2.setOnClickListener(new View.OnClickListener() {
            // Every tap starts a new timer. An earlier timer still running is cancelled first, so
            // only one timer writes timeRemaining and can call onCountdownFinish.
            public void onClick(View view) {
                // Ignored while the countdown runs, so the running timer is never replaced
                // mid-count.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el temporizador con el tiempo restante
                long tiempoRestante = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 31200 ms left, the new timer starts from 31200. A tick near
                // that value shows 31 and progress 31200 / 500 = 62.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el temporizador si la actividad está en pausa o fue cancelada
                        }
                    }

                    public void onFinish() {
                        // Checked again because pause or leave may be tapped between the last tick
                        // and the finish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Coutdown voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Does not check isPaused, so a second tap repeats the spoken pause and changes
                // nothing else.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick and its
                // onFinish cannot also open Pause_12.
                isPaused = true;
                isCanceled = true;

                // Ejercicio Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    ttsManager.initQueue(sn_pause + texto);
                }

                // Going back leads to the pause screen for this exercise. Forward (right button
                // and the natural finish) leads to Pause_12 and announces the next exercise
                // instead.
                Intent intentMain = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intentMain);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Ejercicio Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    ttsManager.initQueue(sn_pause + texto);
                }

                // Unlike onCountdownFinish, this path plays no whistle and does not reset the
                // progress bar.
                Intent intentMain = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intentMain);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView folderClose = findViewById(R.id.buttonClose);
        folderClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The exit dialog is shown while the countdown is paused. Only its Salir button
                // leaves the screen.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown. Returning from the chooser leaves it paused.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // These views and the speech manager are assigned after the listeners above. That works
        // because no click handler runs before onCreate returns, and the timer below is only
        // created after them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 × 1000 = 50000 ms as an int, which widens to long for the timer.
        int tiempo = 1000 * duration;

        // Iniciar el temporizador
        countDownTimer = new CountDownTimer(tiempo, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 20000 ms left gives 20000 / 500 = 40, and the full 50000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si la actividad está en pausa o fue cancelada
                }
            }

            public void onFinish() {
                // A timer that ends while paused or after leaving must not whistle or navigate.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit dialog from its constructor, so callers only create it with new.
     * Its Salir button reaches the activity's isCanceled, startActivity and finish through the
     * enclosing instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses the dialog like the close and
            // continue buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            // Stops the timer on its next tick before going back to the class
                            // screen. The dialog is then dismissed and this activity finishes.
                            isCanceled = true;
                            startActivity(new Intent(getApplicationContext(), Clase18Activity.class));
                            dialog.dismiss();
                            finish();
                        }
                    });

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Shared by both timers' onFinish. It clears the bar, whistles if "pito" is on, speaks the
     * pause string plus the next exercise's name if "voz" is on, and then replaces this screen
     * with Pause_12 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn_pause = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(sn_pause + texto);
        }

        Intent intentMain = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intentMain);
        overridePendingTransition(0, 0);
        // finish removes only this activity, so any activities below it stay in the task.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks through the exit dialog.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads one banner request with the test device set. The listener's callbacks are empty.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a layout without the banner view. The same guard is used in
        // onResume and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a timer still counting from reaching onCountdownFinish and opening
        // Pause_12 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
