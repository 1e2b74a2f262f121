/*
 * Shows a 45-second get-ready countdown for one exercise, with its name, GIF, detail link and
 * bottom ad banner, then opens MainActivity4 when the countdown ends. onCreate loads the exercise
 * strings and builds the GIF from an asset. It then starts a CountDownTimer whose ticks update the
 * seconds label, the progress bar and timeRemaining. The controls stop the timer only through the
 * shared flags isPaused and isCanceled: a running timer cancels itself on its next tick when
 * either flag is set, and onFinish skips navigation. The continue control builds a fresh timer
 * from timeRemaining, while the left and right controls jump to MainActivity3 or MainActivity4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * At most one countdown drives the views at a time, because countDownTimer is replaced rather than
 * reused on every resume.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Filled in onCreate from string resources. ejercicio0Name is spoken when the left control
     * goes back to MainActivity3, and ejercicioName is spoken on any move to MainActivity4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Countdown length in seconds. It is also the base of the progress divisor, since millis /
     * (duration * 10) yields a value from 100 down to 0.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by each control that interrupts the countdown (info, detail, share, close, pause, back,
     * left, right), and cleared only by the continue control.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left (left, right, or exit in the dialog), so a timer that is
     * still scheduled neither draws into the views nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick, and the start value for the resumed timer. It
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused makes the running timer cancel itself on
                // its next tick while the info dialog is open; the countdown only restarts through
                // the continue control.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(Pause_4.this);
            }
        });

        // The GIF string must name a file in the assets folder because it is opened with
        // getAssets().open. The video string is handed on unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        // ****** Información del ejercicio *************************************************************
        TextView numero = findViewById(R.id.titulo);
        numero.setText(ejercicioName);

        //Obteniendo el gifImageView por su referencia
        gifImageView = findViewById(R.id.gifImageView);
        // An unreadable asset is swallowed here, which leaves the view without frames while the
        // rest of setup still runs.
        try {
            //Leyendo la imagen desde isAsset y almacenándola en un array de bytes
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //Asignandolo al gifImageView
            gifImageView.setBytes(bytes);
            //Iniciando la animación
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Tints the ejer4 icon red with SRC_IN, which keeps the icon's alpha shape and replaces
        // its colors.
        ImageView ejercicio = findViewById(R.id.ejer4);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener capture these values. They are sent to
        // DetailActivityClases under the extra keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown the same way the info button
                // does.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        // ****** Fin de información del ejercicio ****************************************************

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Preferencias de sonido y voz
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // ---- Iniciar contador *****************************************************************
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains in the opposite direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180.0f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before the timer starts and before any control can call initQueue.
        ttsManager.init(Pause_4.this);

        long millisInFuture = duration * 1000;
        // Ticks every 100 ms. The label shows truncated whole seconds, so 44999 ms reads 44.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause or cancel takes effect at the next tick, within about 100 ms. The timer
                // cancels itself instead of drawing, which leaves timeRemaining at the last
                // running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms gives
                    // 50, and anything under 450 ms gives 0.
                    int progress = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Covers flags that changed after the last tick, so a paused or exited screen
                // neither whistles nor moves on.
                if (isPaused || isCanceled) return;

                // The whistle and the spoken exercise name each default to on when the pito or voz
                // preference is unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the plain finish used by the left and right controls, finishAffinity also
                // closes the activities below this one in the task.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Close
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses. Its close and continue buttons only dismiss
                // it, so the countdown stays stopped until the continue control is used.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView shared_btn = findViewById(R.id.buttonShare);
        shared_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharedIntent = new Intent(Intent.ACTION_SEND);
                sharedIntent.setType("text/plain");
                sharedIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharedIntent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused countdown can be resumed, so tapping while the timer runs changes
                // nothing.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled in case it has not yet reached the tick that
                    // would cancel it, so two timers never drive the same views.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time left but still divides by the full
                // duration, so the bar continues where it stopped. For example, 30000 ms left
                // resumes at 30000 / 450 = 66.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((duration) * 10));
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
                            String sn = ejercicioName;
                            ttsManager.initQueue(sn);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag and the GIF change here. The timer keeps its schedule until its
                // next tick sees isPaused and cancels it.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        // Left
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised so the existing timer cancels on its next tick, and its
                // onFinish, if reached, does nothing once this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = ejercicio0Name;
                    ttsManager.initQueue(sn);
                }
                // finish removes only this activity before MainActivity3 opens.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }
                // Skips the rest of the countdown and opens the same target the timer would,
                // without the whistle.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        // Restarts the GIF each time the screen becomes visible, whether or not the countdown is
        // paused.
        super.onStart();
        //Iniciando la animación
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Paired with onStart, so the animation does not run while the screen is hidden.
        super.onStop();
        //Deteniendo la animación
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses, just like the close
        // control.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is all a caller
     * needs. The dialog writes the outer activity's isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog like its close
            // button, which leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is raised before finishing so a scheduled timer cannot open
                    // MainActivity4 after the user has chosen Clase6Nivel1Entreno15.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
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
        // The request is built once per onCreate. Both listener callbacks are empty, so load and
        // close events change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the ad view along with the activity, matching the pause in onPause.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from drawing into views or starting MainActivity4 after
        // this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
