/*
 * Runs a 40-second rest countdown before the exercise handled by MainActivity4, showing that
 * exercise's title and animated GIF, then moves on automatically. onCreate starts the first
 * CountDownTimer and attaches every control. Controls that halt the countdown only set isPaused,
 * and the live timer cancels itself on its next tick, keeping the last remaining time in
 * timeRemaining. The resume button then starts a replacement timer from that value. isCanceled is
 * raised by the previous, next and exit paths so that neither timer navigates once the user has
 * left.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Test device id handed to the ad request builder when the banner is set up.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. The progress calculation also depends on it, so it must be assigned
     * before any timer is created.
     */
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Raised by every control that stops the countdown. Only the resume button lowers it and
     * creates a new timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when leaving through previous, next or the exit dialog. Both timers check it in
     * onTick and onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an unpaused tick, used as the length of the resumed timer. Zero
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is read only by the previous button. The rest describe the upcoming exercise
     * for the title, the GIF and the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView botoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        botoninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The info dialog freezes the GIF and the countdown. Only the resume button brings
                // the countdown back.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases12 dialogInfo = new DialogInfoClases12 (Pause_4.this);
            }
        });

        /*----------------------------------------------------------------------------------------------------------------------------
        | DATOS FORMULARIO ACTUAL
        ------------------------------------------------------------------------------------------------------------------------------*/

        ejercicio0Name = getResources().getString(R.string.trx_17);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into a byte array. If it cannot be opened, the exception
            // is ignored and the countdown proceeds without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Colours the fourth marker in the sequence row red to show the current position.
        ImageView iconochecked = (ImageView) findViewById(R.id.ejer4);
        iconochecked.setImageResource(R.drawable.ic_ejercicios);
        iconochecked.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_10);

        // Effectively final locals so the detail-screen listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String videoURI = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Paused before opening details, so on return the countdown waits for the resume
                // button.
                isPaused = true;
                Intent intent1 = new Intent(Pause_4.this, DetailActivityClases.class);
                intent1.putExtra("titulo", titulo);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", videoURI);
                startActivity(intent1);
            }
        });

        // Find the AdView.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Set up the AdView.
        setUpBottomBanner();

        TextView nombrePausa = findViewById(R.id.textPausa);
        nombrePausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Hard-coded 40-second rest; parseInt would throw if the string were not numeric.
        String timer2 = "40";
        duration = Integer.parseInt(timer2);

        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation makes the bar drain from the other side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the timer so the finish callback and buttons can queue speech.
        ttsManager.init(Pause_4.this);

        // 40 000 ms total with a callback every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100){

            public void onTick(long millisUntilFinished) {
                // When paused or cancelled, a tick stops its own timer without updating anything,
                // so the display and timeRemaining hold their last running values.
                if(!isPaused && !isCanceled) {
                    // Whole seconds by truncation: 25 900 ms displays 25.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 400 here, mapping 40 000 ms to 100, 10 000 ms to 25 and
                    // anything under 400 ms to 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Returns without navigating if the user paused or left before the timer ran out.
                if (isPaused || isCanceled) return;
                // Whistle and voice are both on unless the "pito" or "voz" preference has been set
                // to false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    // The name of the coming exercise is spoken as the pause ends. The resumed
                    // timer's finish speaks it too.
                    ttsManager.initQueue(mText);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                Pause_4.this.overridePendingTransition(0, 0);
                // Clears this activity and those beneath it in the task, so the next exercise
                // becomes the bottom of the back stack.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor displays the dialog itself. The countdown halts and remains
                // halted if the dialog is merely closed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sharebutton = findViewById(R.id.buttonShare);
        sharebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing first because the share chooser takes over the screen.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.continuar);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing unless paused, which keeps two timers from running at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Covers the case where the paused timer has not yet had a tick in which to cancel
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the saved remainder, while progress still divides by the
                // full duration: 30 000 ms left resumes the bar at 75.
                countDownTimer = new CountDownTimer(timeRemaining, 100){

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Mirrors the first timer's finish, including the guard for paused or
                        // abandoned states.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        Pause_4.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF and sets the flag; the countdown stops itself on its next
                // tick, about 100 ms later at most.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flags are raised before navigating so that no pending tick or finish acts
                // afterwards.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise being returned to.
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                Pause_4.this.overridePendingTransition(0, 0);
                // finish() removes only this activity, unlike the finishAffinity() used when the
                // countdown ends.
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise straight away when skipping the rest.
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible, without consulting isPaused
        // or touching the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and halts the countdown instead of closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Create ad request. Optionally add a test device ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on screen.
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
        // Banner lifecycle calls are skipped when the view reference is null.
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
        // Stops a live timer here so it cannot reach onFinish and start MainActivity4 after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creates and shows the exit dialog from its constructor; no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissable by outside tap or back. Only the leave button ends the pause; every
            // other way out leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar2 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raised first so a timer callback cannot open the next exercise after the
                    // user has chosen to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_4.this.finish();
                    // Sends the user to the workout's overview activity after ending this pause.
                    startActivity(new Intent (getApplicationContext(), Clase12Activity.class));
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
}
