/*
 * Shows a 40-second countdown before the next exercise in a routine, along with that exercise's
 * title, looping animation, banner ad and a bar that drains with the remaining time. When the
 * countdown ends without being paused or cancelled, it may play a whistle and speak the exercise
 * name, depending on the preferences, and then opens MainActivity5 as the new root. The countdown
 * and the buttons all work through two shared flags and timeRemaining. Pausing only sets isPaused,
 * and the next tick cancels the timer. Continuing builds a fresh timer from the last remaining
 * time that was recorded. The arrow buttons and the exit dialog set the flags so that a late tick
 * or finish cannot also navigate.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds every exercise field as a literal inside onCreate, so a copy for another exercise changes
 * those literals and the target activities for the arrows and the finish step.
 */
public class Pause_5 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicio0Name, ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used as the divisor scale when the remaining milliseconds
     * are turned into bar progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that leaves or covers the screen. A running timer sees it on its next tick
     * and cancels itself, and onFinish does nothing while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for good, through the arrows or the dialog's exit. Unlike isPaused, it
     * is reset only by the continue button.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time, in milliseconds, stored by an unpaused tick. The continue button
     * restarts from this value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on every continue press and cancelled in onDestroy, so this field must always point
     * to the timer that is currently live.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mantener siempre en modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before any findViewById call below, otherwise those lookups
        // return null.
        setContentView(R.layout.activity_clase_ejercicio);


        // Nombres de los ejercicios para TTS y TITULOS -------------------
        ejercicio0Name = getResources().getString(R.string.z08);
        // ejercicio0Name is spoken only by the left arrow, which returns to MainActivity4.
        // ejercicioName is the one shown in the title and spoken on finish and by the right arrow.
        ejercicioName = getResources().getString(R.string.z09);
        ejercicioDesc = getResources().getString(R.string.Desc_z09);

        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif = "z09.gif";
        ejercicioVideo = "L-LGD9r77wg";

        // -----------------------------------------------------------------------------------
        // Carga Texto titulo ejercicio
        // -----------------------------------------------------------------------------------
        TextView titulotext = findViewById(R.id.titulo);
        titulotext.setText(ejercicioName);
        // Final copies are needed because the anonymous click listener below captures these
        // values.
        final String title = ejercicioName;

        // -----------------------------------------------------------------------------------
        // Carga gif ejercicio
        // -----------------------------------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            //Estas lineas leen el gif de la carpeta assets y lo muestran
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // -----------------------------------------------------------------------------------
        // Icono ejercicio
        // -----------------------------------------------------------------------------------
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // -----------------------------------------------------------------------------------
        // Carga Imagen a ver
        // -----------------------------------------------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // -----------------------------------------------------------------------------------
        // Carga activity ejercicio
        // -----------------------------------------------------------------------------------
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, so the timer stops on its next tick. It
        // stays stopped after returning until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // -----------------------------------------------------------------------------------
        // Funciones anuncios
        // -----------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner is declared further down, and it must be assigned here before
        // setUpBottomBanner uses it.
        setUpBottomBanner();


        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives millisInput = 40 * 1000 = 40000 ms for the first timer.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill from the opposite side, so the falling
        // progress value drains it in that direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is created here, once per activity, and every spoken cue below reuses it
        // through initQueue.
        ttsManager.init(Pause_5.this);
        long millisInput = duration * 1000;

        // -----------------------------------------------------------------------------------
        // Boton info
        // -----------------------------------------------------------------------------------
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Showing the info dialog also pauses the countdown. Closing that dialog does not resume
        // it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesM3NoEquip dialogo = new DialogInfoClasesM3NoEquip(Pause_5.this);
            }
        });

        // Ticks every 100 ms. The first timer and the one built by the continue button have the
        // same tick and finish logic.
        countDownTimer = new CountDownTimer(millisInput, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining milliseconds onto 0 to 100. The divisor is 40 * 10 = 400,
                    // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled timer stops itself on the next tick without updating
                    // timeRemaining, so the stored value keeps the last time that was really
                    // shown.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or exit, which would
                // otherwise start the next exercise on top of the screen that is already showing.
                if (isPaused || isCanceled) return;
                // Both the whistle and the voice preferences default to on when they have never
                // been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = ejercicioName;
                    ttsManager.initQueue(nameEjercicio);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and those below it in the task, so going
                // back from MainActivity5 does not return to this pause or to earlier screens.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // -----------------------------------------------------------------------------------
        // Boton cerrar rutina
        // -----------------------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses the countdown behind the close dialog. Choosing to stay only dismisses the
        // dialog, and the timer stays paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // -----------------------------------------------------------------------------------
        // Boton share rutina
        // -----------------------------------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown as well, so a countdown that finishes cannot move on while
        // the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // -----------------------------------------------------------------------------------
        // Boton continuar
        // -----------------------------------------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken cue is queued before the timer restarts, so it plays while the
                // countdown resumes.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Clearing both flags is needed: a timer that still has either flag set would
                // cancel itself on its first tick.
                isPaused = false;
                isCanceled = false;
                // Continuar desde el tiempo restante
                long millisRemaining = timeRemaining;
                // Each press of "continuar" starts a new timer from timeRemaining. Any timer
                // already running is cancelled first, so only one reaches onFinish.
                if (countDownTimer != null) {
                    // Cancelling before replacing means that a press while the timer is still
                    // running restarts it from the last stored time instead of running two timers.
                    countDownTimer.cancel();
                }
                // For example, a pause at 23400 ms remaining makes the new timer count 23400 ms.
                // Its bar still uses duration * 10 = 400, so it resumes at progress 58 rather than
                // at 100.
                countDownTimer = new CountDownTimer(millisRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Mirrors the first timer's finish: the same guard, the same optional cues
                        // and the same hand-off to MainActivity5.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nameEjercicio = ejercicioName;
                            ttsManager.initQueue(nameEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the flag and lets the next tick cancel the timer, so the display freezes at
                // the last value it showed.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before navigating stops any tick or finish that arrives later
                // from speaking or opening MainActivity5 as well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nameEjercicio);
                }
                // Goes back to MainActivity4 and speaks the earlier exercise name. finish is used
                // here rather than finishAffinity, so activities below this one stay in the task.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown by going straight to MainActivity5. This path
                // uses finish, while a natural finish uses finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = ejercicioName;
                    ttsManager.initQueue(nameEjercicio);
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
        // Comienza a mostrar cada fotograma de la animación del GifImageView
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detiene la animación del GifImageView cuando la aplicación está en segundo plano
        gifImageView.stopAnimation();
    }
    // Cuando presiona el botón Atrás -----------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back does not leave right away. It asks through the close dialog and pauses the
        // countdown in the meantime.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // ##################################################################################################
    // ----------------------------- ANUNCIOS -----------------------------------------------------------
    // ##################################################################################################
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Assigned in onCreate. The lifecycle methods below check it for null before use.
     */
    private AdView mBottomBanner;


    /**
     * Builds the request with the test device id and then loads the banner. Both listener
     * callbacks are empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // -----------------------------
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }


    /* Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Lets the banner resume its ad work while the screen is in the foreground, in step
            // with the pause in onPause.
            mBottomBanner.resume();
        }
    }

    /* Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /* Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the live timer so that it cannot tick or finish against an activity that is
        // already gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ##################################################################################################
    // ----------------------------- Cuadro de dialogo -------------------------------------------------
    // ##################################################################################################
    private class DialogCerrarRutina {
        /**
         * The constructor itself builds and shows the dialog, so callers only need to write new
         * DialogCerrarRutina(...) and do not keep the instance.
         */
        private DialogCerrarRutina(Context context) {
            // Crear una instancia del cuadro de diálogo con el layout personalizado
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means back or an outside tap dismisses the dialog just like the
            // close icon, leaving the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtener referencias a los elementos del cuadro de diálogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // Asignar eventos de clic a los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el cuadro de diálogo
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Setting isCanceled makes any pending tick cancel the timer and makes
                    // onFinish return, so the routine cannot move on to the next exercise after
                    // exiting.
                    isCanceled = true; //Finaliza el Countdown

                    dialog.dismiss();
                    // Finishes this screen and opens the Clase1ActivityMusculo1 list. The
                    // startActivity call still works after finish because finishing only takes
                    // effect once the click handler returns.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));


                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el cuadro de diálogo
                    dialog.dismiss();



                }
            });
            // Mostrar el cuadro de diálogo en la actividad
            dialog.show();

        }


    }
}
