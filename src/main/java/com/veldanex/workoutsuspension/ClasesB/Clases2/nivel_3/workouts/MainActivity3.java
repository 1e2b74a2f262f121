/*
 * Runs one timed exercise of the class sequence, showing its title, a GIF read from assets and a
 * circular countdown that starts as soon as the screen is created. Controls that interrupt the
 * exercise set isPaused, and the running CountDownTimer sees that flag on its next tick and
 * cancels itself. The play button then builds a fresh timer from timeRemaining, the value written
 * by the last tick that ran. isCanceled marks that the screen is leaving, so a late onFinish does
 * nothing. The arrows and a natural finish open a pause screen and close this one, with speech and
 * a whistle governed by the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.DialogInfoClases2Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of one run in seconds, set to 55 in onCreate; it sets the first timer's length and is
     * also the base of the progress divisor, duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise and read by the running timer on each
     * tick; only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving (either arrow, or exit in the close dialog); while it or
     * isPaused is set, onFinish of any timer returns at once.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Milliseconds left as recorded by the latest tick that was not paused; the play button starts
     * its replacement timer from this value instead of the full duration.
     */
    private long timeRemaining = 0;

    /**
     * ejercicioName is shown as the title and spoken on the left arrow, ejercicioNext is spoken on
     * the right arrow and at the end, and the description, GIF and video id are only forwarded to
     * the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and start the
        // countdown over.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageInfo = findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Opening the info dialog pauses both the GIF and the
                                             // countdown; nothing in this class resumes them
                                             // afterwards except the play button.
                                             gifImageView.stopAnimation();
                                             isPaused = true;
                                             new DialogInfoClases2Nivel3(MainActivity3.this);
                                         }
                                     }
        );

        // Title and description are read from the same string resource, trx_02, while the next
        // name comes from trx_01.
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the view stays
        // without an animation; the countdown still starts below.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener for the info row can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicioText = findViewById(R.id.ejer3);
        // Puts the ic_tool_8 icon in this exercise's slot, ejer3, of the layout that both exercise
        // screens share.
        ejercicioText.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Going to the detail screen pauses the countdown; onStart later restarts only the
                // GIF, so the timer stays stopped until play is pressed.
                Intent intentRutina = new Intent(MainActivity3.this, DetailActivityClases.class);
                intentRutina.putExtra("titulo", titulo);
                intentRutina.putExtra("desc", desc);
                intentRutina.putExtra("gif", gif);
                intentRutina.putExtra("video", video);
                startActivity(intentRutina);
            }
        });

        // Slots ejer11 to ejer15 of the shared layout are not used by this exercise and are
        // hidden.
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal parses to 55 seconds; the timer length and the progress scale both derive
        // from this number.
        duration = Integer.parseInt("55");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //botón play
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so repeated presses cannot start a
                // second timer alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; if no tick has run yet, this is still 0.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcula el progreso actual y actualiza la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Remaining time maps to a 0–100 scale: with duration 55 the divisor
                            // is 550, so 55000 ms gives 100 and 27500 ms gives 50, while the text
                            // shows whole seconds, 27500 ms as 27.
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling itself here is the only way a pause stops this timer, so
                            // a pause takes effect at the next 100 ms tick at the latest.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that ends while paused or leaving does nothing, so only an
                        // uninterrupted run moves on to Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the "voz" preference is false; ttsManager is created later
                // in onCreate, but before any click can be delivered.
                if (sharedPref.getBoolean("voz", true)) {
                    String play = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(play);
                }
            }
        });

        //botón pausar
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here; the running timer stops itself on its next tick, and
                // a second press just repeats the spoken text.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String pausa_fin = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa_fin);
                }
                // Pause the countdown
                isPaused = true;
            }
        });

        //botón atrás
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the countdown
                isPaused = true;
                // Setting the cancel flag stops the running timer from reaching onFinish. Without
                // it, the timer would also open Pause_4 after this screen has moved to Pause_3.
                isCanceled = true;
                // Speaks the pausa string followed by this exercise's own name, then opens Pause_3
                // with no transition animation and finishes this screen.
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //botón siguiente
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the countdown
                isPaused = true;
                // This cancels the countdown so its onFinish does not start Pause_4 a second time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                // Same target and same spoken next-exercise name as onCountdownFinish, but without
                // the whistle or the progress reset.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //botón cerrar
        ImageView buttomClose = findViewById(R.id.buttonClose);
        buttomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog leaves the countdown paused; its close icon and continue button
                // only dismiss it, so the run resumes through play.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Sends a fixed plain-text message through the system chooser after pausing the
                // exercise.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //temporizador circular
        progressBar = findViewById(R.id.progressBar);
        // Rotated by half a turn; the progress value itself falls from 100 to 0 as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts; every speech call in the listeners and in
        // onCountdownFinish uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize countdown timer
        long millisInFuture = (long) duration * 1000;
        // The cast to long comes before the multiply: 55 × 1000 = 55000 ms, ticking every 100 ms,
        // and start() begins the countdown without waiting for play.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the text view with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity3.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation; isPaused is left unchanged, so a countdown paused before
        // leaving stays paused on return.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation; neither flag is changed here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; the close dialog decides,
        // and the countdown is paused meanwhile.
        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when the countdown completes naturally. It plays the whistle and speech only if
     * each preference is enabled, defaulting to on, then moves on to Pause_4 and closes this
     * screen.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        // Play the whistle to indicate that the countdown has finished
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }
        // Pause_4 opens with no transition animation, and finishing this screen removes it from
        // the back stack.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // Setup bottom banner ad to display on bottom of activity
    private void setUpBottomBanner() {
        // The listener's callbacks are empty, so loading or closing the ad changes nothing on this
        // screen.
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

    // How to handle Banner AdView lifecycle
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so this check only matters if the layout has no
        // such view.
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
        // countDownTimer always holds the latest timer, because play cancels the previous one and
        // replaces it, so this stops whichever countdown is current.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows its dialog entirely in the constructor; instances are made only for that
     * effect and never kept, and as an inner class it can set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            // isCanceled is set first so the paused timer can never reach onCountdownFinish and
            // open Pause_4 while the task is closed and the class list starts.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel the countdown
                    isCanceled = true;

                    // Cierra todas las actividades y vuelve a la lista de la clase
                    dialogCerrarRutina.dismiss();
                    // finishAffinity closes this activity together with those below it in the task
                    // that share its affinity, before the class list is started again.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
                }
            });
            // Continue only dismisses; since the caller set isPaused, the exercise waits for the
            // play button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }
}
