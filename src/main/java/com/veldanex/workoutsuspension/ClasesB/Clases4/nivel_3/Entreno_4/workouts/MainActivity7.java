/*
 * Runs a single timed exercise step. It loads an exercise animation from assets, counts down 20
 * seconds with a text readout and a progress bar, and hands off to the next screen when time is
 * up. All timers and buttons share three fields. isPaused and isCanceled make a running countdown
 * stop on its next tick, and timeRemaining holds the last ticked value so the continue button can
 * rebuild a timer from that point. The end of the countdown, the arrow buttons and the exit dialog
 * each finish this activity, and isCanceled is set first so a leftover timer cannot navigate a
 * second time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise data set once in onCreate. Name, description, asset file and video id are copied
     * into final locals so the info row listener can pass them on. ejercicioNext is the name
     * spoken when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Length of the exercise in seconds. It also scales the progress bar: with 20, each unit of
     * progress is 200 ms.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise. A running timer checks it on each tick and
     * cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that this screen is being left. Unlike isPaused, it also blocks onFinish from
     * navigating; the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, in milliseconds. It stays 0 until a tick records a
     * value, and it is the start value of any timer rebuilt on continue.
     */
    private long timeRemaining = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the exercise. The ticking timer sees isPaused and cancels
        // itself, leaving the remaining time for the continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno4 dialogInfo = new DialogInfoClases4Nivel3Entreno4(MainActivity7.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_19);

        final String titulo = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.trx_19);
        final String desc = ejercicioDesc;
        ejercicioGif = "trx_19.gif";
        final String gif = ejercicioGif;
        ejercicioVideo = "IOi_UpRf5a4";
        final String video = ejercicioVideo;

        ejercicioNext = getResources().getString(R.string.trx_10);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titleTextView = (TextView) findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole into memory. If the asset cannot be read, the exception is
            // dropped, the view stays without animation and the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException ex) {}


        ImageView icon_ej = (ImageView) findViewById(R.id.ejer7);
        icon_ej.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ll = (LinearLayout) findViewById(R.id.info);
        // Tapping the info row pauses and opens the detail screen with the title, description, GIF
        // file name and video id as extras.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 20 seconds. It is parsed from a string, so non-numeric text here would throw
        // NumberFormatException during onCreate.
        duration = Integer.parseInt("20");

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless a pause happened, so repeated taps cannot start
                // parallel timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer has normally cancelled itself on a paused tick. Cancelling again
                // makes sure only one countdown drives the views.
                if (timer != null) {
                    timer.cancel();
                }
                // Rebuilds the countdown from timeRemaining rather than the full duration. The
                // progress formula still divides by duration*10, so resuming at 12400 ms shows
                // progress 62 on the original 20-second scale.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // One exercise screen of a timed routine. It shows the exercise GIF and
                        // runs a countdown with a progress bar. Voice cues depend on the "voz"
                        // preference and the whistle on "pito". Moving back goes to Pause_7, and
                        // moving forward or finishing goes to Pause_15.
                        if (!isPaused && !isCanceled) {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            // With duration 20, 15000 ms gives 15000 / 200 = 75.
                            int progress = (int) (millisUntilFinished / (duration* 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skipped when paused or leaving, so a timer that reaches zero after an
                        // arrow or exit click does not open Pause_15 again.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Announces resumption only when the "voz" preference is on; a missing preference
                // counts as on.
                if (sharedPref.getBoolean ( "voz", true ) == true) {
                    String wei = getResources ().getString ( R.string.sn_weiter );
                    ttsManager.initQueue ( wei );
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The spoken cue is queued before isPaused is set. The timer stops on its next
                // tick, up to 100 ms later.
                if (sharedPref.getBoolean ( "voz", true ) == true) {
                    String pausa = getResources ().getString ( R.string.sn_pause );
                    ttsManager.initQueue ( pausa );
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before finish(), so a timer still ticking during teardown
                // cancels itself and skips onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pau = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the pause phrase followed directly by the current
                    // exercise name, with no separator added here.
                    ttsManager.initQueue(pau + name);
                }
                Intent myIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pau = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Moving forward speaks the upcoming exercise name, the same cue
                    // onCountdownFinish uses, and leads to the same Pause_15 screen.
                    ttsManager.initQueue(pau + next);
                }
                Intent myIntent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating it is enough.
                // Pausing lets the countdown stop while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the exercise stays
                // paused after returning.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // Temporizador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializa el gestor de texto a voz.
        ttsManager = new TTSManager();
        // Set up before any click can reach the listeners above, which call initQueue on this
        // manager.
        ttsManager.init(MainActivity7.this);

        // Convierte de segundos a milisegundos y define el tiempo máximo posible
        int maxTime = duration* 1000;
        // With duration 20 this is 20000 ms. Ticks every 100 ms update the seconds shown,
        // truncated, so 19950 ms shows 19.
        long milisUntilFinished = (maxTime);

        // Temporizador
        timer = new CountDownTimer(milisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration* 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Starts immediately. Pause and continue only cancel and replace this timer; they never
        // restart it.
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, regardless of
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
        // Back does not leave the screen. It opens the exit dialog and pauses the countdown
        // instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the exit confirmation in its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside closes it like the close icon. In every dismiss path
            // except exit, the exercise stays paused until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so the timer never triggers onCountdownFinish during
                    // teardown.
                    isCanceled = true;
                    dialog.dismiss ();
                    // finishAffinity closes this activity and those below it in the task, then the
                    // workout's overview screen starts fresh, so back from there does not return
                    // into the routine.
                    finishAffinity ();
                    Intent myIntent = new Intent(getApplicationContext(), Clase4Nivel3Entreno4.class);
                    startActivity(myIntent);
                }
            });

            // Only closes the dialog; the countdown resumes only through the screen's own continue
            // button.
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * whistle if "pito" is on, and speaks the pause phrase plus the next exercise name if "voz" is
     * on. It then replaces this screen with Pause_15 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String pau = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pau + next);
        }
        Intent myIntent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Test device
                .build();

        mBottomBanner.loadAd(adRequest); //Load new ad request
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner field is assigned in onCreate; the null check guards the lifecycle call
        // regardless.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise update views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
