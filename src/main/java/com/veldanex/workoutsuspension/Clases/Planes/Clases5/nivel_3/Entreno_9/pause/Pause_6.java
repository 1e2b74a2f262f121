/*
 * Runs a 45-second countdown before the next exercise, showing that exercise's name, looping GIF
 * and a link to its details above an ad banner. onCreate loads the exercise data, wires the
 * buttons and starts a timer. Its onTick updates the seconds label and progress bar and saves
 * timeRemaining, and its onFinish whistles, speaks the name and opens MainActivity6. Buttons and
 * timer share the isPaused and isCanceled flags: either one makes the timer cancel itself on its
 * next tick and makes onFinish return early. Play replaces the timer with a new one that starts
 * from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, share, pause, previous, next and back actions, and cleared
     * only by the play button; while true, the timer stops itself and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Marks that the screen is being left (previous, next, or exit from the close dialog), so a
     * timer still pending cannot run onFinish; play resets it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a tick that ran while not paused, and is the
     * starting length for the timer that play creates; it is 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds; it sets the initial total (duration * 1000) and the progress
     * divisor (duration * 10), so both scale together if it changes.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * ejercicio0Name is spoken when going back to the previous screen; ejercicioName is the title,
     * the detail-screen title and the text spoken on finish or skip.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    // Banner bottom
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and start a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button_info_clases = this.findViewById(R.id.buttonInfoClases);
        // Opens the routine info dialog; the countdown is halted through isPaused and resumes only
        // when play is pressed.
        button_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(Pause_6.this);

            }
        });

        // These five values drive the title, the GIF asset, the detail screen extras and the
        // spoken prompts; the other Pause screens differ mainly in these.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // The shared layout has more step indicators than this routine uses; ejer11 to ejer15 are
        // removed from the layout with GONE rather than left blank.
        ejer11 = this.findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = this.findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = this.findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = this.findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = this.findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = this.findViewById(R.id.gifImageView);

        // Cargar el GIF desde los assets
        try {
            // Reads the whole asset into memory and hands the bytes to the GIF view; if the file
            // cannot be read, the exception is dropped and the screen runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] buffer = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints the ejer6 indicator red with the exercise icon to mark this position in the
        // routine's sequence of steps.
        ImageView ejer6 = this.findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies that the anonymous click listener below can capture.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String ejercicioVideo2 = ejercicioVideo;

        LinearLayout info = this.findViewById(R.id.info);
        // Tapping the exercise area pauses the countdown and opens DetailActivityClases with the
        // title, description, GIF file name and video id as extras; on return the timer stays
        // stopped until play.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", ejercicioVideo2);
                startActivity(intent);
            }
        });

        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /*todo código de la pausa*************************************************************/
        final TextView textPausa = this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal 45, so millisInFuture below is 45 * 1000 = 45000.
        duration = Integer.parseInt("45");

        //pertinente al tiempo
        progressBar = this.findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the side it fills from, so it visibly drains as
        // progress falls.
        progressBar.setRotation(180);
        textView = this.findViewById(R.id.timer);

        //pertinente a la voz
        ttsManager = new TTSManager();
        // Initialised before the timer and buttons are set up, since both of them call initQueue
        // on this manager.
        ttsManager.init(this);

        long millisInFuture = duration * 1000; //El Tiempo total de cuenta regresiva
        // First countdown, started at once; the play button later replaces it with an identical
        // one of shorter length.
        mCountDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 44950 ms left shows 44, and the label reads
                    // 0 during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales to 0 through 100 against the full duration: 45000 / 450 = 100, 22500
                    // / 450 = 50, and anything under 450 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here means a pause takes effect on the first tick after the flag
                    // is set, and the label and timeRemaining keep the last unpaused values.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish arriving after a pause or exit, which would otherwise
                // open MainActivity6 over whatever screen the user went to.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true, so sound and speech play unless the user
                // has saved false for them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); //pito final
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }

                progressBar.setProgress(0);
                //Inicia la activity siguiente
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                // The next screen starts before this one closes; overridePendingTransition(0, 0)
                // removes the switch animation, and finishAffinity also finishes activities below
                // this one in the task with the same affinity.
                startActivity(intent);
                overridePendingTransition(0, 0);
                //Cierra la activity actual
                Pause_6.this.finishAffinity();
            }
        }.start();

        /**Abre un dialogo CERRAR RUTINA******************************************************************************/
        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        // Shows the exit confirmation and halts the countdown; closing the dialog without exiting
        // leaves the screen paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* botón COMPARTIR del layout*********************************************************************************/
        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        // Pauses and opens a system chooser to share a plain-text store link; returning leaves the
        // countdown stopped.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        /* botón que reanuda la activity******************************************************************************/
        ImageView buttonPlay = this.findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while already running, so a second timer is not started over the
                // live one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Whatever the last unpaused tick saved, e.g. 20000 ms; if no tick ran before the
                // pause, this is 0.
                long preparationTime = timeRemaining;
                if (mCountDownTimer != null) {
                    // Cancels the old timer in case it has not yet stopped itself, so two timers
                    // never drive the same views.
                    mCountDownTimer.cancel();
                }
                // Same callbacks as the first timer, but shorter; progress still divides by the
                // full duration, so 20000 ms resumes the bar at 20000 / 450 = 44 and the label at
                // 20.
                mCountDownTimer = new CountDownTimer(preparationTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same finish path as the first timer: optional whistle and speech, reset
                        // bar, open MainActivity6 and finish the affinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }

                        progressBar.setProgress(0);
                        //Inicia la activity siguiente
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        //Cierra la activity actual
                        Pause_6.this.finishAffinity();
                    }
                }.start();
            }
        });

        /* botón pausa del layout********************************************************************************/
        ImageView buttonPausa = this.findViewById(R.id.pausa);
        // Only sets the flag and announces the pause; the timer cancels itself on its next tick
        // and play later resumes from timeRemaining.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        /** botón anterior del layout**********************************************************************/
        ImageView navigateBefore = this.findViewById(R.id.left);
        navigateBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing too makes the next tick cancel the timer; the flags are set before the
                // speech and navigation so no tick can act between them.
                isPaused = true;
                // Marking the timer cancelled stops it on its next tick. Without this, onFinish
                // could still fire later and open MainActivity6 a second time over MainActivity5.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                // Goes back to MainActivity5 and closes only this activity with finish(), unlike
                // onFinish which uses finishAffinity.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);

                //Finalizar la activity actual sin animación
                overridePendingTransition(0, 0);

                Pause_6.this.finish();
            }
        });

        /** botón skip_next del layout***********************************************************************/
        ImageView navigateNext = this.findViewById(R.id.right);
        navigateNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping reaches the same screen as a normal finish but without the whistle, and
                // with no wait for the countdown.
                isPaused = true;
                // Stops the countdown so its onFinish does not start MainActivity6 again after
                // this jump to it.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);

                //Finalizar la activity actual sin animación
                overridePendingTransition(0, 0);

                Pause_6.this.finish();
            }
        });
    }

    //al mostrarse la activity inicia los gifs
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever isPaused says; the
        // countdown is not restarted here.
        gifImageView.startAnimation();
    }

    //los detiene al no mostrarse la activity
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden, e.g. under the detail screen or the share chooser.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: back never closes this screen directly, it asks
        // through the exit dialog and pauses.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wrapper whose constructor builds, wires and shows the exit dialog in one call; instances are
     * not kept, so each close or back press shows a new dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon, leaving the
            // screen paused.
            dialog.setCancelable(true);
            // Transparent window background so only the shape drawn by the dialog layout is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                public void onClick(View view) {
                    // Flags the exit so a timer still pending cannot run onFinish and open
                    // MainActivity6 after the user has left.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes this screen and starts the routine's overview screen,
                    // Clase5Nivel3Entreno9, in its place.
                    Pause_6.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
                }
            });

            // Only dismisses; resuming the countdown still needs the play button because isPaused
            // stays true.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds one ad request with the test device registered, loads it into the bottom banner and
     * attaches a listener with empty callbacks.
     */
    private void setUpBottomBanner() {
        //creamos los adRequest de los bloques
        //para el test definir un dispositivo como tal
        AdRequest adRequestBottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        //cargamos los anuncios
        mBottomBanner.loadAd(adRequestBottomBanner);

        //*----declaramos un AdListener para el banner de abajo------------------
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
            // Forwards the activity lifecycle to the banner; the null check covers a call before
            // onCreate has found the view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in front; the countdown is not affected
            // by this.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so it is not left running after the activity is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
