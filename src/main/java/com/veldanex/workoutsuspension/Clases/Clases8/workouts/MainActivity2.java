/*
 * Runs a single timed exercise screen: it shows the exercise's name, picture and animated GIF and
 * counts down 40 seconds on a text label and a progress bar. It can optionally announce events by
 * text-to-speech and play a whistle. The shared flags isPaused and isCanceled coordinate the click
 * handlers with the countdown. Pause, info, share and close set isPaused, and the running timer
 * then cancels itself on its next tick. Continue builds a fresh timer from the saved
 * timeRemaining. The left and right buttons, and the natural end of the countdown, finish this
 * activity and open a pause screen, with Pause_3 reached both by right and by finishing.
 */
package com.veldanex.workoutsuspension.Clases.Clases8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Clases.Clases8.DialogInfoClases8NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases8.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases8.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Exercise data for this screen; ejercicioNext is the name spoken when moving on to the next
     * exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown but keeps timeRemaining so it can resume; isCanceled is set
     * whenever the screen is left, so timer callbacks do nothing further.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Last remaining time in milliseconds that a tick saw while running; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds; it also scales the progress percentage, so changing it keeps
     * the bar in step.
     */
    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait means rotation cannot recreate the activity and restart the countdown
        // from the beginning.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z15);
        // Final local copies are what the info click listener captures and passes on as extras.
        final String titulo = ejercicioName;
        ejercicioDesc = this.getResources().getString(R.string.Desc_z15);
        final String desc = ejercicioDesc;
        ejercicioGif = "z15.gif";
        final String gif = ejercicioGif;
        ejercicioVideo = "SzlE8B9SV6U";
        final String video = ejercicioVideo;
        ejercicioNext = this.getResources().getString(R.string.z32);

        // The shared layout has slots up to ejer15; this exercise hides ejer11 to ejer15.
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



        ImageView imageViewMain = findViewById(R.id.image);
        imageViewMain.setImageResource(R.drawable.clases_08);

        TextView tituloMain = findViewById(R.id.titulo);
        tituloMain.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read from the assets folder into a byte array and handed to the view
            // before its animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView tool2 = findViewById(R.id.ejer2);
        tool2.setImageResource(R.drawable.ic_tool_8 );

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details also pauses the workout; the user has to press continue
                // afterwards to resume the countdown.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent ie = new Intent(MainActivity2.this,
                        DetailActivityClases.class);
                ie.putExtra("titulo", titulo);
                ie.putExtra("desc", desc);
                ie.putExtra("gif", gif);
                ie.putExtra("video", video);
                startActivity(ie);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds; onCreate multiplies it by 1000 to get the timer length in
        // milliseconds.
        duration = Integer.parseInt("40");

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the info button, this pauses the countdown while the dialog is shown.
                new DialogInfoClases8NoEquip(MainActivity2.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only works when paused, so repeated taps can't start a second timer
                // alongside the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancel any old timer before replacing it, so two timers never drive the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // For duration 40 the divisor is 400. Resuming at 12345 ms shows "12"
                            // and sets progress to 12345/400 = 30.
                            int percent = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // A tick after a pause or exit stops this timer. The remaining time
                            // stays as the last running tick stored it.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Guards against moving on to the pause screen after the user has paused
                        // or left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice announcements are on unless the "voz" preference is set to false; the same
                // check guards every announcement.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiterhin = MainActivity2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterhin);
                }
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = MainActivity2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Setting isPaused makes the timer cancel on its next tick, within about 100 ms.
                isPaused = true;
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled keeps any remaining timer callback from calling onCountdownFinish
                // after this screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity2.this.getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the pause text followed by this exercise's own name, matching the
                    // move to Pause_2.
                    ttsManager.initQueue(pausa+next);
                }
                Intent ie = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(ie);
                overridePendingTransition(0, 0);
                // finish removes this screen, so returning from the pause screen does not land
                // back here.
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity2.this.getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Right skips ahead: it announces the next exercise and opens Pause_3, the
                    // same target as a finished countdown.
                    ttsManager.initQueue(pausa+next);
                }
                Intent ie = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(ie);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only asks for confirmation; the workout stays paused until the user
                // leaves or presses continue.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Fortschrittsbalken initialisieren
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar shrinks in the opposite direction as progress falls from
        // 100 towards 0.
        progressBar.setRotation(180);
        // Text initialisieren
        textView = (TextView) findViewById(R.id.timer);
        // Text to speech initialisieren
        ttsManager = new TTSManager();
        // The button handlers above use ttsManager, but clicks are only delivered after onCreate
        // returns, when it has been set.
        ttsManager.init(this);
        // Countdown starten
        long duración = duration * 1000;
        // Ticks every 100 ms. The first countdown runs from 40000 ms, giving progress 100 at the
        // start.
        countDownTimer = new CountDownTimer(duración, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int percent = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Same guard as in the resumed timer: a paused or exited workout never moves on
                // automatically.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back asks for confirmation instead of closing
        // the workout at once.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is cleared because ticks only set it from the remaining time.
        progressBar.setProgress(0);

        // Abspielen eines Sounds oder Glockentons
        if (sharedPref.getBoolean("pito", true)) {
            // A whistle plays unless the "pito" preference is false.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Ansage mittels Text to speech
        if (sharedPref.getBoolean("voz", true)) {
            String FinishRepetition = this.getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // Announces the pause text and the next exercise's name before Pause_3 opens.
            ttsManager.initQueue(FinishRepetition+next);
        }

        // Weiterleiten auf die nächste Activity
        Intent pausa = new Intent(this, Pause_3.class);
        startActivity(pausa);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity.
        if(mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops timer callbacks from reaching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) mBottomBanner.destroy();
    }


    @SuppressWarnings("ResultOfMethodCallIgnored")
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it the same way as the close and
            // continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown, because the caller has already set
                    // isPaused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the workout canceled, then closes this screen and returns to
                    // Clase8Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Nothing is shown until this call, so every listener is attached before the dialog
            // can receive a tap.
            dialog.show();
        }
    }
}
