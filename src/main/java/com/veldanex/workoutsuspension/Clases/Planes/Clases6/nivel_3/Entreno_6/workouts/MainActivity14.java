/*
 * Shows one timed exercise: a GIF loaded from assets, a countdown label and a rotated progress
 * bar, and it moves to the next screen when time runs out. onCreate wires every button and then
 * starts the first timer. Each tick that runs writes the label, the bar and timeRemaining, and the
 * resume button later builds a replacement timer from timeRemaining. The flags isPaused and
 * isCanceled are the only link between the buttons and a running timer, and only the resume button
 * clears them. Spoken cues and the whistle depend on the "voz" and "pito" preferences, both on by
 * default, and the ad banner follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen of a workout sequence. It runs a 45 second countdown, then hands over to
 * Pause_15. The left button goes back to Pause_14 and the right button skips ahead to Pause_15.
 * Pause and exit stop a running timer through isPaused and isCanceled: the next tick that sees
 * either flag cancels it.
 */
public class MainActivity14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised near the end of onCreate. Handlers that speak read it only on
     * clicks, which arrive after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise (info, detail, pause, share, close, back,
     * left, right), and cleared only by the resume button.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving the screen (left, right, or exit in the close dialog) so that a late
     * onFinish cannot open Pause_15. Resume clears it as well.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the start value for the timer that
     * resume builds.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. It sets the first timer's milliseconds (45 gives 45000) and is
     * also the divisor base for the progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * The name titles the screen and is spoken by the left button. ejercicioNext is spoken by the
     * right button and at finish. Desc, gif and video go to the detail screen as extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Dialog Info
        ImageView button4 = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before creating the info dialog, so the timer's next
        // tick cancels it. The countdown stays stopped afterwards until resume is tapped.
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno6 openDialog = new DialogInfoClases6Nivel3Entreno6(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Set the title
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Load the GIF
        gifImageView = findViewById(R.id.gifImageView);
        // An IOException is swallowed, so a missing asset leaves the GIF view empty while the
        // countdown and buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies taken after the fields are filled, for use inside the detail listener
        // below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. On return, onStart restarts only the
        // GIF, so the user still has to tap resume to continue the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent a = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity14.this, DetailActivityClases.class);
                a.putExtra("titulo", titulo);
                a.putExtra("desc", desc);
                a.putExtra("gif", gif);
                a.putExtra("video", video);
                startActivity(a);
            }
        });

        // Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        duration = Integer.parseInt("45");

        // Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is looked up, because it loads an ad into that view.
        setUpBottomBanner();

        //  Boton reanudar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The early return keeps resume from building a second timer while one is already
                // counting. The old timer is also cancelled before it is replaced.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (timer != null) {
                    timer.cancel();
                }
                // Create a new CountDownTimer instance with the remaining time
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the new progress value based on the remaining time and the countdown timer duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 45 the divisor is 450. So 45000 ms gives 100, 22500
                            // gives 50, and anything under 450 gives 0, which means the bar drains
                            // as time runs down.
                            progressBar.setProgress(progress);

                            // Update the remaining time value
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer if it is paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end after a pause or exit returns here, so it
                        // never plays the whistle or opens Pause_15.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Spoken only after the new timer has started. "voz" counts as true when the
                // preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Boton pausar
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer itself. The next tick sees isPaused and cancels,
                // and timeRemaining keeps the last unpaused tick's value for resume.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        //  Boton Izquierda atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer stops on its next tick and a pending
                // onFinish cannot navigate. The spoken text is the pausa string followed directly
                // by the current exercise name, with nothing added between them.
                isPaused = true;
                isCanceled = true;

                // Send the TTS message with the current exercise name
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String value = ejercicioName;
                    text = text + value;
                    ttsManager.initQueue(text);
                }

                // finish() after startActivity removes this screen from the back stack.
                // overridePendingTransition(0, 0) drops the switch animation.
                Intent a = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity14.this, Pause_14.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //  Boton derecha continuar
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the left button, but it names ejercicioNext and opens Pause_15:
                // the same text and target that onCountdownFinish uses when time runs out.
                isPaused = true;
                isCanceled = true;

                // Send the TTS message with the next value of the ejercicioNext variable
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String value = ejercicioNext;
                    text = text + value;
                    ttsManager.initQueue(text);
                }

                Intent a = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity14.this, Pause_15.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //  Boton cerrar
        final ImageView button9 = (ImageView) findViewById(R.id.buttonClose);
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the same dialog as the back key. The countdown is paused
                // while the dialog decides whether to leave.
                DialogCerrarRutina openDialog = new DialogCerrarRutina(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //  Boton compartir
        final ImageView button10 = (ImageView) findViewById(R.id.buttonShare);
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown and sends a fixed text through a system chooser, so
                // the user resumes manually after returning.
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //  Volver 180 la progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180 degree rotation mirrors the bar, so the shrinking progress value empties it from
        // the opposite side.
        progressBar.setRotation(180);

        // Get the TextView
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised with this activity before the first timer starts, so the resume, pause,
        // left, right and finish paths can queue speech.
        ttsManager.init(this);

        // Convert the duration from seconds to milliseconds
        int countDownTimeInMillis = duration * 1000;

        // Create the first CountDownTimer instance
        timer = new CountDownTimer(countDownTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time value
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer if it is paused or canceled
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Started last in onCreate, after textView and progressBar are assigned, because every
        // tick writes to both.
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on each return to view. The GIF restarts here regardless of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly. It opens the exit dialog and
        // pauses the countdown instead.
        DialogCerrarRutina openDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog. The object keeps no state of its own,
     * and its handlers write the outer activity's isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelButton = dialog.findViewById(R.id.buttonCerrar);
            Button closeButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button okButton = dialog.findViewById(R.id.buttonContinuar);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el dialogo
                    dialog.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the already stopped timer from navigating. finishAffinity
                    // closes this activity and the ones below it in the task that share its
                    // affinity, and then Clase6Nivel3Entreno6 is started from the application
                    // context.
                    isCanceled = true;

                    // Salir de la rutina
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                }
            });

            // Dismissing with this button does not clear isPaused, so the countdown waits for
            // resume.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el dialogo
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Reached only from onFinish with neither flag set. The bar is zeroed because the last
        // tick may have left a small value. The whistle plays unless "pito" was saved as false.
        progressBar.setProgress(0);

        // Play the whistle sound if the pito preference is enabled
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Send the TTS message with the next value of the ejercicioNext variable
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String value = ejercicioNext;
            text = text + value;
            ttsManager.initQueue(text);
        }

        // Start a new activity
        Intent a = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity14.this, Pause_15.class);
        // Same navigation as the right button: Pause_15, with no transition animation, and this
        // screen is finished.
        startActivity(a);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's close and load
        // callbacks are empty, so ad events change nothing on the screen.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);

        // Listener Eventos.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume AdView if necessary.
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity. The null checks cover a
            // lifecycle call arriving before the banner is assigned.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause AdView if necessary.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any later tick or onFinish from touching views or starting
        // Pause_15 after the activity is destroyed. The banner is destroyed after that.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
