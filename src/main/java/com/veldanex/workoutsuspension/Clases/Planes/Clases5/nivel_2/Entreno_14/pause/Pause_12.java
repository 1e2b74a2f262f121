/*
 * Shows a 40-second countdown screen for the exercise whose name, description, GIF and video id
 * are set in onCreate, and opens MainActivity12 when the count reaches zero. The isPaused and
 * isCanceled flags are shared by every button handler and both timers: handlers set them, and a
 * running timer that sees either flag on its next tick cancels itself, while onFinish then skips
 * the whistle, speech and navigation. The continue button resumes by building a new timer from
 * timeRemaining, the last value a running tick stored. Left and right stop the countdown and jump
 * to MainActivity11 or MainActivity12. The close button and the back key open DialogCerrarRutina,
 * whose exit button returns to Clase5Nivel2Entreno14.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    private TextView textView;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It is both the total time (times 1000 ms) and the
     * divisor that scales ticks to a 0–100 progress value.
     */
    private int duration;

    /**
     * Set by the info, close, share, pause, back, left and right handlers. Only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countdowntimer;
    /**
     * Set by left, right and the dialog's exit button, and cleared by continue. Unlike isPaused
     * alone, it marks the countdown as abandoned because the screen is being left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first such tick,
     * and continue restarts from it.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken only by the left button. The other four feed the title, the GIF
     * loader and the detail screen's extras.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pausing here stops the countdown at its next tick. The dialog object is only constructed
        // and is not kept.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                //create instance of the dialog class
                DialogInfoClases5Nivel2Entreno14 cuadro = new DialogInfoClases5Nivel2Entreno14(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z22);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        TextView titleEjercicio = findViewById(R.id.titulo);
        titleEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view. If the asset can't
            // be opened, the exception is swallowed and the view is left without an image.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejerActual = findViewById(R.id.ejer12);
        ejerActual.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo and keeps its alpha, so the ejer12
        // indicator is drawn as a solid red shape.
        ejerActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Boton Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout boton = findViewById(R.id.info);
        // Opens the detail screen with the four values as extras. Because isPaused stays true, the
        // countdown does not resume on return until continue is pressed.
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, since setUpBottomBanner uses it
        // directly.
        setUpBottomBanner();

        TextView textViewPause = findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        //Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal yields 40, so the countdown is 40 s = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half-turn rotation makes the bar fill from the opposite end, so it appears to drain
        // from that side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Every spoken cue below goes through this one manager, so it is initialised before the
        // timer or any handler can queue text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long MILISEG = duration * 1000;
        // The count ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countdowntimer = new CountDownTimer(MILISEG, 100) {

            public void onTick(long millisUntilFinished) {
                // While running, a tick shows whole seconds left, updates the bar and records the
                // remaining time. Once either flag is set, the tick stops the timer instead.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Aquí se setea el progreso
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is stored only on running ticks, so after a pause it holds the time
                    // that was left at the moment of pausing.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or cancel does nothing, so only a countdown
                // that ran out uninterrupted moves on.
                if (isPaused || isCanceled) return;
                // Both settings default to true, so the whistle and the spoken exercise name play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txtText = ejercicioName;
                    ttsManager.initQueue(txtText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, leaving MainActivity12 as the screen on top.
                finishAffinity();
            }
        };
        countdowntimer.start();

        //Dialog Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built first and the countdown pauses afterwards. The dialog's
                // continue and exit buttons only dismiss it, so the user must press continue on
                // the screen to resume.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //Compartir Rutina
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown too, then offers the app's store address as plain
                // text through a system chooser.
                isPaused=true;
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                share_intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share_intent, "Share with"));
            }
        });

        //Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause. A second press while running is ignored, so
                // two timers are never started from it.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The remaining time is copied before the old timer is cancelled, so the new timer
                // starts exactly where the paused one stopped.
                long tiempoRestante = timeRemaining;

                if (countdowntimer != null) {
                    countdowntimer.cancel();
                }
                // Each press builds a new timer; a timer that has already canceled itself is not
                // reused.
                countdowntimer = new CountDownTimer(tiempoRestante, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Aquí se setea el progreso
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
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
                            String txtText = ejercicioName;
                            ttsManager.initQueue(txtText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countdowntimer.start();

            }
        });

        //boton Pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer notices it on its next tick and cancels
                // itself, leaving timeRemaining at the paused value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtText);
                }
            }
        });

        //left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer before navigating. The spoken name is
                // ejercicio0Name, not the name of this screen's exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtText = ejercicio0Name;
                    ttsManager.initQueue(txtText);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as left, but it speaks this screen's exercise name and opens MainActivity12
                // with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtText = ejercicioName;
                    ttsManager.initQueue(txtText);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }// fin OnCreate

    /**
     * The GIF animation restarts whenever the screen becomes visible, even if the countdown is
     * still paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super.onBackPressed is not called, so the back key never leaves directly. It opens the close
     * dialog and pauses instead.
     */
    public void onBackPressed() {
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * The constructor builds and shows the dialog and wires its three buttons. Only the exit
     * button changes state in the activity.
     */
    private class DialogCerrarRutina {

        //metodo que contiene los eventos del dialog
        private DialogCerrarRutina(Context context) {

            //create dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//no header
            // Tapping outside dismisses the dialog like the close icon does, with the countdown
            // left paused.
            dialog.setCancelable(true); //Salir tocando fuera del cuadro de cuadroDialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //set componentes
            ImageView exit=dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //click listener on exit
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a pending finish callback cannot
                    // still open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno14.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //show dialog
            dialog.show();
        }
    }// Fin DialogCerrarRutina


    /**
     * The ad request is loaded and then given a listener whose callbacks are empty.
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

            public void onAdClosed() {

            }
        });
    }

    /**
     * The banner is resumed and paused along with the activity lifecycle. The null check covers
     * calls made before onCreate assigned it.
     */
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
        // The countdown is cancelled so that no further tick or finish runs against the destroyed
        // activity. After that the banner is destroyed.
        super.onDestroy();
        if (countdowntimer != null) {
            countdowntimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
