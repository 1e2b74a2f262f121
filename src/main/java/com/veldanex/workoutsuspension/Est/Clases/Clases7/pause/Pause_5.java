/*
 * Same countdown screen as Pause_4, but it titles and animates est_30, highlights ejer5, and opens
 * MainActivity5 when its 30 seconds run out. A timer ticking every 100 ms updates the label, the
 * progress bar and timeRemaining. Every button shares the isPaused and isCanceled flags with the
 * timer: pause, info, share, close and Back set isPaused, continuar rebuilds the timer from
 * timeRemaining, and the arrows and the exit dialog set isCanceled so that no late finish can
 * navigate. Lifecycle callbacks start and stop the GIF and forward pause, resume and destroy to
 * the banner.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases7.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Fields are shared between onCreate's anonymous listeners, both timers and the inner dialog,
 * which is why the flags are instance fields rather than locals.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * Added as a test device when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Seconds in the countdown; also the base of the progress divisor duration * 10.
     */
    private int duration;
    /**
     * True after pause, info, share, close or Back, and cleared by continuar. While it is set,
     * ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and the dialog's Salir button when leaving, and cleared again by
     * continuar.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds; continuar resumes from it.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken when returning to MainActivity4. ejercicioName is the title and is
     * spoken on moving to MainActivity5.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The previous exercise's name is read from est_04, the same resource that Pause_4 uses as
        // its title.
        ejercicio0Name = getResources().getString(R.string.est_04);
        ejercicioName = getResources().getString(R.string.est_30);
        ejercicioDesc = getResources().getString(R.string.Desc_est_30);
        ejercicioGif = "est_30.gif";
        ejercicioVideo = "O9AK6EPr034";

        // Hides slots ejer8 to ejer15 of the shared layout.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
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


        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        // Load Gif image
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the full asset into a byte array for GifImageView. An IOException is
            // swallowed, so a missing asset leaves the GIF unset while onCreate continues.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Highlights slot ejer5 with ic_ejercicios tinted colorRojo using SRC_IN, which keeps the
        // icon's shape and replaces its colors.
        ImageView imageView5 = (ImageView) findViewById(R.id.ejer5);
        imageView5.setImageResource(R.drawable.ic_ejercicios);
        imageView5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_07);

        // Final copies for the info listener to put into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen. Returning does not resume the
                // countdown, although onStart restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Inicia Publicidad inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 30 seconds, so the first timer runs 30000 ms with 100 ms ticks.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the direction in which the bar drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer because onFinish and the buttons speak through it.
        ttsManager.init(this);

        // Countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millis) {
                // The buttons never stop the timer themselves. Each tick checks the flags and
                // cancels once either one is set, leaving timeRemaining at the last unpaused
                // value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 14800 ms shows "14".
                    textView.setText(String.valueOf(millis / 1000));
                    // The divisor is 30 * 10 = 300, so 30000 ms gives 100, 9000 ms gives 30 and
                    // 299 ms gives 0.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                } else
                    cancel();
            }

            public void onFinish() {
                // Ignores a finish that arrives after pause or exit, so nothing plays and no
                // screen opens.
                if (isPaused || isCanceled) return;
                // Both preference flags default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
// Play sound on finish
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // The pause screen always leads to MainActivity5 when it ends. finishAffinity
                // removes this task's activities below it, so Back cannot return to the pause or
                // earlier screens.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // The zero transitions make the change to MainActivity5 look instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog without Salir leaves the
                // countdown paused.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses while the share chooser is open; the user resumes with continuar.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a paused countdown can be resumed.
                if (!isPaused) return;
                // Speaks sn_weiter if voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemaining2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // timeRemaining2 is only a local copy. The new timer's ticks keep updating the
                // field, so a later pause resumes from the newest value. This body duplicates the
                // first timer's, so edits must be made in both.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long millis2) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis2 / 1000));
                            // Divides by the full duration, so resuming with 6000 ms left puts the
                            // bar at 20.
                            int progress2 = (int) (millis2 / (duration * 10));
                            progressBar.setProgress(progress2);
                            timeRemaining = millis2;
                        } else
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sets only the flag; the timer cancels itself on its next tick. Repeated taps
                // just repeat the spoken sn_pause.
                isPaused = true;

                // Announce the pause
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnPrevious = (ImageView) findViewById(R.id.left);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels and a pending finish is ignored.
                // finish() closes only this screen.
                isPaused = true;
                isCanceled = true;
                // Announce the previous exercise
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Going back leads to MainActivity4, and ejercicio0Name is the name announced for
                // it. Going forward leads to MainActivity5, the same screen the timer opens when
                // it ends.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnForward = (ImageView) findViewById(R.id.right);
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining countdown and opens MainActivity5 with the same spoken name
                // as onFinish, but without the whistle. finish() leaves the lower screens in
                // place.
                isPaused = true;
                isCanceled = true;
                // Announce the next exercise
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the GIF animates again even if the countdown
        // is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    /**
     * Non-static inner class, so its listeners can change isCanceled and finish the activity. The
     * constructor builds and shows the dialog, and callers discard the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside touch dismisses it like the X, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // The transparent background shows only the dialog layout's own drawing.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the countdown stays paused.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This cancels the countdown before leaving, so onFinish cannot open the next
                    // exercise after this screen has closed. The dialog is dismissed before this
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishing first and then starting Clase7Activity still works, because finish
                    // only schedules this activity to close.
                    Pause_5.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase7Activity.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the X: it closes the dialog, and the countdown stays paused until
                    // continuar.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        // super is not called, so Back opens the exit dialog and pauses instead of closing the
        // screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Builds the request with DEVICE_ID as a test device and loads it into the banner found in
        // onCreate.
        AdRequest bottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBanner);

        // Both listener callbacks are empty, so ad events trigger nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards lifecycle calls on the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner activity while the screen is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no tick or finish touches views or opens a screen after
        // destruction, then destroys the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
