/*
 * Runs one timed exercise screen of a workout: it shows an exercise name, plays a GIF from the
 * assets folder and counts down a fixed 50 seconds, then moves to a pause screen when time runs
 * out or the user skips. The countdown, the GIF and the click handlers share the isPaused and
 * isCanceled flags and timeRemaining. Handlers that open another screen or dialog set isPaused,
 * and the running timer cancels itself on its next tick. The continue button builds a new timer
 * from the last stored remaining time. Spoken cues and a whistle depend on the voz and pito
 * preferences, and the bottom ad view follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it also sets the progress divisor, so a value of 50 gives
     * duration * 10 = 500 ms per progress step.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Assigned near the end of onCreate; the click handlers that use it only run after onCreate
     * returns, so they see the instance.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    //TEST DISPOSITIVO
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Set by the handlers that leave or cover the screen; a running timer checks it on each tick
     * and stops itself, and only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (skip arrows or exit); onFinish checks it so the
     * end-of-exercise step does not run after a skip.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick while running, and continuar starts the new timer
     * from it; it stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;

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

        // Opening the info dialog pauses both the GIF and the countdown, and nothing here resumes
        // them when it closes.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
             DialogInfoClases4Nivel3Entreno5 dIC = new DialogInfoClases4Nivel3Entreno5(MainActivity11.this);
            }
        });

        // TEXTO + IMAGEN
        ejercicioName = getResources().getString(R.string.trx_09);
        // The description reads the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_09);
        // Asset file name, read below into bytes for the GIF view and also passed to the detail
        // screen.
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";
        ejercicioNext = getResources().getString(R.string.trx_10);

        ImageView myImageView = findViewById(R.id.image);
        int array = R.drawable.clases_b_04;  //custom Drawable
        myImageView.setImageResource(array);

        TextView myTextView = findViewById(R.id.titulo);
        myTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF view takes raw bytes, so IOUtils reads the whole asset into memory; on
            // IOException the view gets no bytes and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the anonymous listener below, which sends them to DetailActivityClases
        // as the titulo, desc, gif and video extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer11 = findViewById(R.id.ejer11);
        int array2 = R.drawable.ic_tool_8;  //custom Drawable
        ejer11.setImageResource(array2);

        // Opens the detail screen on top of this one without finishing it; on return onStart
        // restarts the GIF but the countdown stays paused.
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity11.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity11.this.startActivity(myIntent);
            }
        });

        // TEMPORIZADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Banner
        String dur = "50";
        // Parsed from a fixed string, so duration is 50 and the first countdown runs 50 000 ms.
        duration = Integer.parseInt(dur);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Acts only after a pause: it restarts the GIF, clears both flags and counts down from
        // timeRemaining, so a pause at 31 400 ms resumes at 31 400 ms.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;

                // Cancels any previous timer before the field is replaced, so the old instance
                // cannot keep ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    // Same tick logic as the first timer in onCreate: a paused or cancelled state
                    // stops this timer, otherwise the text shows whole seconds left and the bar
                    // shows the share left.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String timestamp = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(timestamp);
                            // Turns the time left into a 0-100 share of the full 50 s, for example
                            // 25 000 / 500 = 50, while the text shows 25.
                            int pro = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pro);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Returns early after a pause or skip, so onCountdownFinish, which starts
                        // the next screen, runs only when the time actually ran out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Announces the restart when the voz preference is on; a missing preference counts
                // as on.
                if(sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);}
            }
        });

        // Pause only stops the GIF and sets the flag; the timer cancels itself on its next tick
        // and keeps the timeRemaining from the tick before.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(txt);
                        }
                        isPaused = true;
                    }
                });

        // Left arrow: sets both flags so the timer and its onFinish do nothing more, speaks the
        // current exercise name and replaces this screen with Pause_11 without a transition
        // animation.
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(txt + ejercicioName);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right arrow: the same steps as the left arrow, but it speaks the next exercise name and
        // opens Pause_12.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(txt + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // CERRAR RUTINA POP UP
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            // Shows the exit dialog and pauses; if the user stays, the screen remains paused until
            // continuar is pressed.
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            // Pauses the exercise, then offers a fixed plain-text store link through the system
            // share chooser.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The timer callbacks write to these views, so they are looked up before the first timer
        // starts below.
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so as the progress value drops the bar
        // shrinks from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 * 1000 = 50 000 ms, with a tick every 100 ms.
        long countDownMS = duration * 1000;
        // First countdown, started as soon as the screen is built; it writes timeRemaining on each
        // tick so a later pause can resume from there.
        countDownTimer = new CountDownTimer(countDownMS, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String timestamp = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(timestamp);
                    int pro = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pro);
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF whenever the screen becomes visible again; isPaused is not changed
        // here, so the countdown stays stopped after a pause.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it shows the exit dialog
        // and pauses instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an onFinish that found both flags clear: it empties the bar, plays the
     * whistle and speaks the next exercise if enabled, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            ttsManager.initQueue(txt + ejercicioNext);}

        // Finishing moves to Pause_12, the same place the right arrow leads, so skipping and
        // completing end up at the same pause.
        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exists only for its constructor, which builds and shows a borderless dialog; callers discard
     * the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it without exiting, the same as the close icon and
            // continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit sets isCanceled so no later callback ends the exercise, finishes this activity
            // and those below it in the task that share its affinity, then opens
            // Clase4Nivel3Entreno5.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // BANNER
    private void setUpBottomBanner() {
        // addTestDevice marks requests from DEVICE_ID as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events trigger nothing.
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
        // Resumes and pauses the ad view along with the activity.
        super.onResume();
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
        // Cancels the active timer so no tick or finish callback runs against a destroyed
        // activity; earlier timers were cancelled when continuar replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
