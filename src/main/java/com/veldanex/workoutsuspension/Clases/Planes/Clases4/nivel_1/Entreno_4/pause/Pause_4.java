/*
 * Runs a ten-second rest countdown before the exercise named by R.string.z39, showing the whole
 * seconds left and a percentage bar. When it ends it can whistle and speak that name, then opens
 * MainActivity4. The CountDownTimer callbacks read the shared isPaused and isCanceled flags. Every
 * button that interrupts or leaves the screen sets one of them, and the running timer then cancels
 * itself on its next tick. Continue builds a fresh timer from timeRemaining, the last value a tick
 * stored. The close button and the back key both open DialogCerrarRutina, whose exit button
 * returns to Clase4Nivel1Entreno4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Ten-second "get ready" pause screen shown before the next exercise. It runs a countdown that can
 * be paused, resumed, skipped forward or back, or abandoned, and when the countdown ends it opens
 * MainActivity4 automatically.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Default preferences, read on each use. The "pito" key gates the whistle and "voz" gates
     * every spoken line, and both count as true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It sets the timer's starting milliseconds and is also
     * the divisor that turns milliseconds into a percentage.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the countdown, and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and exit buttons, so an old timer cannot finish into MainActivity4
     * after the screen has moved on. The continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;

    /**
     * Spoken when the left button returns to MainActivity3.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Banner
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Passed to addTestDevice, so ad requests from the device with this id are served as test ads.
     */
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Info icon: it freezes the animation and the countdown before the info dialog is built.
        // Nothing here resumes the countdown when that dialog closes.
        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno4 info = new DialogInfoClases4Nivel1Entreno4(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // Asset file name, read into the GIF view below and also handed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "z39.gif";
        // Sent unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory, because GifImageView takes raw bytes. If the asset
        // cannot be opened, the IOException is swallowed and the view stays empty while the rest
        // of the screen loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        Context mContext = getApplicationContext();
        // SRC_IN keeps the icon's shape but replaces its colour, marking the ejer4 circle in red.
        ejer4.setColorFilter(ContextCompat.getColor(mContext, R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        // Local copies that the click listener below captures for the intent extras.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses before opening the detail screen. Coming back does not clear isPaused, so
                // the countdown waits for the continue button.
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is fixed at 10 seconds here rather than read from sharedPref.
        String time = "10";
        duration = Integer.parseInt(time);
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it empties from the opposite end as the
        // percentage falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);



        ttsManager = new TTSManager();
        // Initialised before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // Example: 10 s × 1000 = 10000 ms total, with a tick requested every 100 ms.
        int timerRest = duration * 1000;
        countDownTimer = new CountDownTimer(timerRest, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 7500 ms shows "7", and anything under 1000 ms
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of the full pause still left. With duration 10 the divisor is
                    // 100, so 7500 ms gives 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved so that the continue button can restart from this exact point.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops onFinish from running. This means a
                    // paused or navigated-away screen never plays the whistle or opens
                    // MainActivity4.
                    cancel();
                }
            }

            public void onFinish() {
                // Also covers a pause that lands after the last tick but before finish, so nothing
                // plays and no screen opens.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                // Sets the bar to empty here, because the last tick can leave it above 0.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the next screen replaces this
                // one without a visible switch.
                overridePendingTransition(0, 0);

                // finishAffinity clears this task's activity stack, so pressing back from
                // MainActivity4 cannot return to this pause screen. The left and right buttons
                // only call finish().
                finishAffinity();
            }

        }.start();

        //close workout
        ImageView bclose = findViewById(R.id.buttonClose);
        bclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is built first and the countdown is paused straight after. The
                // dialog's own buttons never clear isPaused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND carrying the store link. The chooser lets the user pick
                // the target app, and the countdown stays paused meanwhile.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView b = findViewById(R.id.continuar);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while counting cannot start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 4300 ms, the new timer runs 4300 ms. If the pause came before
                // any tick stored a value, timeRemaining is still 0 and the new timer starts at 0
                // ms.
                long timeRestUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the old timer, in case it has not yet reached the tick that would
                    // cancel it.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRestUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration is still 10, so the percentage stays relative to the full
                            // pause: a resumed 4300 ms shows 43, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // Same finish path as the first timer: whistle and name if enabled, empty
                        // bar, open MainActivity4 and clear the task.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }

                }.start();

            }
        });

        // Pause

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only stops the animation and raises the flag. The running timer sees the flag
                // and cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set along with isPaused so that the running timer cancels itself
                // on its next tick. Without it, onFinish could still start MainActivity4 after the
                // user has moved on.
                isCanceled = true;

                // Announces the previous exercise before moving back to it.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                // Set for the same reason as on the left button, so the old countdown cannot fire
                // a second MainActivity4 launch.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Opens the same screen the countdown would open, ahead of time. It uses finish()
                // rather than finishAffinity(), so earlier activities in the task stay.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    // close-workout dialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less confirm dialog with three buttons. The close icon and
         * continue only dismiss it. Exit cancels the countdown, finishes this screen and opens
         * Clase4Nivel1Entreno4. Dismissing leaves isPaused true, so the countdown stays stopped
         * until the screen's own continue button is pressed.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the rounded look of the dialog layout show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bclose = dialog.findViewById(R.id.buttonCerrar);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            Button salir = dialog.findViewById(R.id.buttonSalir);

            bclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Raising isCanceled first means that, while this screen is finishing, a
                    // pending tick cancels the timer instead of finishing into MainActivity4.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel1Entreno4.class);
                    startActivity(intent);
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation. isPaused is left as it was, so a countdown paused before
        // leaving stays paused when the screen is shown again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit dialog instead of leaving, and pauses the countdown while it is
        // open.
        DialogCerrarRutina close = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // banner
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load banner ad
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            //AdListener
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

        // The null check only guards the ad calls. The banner is assigned in onCreate before
        // onResume runs.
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
        // Cancels whichever timer is current, so no callback runs against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
