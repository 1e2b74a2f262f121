/*
 * Runs a 50-second rest countdown that shows the exercise announced when MainActivity8 opens, with
 * its title, looping GIF and a link to its detail screen, while a custom CountDownTimer updates a
 * seconds label and a reversed progress bar every 100 ms. The controls communicate through the
 * shared flags isPaused and isCanceled and through timeRemaining. Any pausing action only sets a
 * flag, and the running timer cancels itself on its next tick. The continue button then builds a
 * new timer from the last recorded remaining time. When a timer finishes unpaused, it can whistle
 * and speak the exercise name before replacing this screen with MainActivity8, and the skip
 * buttons jump to MainActivity7 or MainActivity8 directly.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 9 of this level. It counts down 50 seconds, then opens
 * MainActivity8. The user can pause, resume, skip forward or back, or leave the routine.
 */
public class Pause_8 extends AppCompatActivity {
    /**
     * Default preferences. The boolean keys "pito" and "voz" both default to true and decide
     * whether the whistle and the spoken prompts play.
     */
    private  SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private  ProgressBar progressBar;
    private  TextView textView;
    /**
     * Rest length in seconds. It sets the first timer's length and is also the base of the
     * progress divisor on every tick, including ticks of resumed timers.
     */
    private int duration;
    /**
     * Created in onCreate before the first timer starts, so the tick, finish and button handlers
     * can queue speech on it.
     */
    private TTSManager ttsManager =null;
    /**
     * Set by every control that interrupts the rest. The running timer reads it on each tick and
     * cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through a skip button or the exit dialog. Like isPaused, it makes a pending
     * tick cancel the timer and makes onFinish return without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which the continue button uses as the new
     * timer's length. Example: paused with 31,400 ms left, the resumed timer runs for 31,400 ms.
     */
    private long timeRemaining =0;

    /**
     * ejercicio0Name is spoken when going back to MainActivity7. ejercicioName is the title and is
     * spoken when moving on to MainActivity8. The other three feed the detail screen and the GIF
     * view.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo =  findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the rest, and the countdown stays stopped after
                // the dialog closes until the continue button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called; the reference is not kept.
                DialogInfoClases7Nivel3 dialogInfo = new DialogInfoClases7Nivel3(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        // Asset file name. It is read into the GIF view below and also passed to the detail screen
        // as the "gif" extra.
        ejercicioGif = "z93.gif";
        // Video identifier, handed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "Q2eWSg5oHZw";

        TextView titulo_ejercicio = findViewById(R.id.titulo);
        titulo_ejercicio.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // Reads the whole GIF asset into memory and starts it. If the asset cannot be opened or
        // read, the screen carries on without animation.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tinting replaces the icon's own colours with the red colour, which marks this
        // position in the routine's row of indicators.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ivImage = findViewById(R.id.image);
        ivImage.setImageResource(R.drawable.clases_07);

        // Effectively final copies, captured by the info click listener below to fill the detail
        // screen extras.
        final String titulo = ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown in the same way the info dialog
                // does.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // The banner must be looked up before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50,000 ms, computed as an int and widened to long. Ticks arrive every 100
        // ms.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets a flag, so the check happens here. The first tick
                // after a flag is set cancels this timer and leaves timeRemaining at the last
                // shown value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 49,950 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress on a 0 to 100 scale, computed as millis / (50 * 10). Example:
                    // 50,000 / 500 = 100 at the start, 25,000 / 500 = 50 halfway, and 400 / 500 =
                    // 0 in the last half second.
                    int porcentaje = (int) (millisUntilFinished / (duration * 10));
                    //Setting the current progress
                    progressBar.setProgress(porcentaje);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador cuando se pulsa "Cerrar" o cuando se pulsa el botón "Pausa"
                    this.cancel();
                }

            }

            public void onFinish() {
                // A finish can still arrive after a pause or skip has set a flag. In that case it
                // must not whistle or navigate.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise about to start on the next screen.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent;
                intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, and not just this screen.
                finishAffinity();
            }
        }.start();

        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog pauses the rest. Its close and Continue buttons only dismiss it,
                // so the user resumes with the continue button.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser. The
                // countdown stays paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a second timer is never built
                // alongside the active one.
                if (!isPaused) return;
                //Voz
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's first tick does not cancel it straight
                // away.
                isCanceled = false;

                // Reiniciar el temporizador con el tiempo restante
                long millisInFuture = timeRemaining;
                // The paused timer has normally cancelled itself already. Cancelling it again
                // stops it from firing alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but runs only for
                // timeRemaining. The progress divisor still uses the full duration, so the bar
                // resumes at the level where it stopped. Example: 20,000 ms left gives 20,000 /
                // 500 = 40.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int porcentaje = (int) (millisUntilFinished / (duration * 10));
                            //Setting the current progress
                            progressBar.setProgress(porcentaje);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Cancelar el temporizador cuando se pulsa "Cerrar" o cuando se pulsa el botón "Pausa"
                            this.cancel();
                        }

                    }

                    public void onFinish() {
                        // Same guard as the first timer's onFinish.
                        if (isPaused || isCanceled) return;
                        //Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent;
                        intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer stops itself on its next tick, and
                // timeRemaining keeps the last shown value for resuming.
                isPaused = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are set before leaving so the running timer cancels on its next tick.
                // Without them it could still reach onFinish and open MainActivity8 again.
                isPaused = true;
                isCanceled = true;
                // Speaks the name of the previous exercise before returning to its screen.
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent;
                intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish() rather than finishAffinity(), so only this screen is closed.
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the still-running timer cancels on its next tick instead
                // of opening MainActivity8 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent;
                intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example on return from
        // the detail or share screens. It does not change isPaused, so the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the rest.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro de diálogo Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from the constructor, so callers need not keep the instance.
         * With setCancelable(true), back or a touch outside also dismisses it and leaves the
         * countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancelar el temporizador cuando se pulsa "Cerrar"
                    isCanceled = true;
                    //Cerrar Activity actual
                    dialog.dismiss();
                    // finish() only schedules the close, so the level screen on the next line
                    // still starts. isCanceled, set above, stops any late tick or finish from
                    // navigating.
                    Pause_8.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });

            btnContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Banner de anuncios
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Found in onCreate. The lifecycle methods below check it for null before forwarding to it.
     */
    private AdView mBottomBanner;

    /**
     * Builds a request that registers DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Request for banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build(); // Create an ad request

        // Start loading the ad
        mBottomBanner.loadAd(adRequest);

        // Set ad listener
        mBottomBanner.setAdListener(new AdListener() {
            // Code to be executed when the ad finishes loading
            @Override
            public void onAdLoaded() {

            }

            // Code to be executed when the ad closes and returns to your app
            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Keeps the banner's ad work in step with the activity: it is resumed here, paused in
            // onPause and destroyed in onDestroy.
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
        // Cancels whichever timer is current so no tick or finish runs against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
