/*
 * Runs one timed exercise step: it shows a title and a looping GIF from assets, counts 20 seconds
 * down on a text readout and a rotated progress bar, then moves on to Pause_3 with an optional
 * whistle and spoken announcement. Every control that interrupts the exercise sets the shared
 * isPaused flag. The current CountDownTimer reads isPaused and isCanceled on every tick and calls
 * cancel() once either is set. Continue replaces it with a fresh timer that starts from
 * timeRemaining. Prev (to Pause_2), Next (to Pause_3) and Salir in the close dialog (to
 * Clase19Activity) set isCanceled, and every exit finishes the activity. The bottom banner ad is
 * loaded once and follows the activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Clases19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.Clases.Clases19.DialogInfoClases19NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases19.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases19.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise length in seconds, parsed from a fixed "20" in onCreate. It sets the first timer's
     * 20000 ms and the divisor duration * 10 = 200 that turns milliseconds into progress.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by Pause, info, details, share, close, back, Prev and Next, and cleared only by
     * Continue. While it is true, onTick cancels the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on the way out of the step (Prev, Next, Salir) and cleared by Continue. It keeps a
     * timer that is still finishing from calling onCountdownFinish after another exit has already
     * started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display. It stays 0 until the first such
     * tick, and Continue uses it as the length of the new timer.
     */
    private long timeRemaining = 0;


    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Establecer orientación vertical

        setContentView(R.layout.activity_clase_ejercicio);

        // Variables del ejercicio
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name that the try block below opens; it is also passed to
        // DetailActivityClases as the "gif" extra.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        // Invisibilizar NextEjercicio
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        // Hides the image views ejer9 through ejer15, which this step's layout does not use.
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

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_19);

        TextView titleTextView = (TextView) findViewById(R.id.titulo);
        String title = ejercicioName;
        titleTextView.setText(title);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be read, the exception is swallowed and setup goes on with an empty GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous info listener can capture the values held at this point in
        // onCreate.
        final String title2= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;


        //Boton Icono Material
        ImageView imageView4 = (ImageView) findViewById(R.id.ejer2);
        imageView4.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen and pauses the countdown first. Coming back does not restart the
        // countdown; only Continue does.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                // Extras are sent under the keys "titulo", "desc", "gif" and "video".
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //region Info clases

        // Obtén la instancia de SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija en segundos
        String durationSec = "20";

        // Convierte la duración a entero
        duration = Integer.parseInt(durationSec);

        //Descripción de la clase
        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the class info dialog and pauses the countdown and GIF. The countdown stays
        // stopped after the dialog closes until Continue is pressed.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases19NoEquip(MainActivity2.this);

            }
        });
        //endregion



        //region Advertising

        //Banner inicio

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it at once.
        setUpBottomBanner();

        //endregion



        //Botón Continuar
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                // Cancels whatever timer the field still holds before a new one replaces the
                // reference. Without this, two timers could update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a timer for the time left at the last recorded tick, with ticks every 100
                // ms. Example: paused at 12340 ms, it resumes with 12340 ms, showing 12 and
                // progress 61.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel only sets a flag, so this timer stops itself on its
                        // next tick (within 100 ms). timeRemaining keeps the last value shown,
                        // which is where the next resume starts.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer math against duration * 10 = 200. 20000 ms gives 100, 12340
                            // ms gives 61, and anything under 200 ms gives 0.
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
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true when unset, so announcements play unless
                // it was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la reanudación
                    String textToRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToRead);
                }
            }
        });

        // Botón Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause sets isPaused but not isCanceled, so Continue's guard lets it start a new
                // timer from timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar la pausa
                    String textToRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToRead);
                }
                isPaused = true;
            }
        });

        // Botón Prev
        ImageView buttonPrev = (ImageView) findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick and keeps its
                // onFinish from also opening Pause_3.
                isPaused = true;

                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir sonido
                    String textToRead = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Announces the pausa string followed by this step's own name before switching
                    // to Pause_2.
                    ttsManager.initQueue(textToRead + name);
                }


                // Inicia la nueva actividad
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 and 0 turns off the activity transition animation, so the switch to
                // the pause screen is immediate.
                overridePendingTransition(0, 0);

                // Cierra la actividad actual
                finish();

            }
        });

        // Button Next
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;

                // Stops the running timer on its next tick, so onCountdownFinish cannot launch a
                // second Pause_3 after this one.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir sonido
                    String textToRead = getResources().getString(R.string.pausa);
                        // The Next announcement uses ejercicioNext, where Prev uses ejercicioName.
                        String name = ejercicioNext;
                    ttsManager.initQueue(textToRead + name);
                }

                // Inicia la actividad Pause_3
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Cierra la actividad actual
                finish();

            }
        });

        //Boton cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            //Dialogo personalizado
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor. Pausing here means closing the dialog
                // with its close icon or Continuar leaves the countdown stopped.
                new MainActivity2.DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Boton compartir app
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, so it does not run on while the chooser is
                // open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });


        //region Contador Ejercicio

        // Contador decreciente
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction, so the shrinking progress value
        // drains toward the other side.
        progressBar.setRotation(180);

        //Nro de segundos
        textView = (TextView) findViewById(R.id.timer);

        // Init
        ttsManager = new TTSManager();
        // Must happen in onCreate, because every handler that announces something calls
        // ttsManager.initQueue. Clicks can only arrive after onCreate returns, so the object
        // exists by then.
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms; with 100 ms ticks the readout steps down from 19 or 20 to 0.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the timer Continue creates. Both timers read the shared
                // flags, so a button affects whichever timer the field currently holds.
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
                // Reaching the end while paused or after an exit does nothing; otherwise the step
                // advances just as if Next had been pressed.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //endregion


    }




    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, for example from the detail screen or the share
        // chooser. isPaused is not changed here, so the GIF can play while the countdown waits for
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Cuadro de dialogo cerrar
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the close dialog as a side effect of construction, which is why
         * callers create it with new and discard the reference.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside the dialog dismisses it, which has the same result as the
            // close icon.
            dialog.setCancelable(true);
            // The transparent window background lets the shape of the dialog's own layout show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonClose2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnDialog = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Dismisses only; the activity stays paused until the main Continue button is pressed.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonClose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled before leaving so a timer that is still pending cannot also
                    // start Pause_3.
                    isCanceled = true;

                    // salir
                    Intent intent = new Intent(getApplicationContext(), Clase19Activity.class);
                    // Opens Clase19Activity and then finishes this step, so Back from there does
                    // not return to this exercise.
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            // Despite its id, this button only dismisses the dialog and does not clear isPaused or
            // restart the timer.
            btnDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Llamar al método de dialogo personalizado
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-exercise path for both timers. It moves on to Pause_3, the same target as the
     * Next button, and finishes this activity so it leaves the back stack.
     */
    private void onCountdownFinish() {
        String textToRead;
        // Clears the bar explicitly instead of relying on the value left by the last tick.
        progressBar.setProgress(0);
        // The whistle is gated by the "pito" preference, which defaults to true when unset.
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir sonido de pitido
            com.veldanex.workoutsuspension.Clases.Clases.SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Reproducir sonido
            textToRead = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            // Announces the pausa string followed by ejercicioNext, the same text the Next button
            // speaks.
            ttsManager.initQueue(textToRead + name);
        }
        // Inicia la actividad Pause_3
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);

        // transición
        overridePendingTransition(0, 0);

        // Cierra la actividad actual
        finish();
    }



    //region Advertising

    //Banner inicio
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)

                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad has no effect on the workout
        // state.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {


            }

            @Override
            public void onAdClosed() {
                // user returns to app

            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner; the null check covers a call before
            // onCreate assigned it.
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the activity's pause to the banner. The countdown is not paused here; only
            // isPaused stops it.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer directly, because the flags only stop it on a tick. This stops a
        // countdown that is still running when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner together with the activity.
            mBottomBanner.destroy();
        }
    }

    //endregion
}
