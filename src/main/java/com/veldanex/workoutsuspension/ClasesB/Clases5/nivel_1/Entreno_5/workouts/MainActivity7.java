/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from the app's assets, and counts down 40 seconds with a text readout and a progress bar.
 * The button handlers and the countdown callbacks share the flags isPaused and isCanceled;
 * handlers set them, and the timer checks them on each tick and cancels itself once either is
 * true. timeRemaining records where an unpaused run stopped, so the continue button can build a
 * fresh timer from there. Finishing or the right button leads to Pause_8, the left button to
 * Pause_7, and close or Back opens an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when setUpBottomBanner builds the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Helper
    private TTSManager ttsManager = null;
    /**
     * Set by the info, pause, left, right, close, share and Back handlers and cleared only by the
     * continue button; a running timer cancels itself on the first tick that sees it true.
     */
    private boolean isPaused = false;
    /**
     * Holds the timer started last, so the continue handler and onDestroy can cancel it; continue
     * replaces it with a new instance.
     */
    private CountDownTimer countDownContinueTimer;
    /**
     * Marks that the screen is being left; like isPaused it stops ticks and blocks onFinish, and
     * the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen by an unpaused tick, used as the length of the timer the
     * continue button builds; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    // UI
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    // Settings
    private int duration;

    /**
     * Read for the boolean keys "voz" and "pito", both true when absent; "voz" gates each spoken
     * cue and "pito" the whistle in onCountdownFinish.
     */
    private SharedPreferences sharedPref;


    private AdView mBottomBanner;
    /**
     * ejercicioName is spoken by the left button, while ejercicioNext is spoken by the right
     * button and by onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the countdown cancels on its next tick while
                // the info dialog is open; only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno5 dialog = new DialogInfoClases5Nivel1Entreno5(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        // Asset file name, opened below and also sent to DetailActivityClases as the "gif" extra.
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        ejercicioNext = getResources().getString(R.string.trx_06);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into bytes because GifImageView takes its data through setBytes;
        // if opening or reading fails, the view stays without a GIF and the rest of onCreate still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies so the anonymous click listener below can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDescripcion = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalLink = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before opening DetailActivityClases with title, description, GIF name and
                // video id as extras; on return the countdown stays paused until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDescripcion);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalLink);
                startActivity(intent);

            }
        });



        // Get shared preferences for settings and current workout
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration of the exercise in seconds
        duration = Integer.parseInt("40");

        // load banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById above, because setUpBottomBanner calls loadAd on
        // mBottomBanner.
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);

        // Handle continue button
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps while the countdown runs are ignored, so only a paused screen is resumed.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the new timer starts, since its ticks overwrite timeRemaining.
                long finalTimeRemaining = timeRemaining;

                // The old instance is cancelled before being replaced, so it cannot keep ticking
                // beside the new one.
                if (countDownContinueTimer != null) {
                    countDownContinueTimer.cancel();
                }
                countDownContinueTimer = new CountDownTimer(finalTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == false && isCanceled == false) {
                            // Integer division truncates, so 39999 ms shows "39" and the final
                            // second shows "0".
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // A paused or cancelled timer is never restarted; continue always
                            // builds a new one.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Covers a pause or exit that came after the last tick, so nothing moves
                        // on once the user has stopped or left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // sound

                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken after the new timer has already been started.
                    String textForSpeak_0 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textForSpeak_0);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);

        // Handle pause button
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // sound

                if (sharedPref.getBoolean("voz", true)) {
                    // The timer is not cancelled here; setting isPaused below makes it cancel
                    // itself on its next tick.
                    String textForSpeak_0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textForSpeak_0);
                }
                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);

        // Handle leftButton
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving so that the running timer cancels on its next
                // tick and cannot reach onCountdownFinish, which would open Pause_8 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The "pausa" string followed directly by the current exercise's name.
                    String textForSpeak_0 = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textForSpeak_0);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // No transition animation; finish then removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);

        // Handle skipButton
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Set before leaving for the same reason as the left button: the old timer must
                // stop instead of finishing and starting Pause_8 again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the next exercise, with the same text as onCountdownFinish.
                    String textForSpeak_0 = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textForSpeak_0);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);

        // Handle close button
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit dialog and pauses; staying in the dialog only dismisses it, so
                // the countdown stays paused until continue is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // handle buttonShare click
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses, then offers the store link as plain text through the system chooser.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Initiate progressbar and rotate by 180°
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its value falls from 100 to 0.
        progressBar.setRotation(180);
        // Both views must be found before the timer below starts, since its onTick writes to them.
        textView = (TextView) findViewById(R.id.timer);

        // Initiate text to speech api
        ttsManager = new TTSManager();
        // The listeners above call ttsManager; that works because clicks are handled only after
        // onCreate has returned and this line has run.
        ttsManager.init(this);

        // Initiate countdown
        long yourmilliseconds = (duration * 1000);
        // duration is 40, so the first run lasts 40000 ms with a 100 ms interval; its callbacks
        // match those of the continue handler's timer.
        countDownContinueTimer = new CountDownTimer(yourmilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused == false && isCanceled == false) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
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
        // Starts the GIF each time the screen becomes visible, and onStop stops it when hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to zero without being paused or cancelled; it always moves on
     * to Pause_8, the same target as the right button.
     */
    private void onCountdownFinish() {

        // Sets the bar to empty, because the last tick can leave a value on it; a tick at 800 ms
        // left shows 2.
        progressBar.setProgress(0);

        // Whistle only when "pito" is on or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // sound

        if (sharedPref.getBoolean("voz", true)) {
            String textForSpeak_0 = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textForSpeak_0);
        }

        // Same target as the right button; finish removes this screen so it is not returned to.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // setup ads
    private void setUpBottomBanner() {
        // The request is built with the test device id and loaded right away; the listener set
        // below has empty callbacks.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    // Helper methods for handling the activity's lifecycle
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null checks cover a call before onCreate
        // assigned it.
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
        // Cancelling here stops later ticks or onFinish from updating views or starting Pause_8
        // after destruction.
        if (countDownContinueTimer != null) {
            countDownContinueTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the exit dialog from its constructor and keeps no state; it is an inner
     * class so its buttons can set isCanceled and call the activity's finishAffinity and
     * startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //Instanciamos el dialogo
            final Dialog dialog = new Dialog(context);
            //Establecer el título y el contenido de la vista
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it like the close and continue buttons, leaving the
            // screen paused.
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Establecemos el contenido de nuestro dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Obtemenemos las referencia a los distintos control

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            //accion click en boton Cerrar Entreno
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so the countdown stops and onFinish is blocked;
                    // finishAffinity then closes this activity and those below it with the same
                    // affinity before Clase5Nivel1Entreno5 starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));

                }
            });

            //accion click en boton continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // Only dismisses; the countdown still needs the screen's continue button to
                    // resume.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


}
