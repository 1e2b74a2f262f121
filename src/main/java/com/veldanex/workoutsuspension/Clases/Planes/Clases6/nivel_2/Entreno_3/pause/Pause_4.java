/*
 * Shows a ten-second get-ready countdown before the next exercise of a suspension-training class,
 * with that exercise's title, looping GIF and a progress bar that empties as time runs out.
 * onCreate loads the exercise strings, starts a CountDownTimer and wires every button. The timer
 * callbacks and the buttons share isPaused, isCanceled and timeRemaining. Pause, close, share and
 * info set isPaused so the next tick cancels the timer, and Continue builds a fresh timer from
 * timeRemaining. When the countdown ends, or when the left or right button is pressed, the screen
 * can whistle and speak, then opens MainActivity4 (MainActivity3 when going left) and closes
 * itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the divisor that turns milliseconds left
     * into a progress percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that halts the countdown while staying on this screen; only the Continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button so that a tick or onFinish still pending
     * after the screen has moved on does nothing; Continue resets it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue starts the replacement timer
     * from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;


    // Adview
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Spoken when the left button steps back to MainActivity3, while ejercicioName is spoken when
     * moving forward.
     */
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps the activity from being recreated on rotation, which would run
        // onCreate again and start another countdown from the full ten seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first keeps the countdown stopped while the info dialog is up, and only
                // Continue restarts it; the dialog object is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno3 dialog = new DialogInfoClases6Nivel2Entreno3(Pause_4.this);
            }
        });


        // Fixed data for the exercise that follows this pause; the GIF name must match a file in
        // the app's assets, and the texts and video id are passed on to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";


        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; on IOException
            // no GIF is set and onCreate carries on to start the countdown.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iconEjercicio = findViewById(R.id.ejer4);
        iconEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // Only the ejer4 icon is tinted red here; Pause_6 tints ejer6 instead, so each pause
        // screen marks its own position in the row.
        iconEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen pauses the countdown, so after returning the user has
                // to press Continue.
                Intent i = new Intent(Pause_4.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });


        // Adview
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textView_pausa = findViewById(R.id.textPausa);
        textView_pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 10 seconds, so millisInFuture below is 10,000 ms, with ticks about every 100
        // ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTSManager
        ttsManager = new TTSManager();
        // One TTS instance is created per screen, and all speech here goes through it.
        ttsManager.init(Pause_4.this);

        long millisInFuture = ((long) duration * 1000);
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished2) {
                // Pausing or skipping only sets a flag, and the next tick stops this timer, so a
                // stopped timer may still fire one late tick before it quits.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9,950 ms shows 9 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished2 / 1000));
                    // duration * 10 is a hundredth of the duration in milliseconds, so this gives
                    // the percentage left: 7,500 / (10 * 10) = 75, and 10,000 gives 100.
                    int porcentajeComplete = ((int) (millisUntilFinished2 / (duration * 10)));
                    progressBar.setProgress(porcentajeComplete);
                    // Stored only while running, so a paused screen keeps the value from its last
                    // live tick.
                    timeRemaining = millisUntilFinished2;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that runs out after a pause or exit was requested must not move on to
                // the next exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never set, so a fresh install whistles and
                // speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }


                progressBar.setProgress(0);

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finishAffinity where the left and right buttons use finish(), so activities
                // beneath this one in the task close as well.
                finishAffinity();
            }
        }.start();


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown; if the dialog is dismissed
                // the countdown stays paused until Continue.
                DialogCerrarRutina dialogSalir = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first so the countdown cannot expire behind the chooser and
                // switch to MainActivity4.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses are ignored while the countdown runs, so a second timer is never started
                // next to the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded time rather than the full duration; progress is
                // still relative to duration, so resuming at 4,200 ms shows 42.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer may not have reached its cancelling tick yet, so it is cancelled
                // here to leave exactly one timer driving the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    //countdowntimer is an abstract class, so extend it and fill in methods
                    @Override
                    public void onTick(long millisUntilFinished2) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished2 / 1000));
                            int porcentajeComplete = ((int) (millisUntilFinished2 / (duration * 10)));
                            progressBar.setProgress(porcentajeComplete);
                            timeRemaining = millisUntilFinished2;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-countdown path as the first timer; a change to one must be
                        // mirrored in the other.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last live value for Continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving stops the running timer and blocks its
                // onFinish.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, not the activities under it.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown; speaks the next exercise name and opens
                // MainActivity4 as onFinish does, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, such as after the detail or
        // share screens; the countdown itself stays as it was.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it opens the exit confirmation and
        // pauses, like the close button.
        DialogCerrarRutina dialogSalir = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation inside its constructor; the object keeps no state
     * and, as an inner class, reaches the activity's flags and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it just like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled blocks any pending tick or onFinish from opening the next
                    // exercise after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaves the countdown flow and opens Clase6Nivel2Entreno3.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the request before loading the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events do not touch the countdown.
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
        if (mBottomBanner != null) {
            // Banner resume and pause follow the activity lifecycle; the null checks cover a
            // layout without the banner view.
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
        // Cancelling here keeps a live timer from writing to the views or launching MainActivity4
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
