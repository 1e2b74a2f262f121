/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an asset GIF, then
 * counts down 35 seconds with a helper CountDownTimer that updates a seconds label and a rotated
 * progress bar every 100 ms. Click handlers and timer callbacks share two flags, isPaused and
 * isCanceled: the handlers only set them, and the running timer reads them on each tick and in
 * onFinish, then cancels itself. Continue starts a fresh timer from timeRemaining. A natural
 * finish or the right arrow announces the next exercise and opens Pause_12, the left arrow opens
 * Pause_11, and leaving goes through a confirm dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Set to true by every control that interrupts the exercise (both info buttons, pause, the
     * arrows, close, share, back) and cleared only by the continue button; timer callbacks check
     * it before doing any work.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (either arrow or the dialog's exit button) and
     * cleared by continue; with isPaused it stops onFinish from navigating a second time.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it gives both the timer length (35 * 1000 ms) and the progress
     * divisor (35 * 10 = 350).
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as recorded by the last tick that ran while not paused; it starts at 0 and
     * is written only inside onTick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // set the current orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // set the content view and get references to views
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here makes the timer cancel itself on its next tick while the info
                // dialog is shown; within this class only continue clears isPaused again.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(MainActivity11.this);
            }
        });


         ejercicioName = getResources().getString(R.string.z22);
         ejercicioDesc = getResources().getString(R.string.Desc_z22);
         ejercicioGif = "z22.gif";
         ejercicioVideo = "8DfxDglAL5Y";

         // Name of the following exercise. It is spoken when this screen hands over to Pause_12,
         // either from the right arrow or at the end of the countdown.
         ejercicioNext = getResources().getString(R.string.z73);

        final ImageView fotoRutina = (ImageView) findViewById(R.id.image);
        fotoRutina.setImageResource(R.drawable.clases_06);

        final TextView tituloName = (TextView) findViewById(R.id.titulo);
        tituloName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes;
        // Reads the whole GIF asset into a byte array for GifImageView; if the asset cannot be
        // opened or read, the exception is dropped, no bytes are set, and the countdown below
        // still starts.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }



        final ImageView imageView = (ImageView) findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_tool_8);

        // Final copies of the exercise fields, captured by the listener below and sent to the
        // detail screen as the "titulo", "desc", "gif" and "video" extras.
        final String title, desc, gif, video;
        title=ejercicioName;
        desc=ejercicioDesc;
        gif= ejercicioGif;
        video=ejercicioVideo;

        final LinearLayout buttoninfo = (LinearLayout) findViewById(R.id.info);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences supply two switches read throughout: "voz" for spoken cues and
        // "pito" for the end whistle, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        final ImageView resumeButton = (ImageView) findViewById(R.id.continuar);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is ignored unless the exercise is paused, so extra taps cannot stack
                // timers; any previous timer is cancelled before the new one is created.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remainder: paused after a tick at 20400
                // ms, it restarts from 20400 ms, the label reads 20 and the bar 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works by this check: the flag is read on the next tick and at the
                        // start of onFinish, so up to 100 ms can pass before the timer stops, and
                        // timeRemaining keeps the value from the last tick before the pause.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of 35 s on a 0 to 100 scale: 35000 / 350 =
                            // 100 at the start, 17500 / 350 = 50 halfway, 349 / 350 = 0 at the
                            // end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues are queued only while "voz" is on; ttsManager is assigned near the
                // end of onCreate, before any click can be handled.
                if (sharedPref.getBoolean("voz", true)) {
                    String TtsWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TtsWeiter);
                }
            }
        });

        final ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not stop the timer itself. It stops the GIF, queues the pause cue,
                // then sets the flag that the next tick acts on.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String TtsPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TtsPause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so a running timer cancels on its next tick and cannot also
                // fire onCountdownFinish after this screen opens Pause_11.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TtsPause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Announces the pausa string joined directly to the current exercise's name
                    // before Pause_11 opens.
                    ttsManager.initQueue(TtsPause + name);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Zero animation ids make the switch instant, and finish() removes this screen
                // from the back stack so back does not return to its countdown.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextButton = (ImageView) findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead leads to the same screen, Pause_12, as a natural finish. Both
                // flags are set so the timer cannot start it a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TtsPause = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(TtsPause + name);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the leave confirmation and pauses. The dialog's close and continue buttons
                // only dismiss it, so the exercise stays paused until continue is pressed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends fixed plain text through the system chooser; the exercise is paused first
                // so the countdown does not run out behind the chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
//Add data to the intent, the receiving app will decide what to do with it.
                String shareBody = ("https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // get reference to the progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // rotate progress bar
        progressBar.setRotation(180);

        // obtain a reference to the timer text view
        textView = (TextView) findViewById(R.id.timer);

        //initialize TextToSpeech Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms. This first timer starts right away without a tap and repeats the
        // tick logic that continue uses.
        final long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Skips navigation when paused or canceled, so a timer reaching zero just after a
                // pause, an arrow or an exit does not open Pause_12.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, paired with stopAnimation
        // in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    /**
     * Builds and shows the leave dialog inside its constructor. The created object is not kept,
     * and each open builds a new dialog with its own listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttongoOut = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonRemain = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttongoOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the countdown canceled, finishes this activity and those below it
                    // with the same affinity, then starts Clase6Nivel3Entreno15.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            buttonRemain.setOnClickListener(new View.OnClickListener() {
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
        // Back never closes the screen directly; like the close button, it opens the leave dialog
        // and pauses.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Reached only from onFinish with both flags clear. Clears the bar, whistles if "pito" is
        // on and announces the next exercise if "voz" is on. It then replaces this screen with
        // Pause_12, the same target as the right arrow.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // Play a whistle sound
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String TtsPause = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(TtsPause + name);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Load the banner ad
     */
    private void setUpBottomBanner() {

            // The request marks DEVICE_ID as a test device; the listener callbacks are empty, so
            // ad events change nothing on this screen.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {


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
        // Only the banner follows the activity lifecycle here; the countdown flags are not touched
        // in onResume or onPause.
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
        // The current timer is cancelled before the banner is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
