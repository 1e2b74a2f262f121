/*
 * Counts down a fixed 40-second rest for one exercise, showing its title, a looping GIF, a
 * draining progress bar and the seconds left, then starts MainActivity7 when the time runs out.
 * The countdown is coordinated through three fields: isPaused, isCanceled and timeRemaining.
 * Pausing controls only raise isPaused, and the running timer's next tick cancels itself. Controls
 * that leave the screen also raise isCanceled so a late onFinish cannot navigate. The continue
 * button builds a fresh timer from timeRemaining. Whistle and spoken cues follow the "pito" and
 * "voz" preferences, both on unless set to false.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All views, listeners and the first timer are set up in onCreate, so the lifecycle methods below
 * assume it has already run.
 */
public class Pause_7 extends AppCompatActivity {

    // INITIALIZING VARIABLES
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // ADS
    private AdView mBottomBanner;

    // BACKEND
    private int duration;
    /**
     * Initialised in onCreate before the timer starts, since onFinish and several buttons queue
     * speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Only the boolean keys "pito" and "voz" are read from it, each treated as true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Raised by every control that halts the countdown; a running timer sees it on its next tick,
     * within 100 ms, and cancels itself. Only the continue button lowers it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is left by previous, next or the exit dialog, so neither a tick nor
     * onFinish of any timer acts after that.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from here, so a
     * resumed countdown may repeat up to one 100 ms tick.
     */
    private long timeRemaining = 0;

    // - Gif
    private GifImageView gifImageView;

    // ID
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Spoken only by the previous button on the way back to MainActivity6, while ejercicioName is
     * spoken when moving forward.
     */
    String ejercicio0Name;
    /**
     * Asset file name, read as raw bytes for the GIF view and also handed to the detail screen as
     * the "gif" extra.
     */
    String ejercicioGif;

    //
    // LIFECYCLES FUNCTIONS
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Activity
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // INFO DIALOG
        ImageView infoDialog = findViewById(R.id.buttonInfoClases);
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens; nothing
                // here resumes it, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                Pause_7.this.isPaused = true;
                new DialogInfoClases6Nivel2Entreno18(Pause_7.this);
            }
        });

        // INFO - START
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "SzlE8B9SV6U";

        // Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif Exercise
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty while the rest of the screen still works.
        try {
            // The whole asset is loaded into memory because the GIF view takes a byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Printing Icons
        ImageView icontitulo = findViewById(R.id.ejer7);
        icontitulo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red tint.
        icontitulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Printing Background Image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Open detail activity
        final String title = ejercicioName;
        // Captured as final locals so the anonymous click listener below can read them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first keeps the countdown from reaching onFinish and moving on while the
                // detail screen covers this one; on return it stays paused until continue is
                // pressed.
                gifImageView.stopAnimation();
                Pause_7.this.isPaused = true;
                Intent detail = new Intent(Pause_7.this, DetailActivityClases.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });


        // Bottom Banner_Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner's resume, pause and destroy calls are tied to onResume, onPause and onDestroy
        // below.
        setUpBottomBanner();

        // Set Texts Countdowns
        final TextView text1 = findViewById(R.id.textPausa);
        text1.setText(R.string.preparate);

        // PREFERENCES STARTUP
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // Get preferences
        // The rest length is fixed text parsed into both the duration field and the timer length;
        // preferences do not change it.
        String duration = "40";

        // INIT COUNTDOWN TIMER
        this.duration = Integer.parseInt(duration);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the filled part shrinks toward the opposite
        // end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Init Voice Engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start CountDown
        long in = Integer.parseInt(duration) * 1000;
        // 40 × 1000 gives a 40,000 ms timer ticking every 100 ms; the int product stays far below
        // overflow at this size.
        countDownTimer = new CountDownTimer(in, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag, and the next tick, within 100 ms, cancels the running
                // timer, leaving the last remaining time in timeRemaining for the continue button.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 12,950 ms left shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 is milliseconds per percent: 40 × 10 = 400, so 40,000 ms left
                    // gives 100 and 20,000 ms gives 50, a 0 to 100 scale of time remaining.
                    int totalTimeInterval = Pause_7.this.duration * 10;
                    int progress = (int) (millisUntilFinished / totalTimeInterval);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Drops a finish that arrives once the screen is paused or left, so a timer
                // running out behind a dialog or after navigation never starts MainActivity7.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Empties the bar before leaving, since the last tick can leave a small value.
                progressBar.setProgress(0);

                // Go to next exercise
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so back from MainActivity7 will not land here; previous and next
                // use plain finish instead.
                finishAffinity();
            }
        }.start();

        // BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; closing the dialog without exiting leaves the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                Pause_7.this.isPaused = true;
            }
        });

        // Share Button
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the chooser covers the screen; the countdown then waits for
                // continue.
                gifImageView.stopAnimation();
                Pause_7.this.isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // continue
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the press unless paused, so a running countdown never gets a second
                // timer beside it.
                if (!isPaused) return;

                // Voice Continue
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer exists; otherwise its first tick
                // would see them and cancel it at once.
                Pause_7.this.isPaused = false;
                Pause_7.this.isCanceled = false;

                // START COUNTDOWN AGAIN
                long in1 = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself, but cancelling again keeps
                    // only one timer writing to the bar and text.
                    countDownTimer.cancel();
                }
                // Example: paused with 23,400 ms recorded, the new timer runs 23,400 ms and the
                // bar resumes at 23,400 / 400 = 58.
                countDownTimer = new CountDownTimer(in1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int totalTimeInterval = Pause_7.this.duration * 10;
                            int progress = (int) (millisUntilFinished / totalTimeInterval);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);

                        // Go to next exercise
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // PAUSE
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other pausing controls, this one also speaks the pause cue when "voz"
                // is on.
                gifImageView.stopAnimation();
                Pause_7.this.isPaused = true;

                // - Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // PREV BUTTON
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // start MainActivity7 after this screen has gone to MainActivity6.
                Pause_7.this.isPaused = true;
                Pause_7.this.isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes only this screen, unlike the finishAffinity used when the countdown ends.
                finish();
            }
        });

        // NEXT BUTTON
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest: reaches the same MainActivity7 as the countdown's end, but
                // without the whistle and closing only this activity.
                Pause_7.this.isPaused = true;
                Pause_7.this.isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    } // FIN ON CREATE

    //
    // ON START
    //
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    //
    // ON STOP
    //
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    //
    // Override on back pressed
    //
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving and pauses just as the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        Pause_7.this.isPaused = true;
    }

    //
    // MY CLASS DEFINITION
    //
    private class DialogCerrarRutina {

        /**
         * Constructing the object builds and shows the dialog at once; callers keep no reference
         * to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left so the paused timer can never navigate, then closes
                    // it and opens Clase6Nivel2Entreno18.
                    Pause_7.this.isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown resumes solely through the screen's own
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        } // FIN CONSTRUCTOR
    } // FIN CLASE

    //
    // BOTTOM BANNER ADD
    //
    private void setUpBottomBanner() {

        AdRequest.Builder builder = new AdRequest.Builder();
        // DEVICE_ID is registered as a test device on the request.
        AdRequest request = builder.addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() {}
        });
    }

    //
    // FUNCTIONS OVERRIDE
    //
    @Override
    public void onResume() {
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
        // continue cancels each old timer before replacing countDownTimer, so the last one
        // assigned is the only one that may still be running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
