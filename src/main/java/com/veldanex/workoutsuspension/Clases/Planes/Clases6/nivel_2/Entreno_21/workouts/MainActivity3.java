/*
 * Shows one exercise of a workout with an animated GIF and a countdown. Ending the countdown hands
 * the next exercise's name to the TTS manager, may whistle, and replaces this screen with Pause_4.
 * All timing state lives in three fields shared by the timer callbacks and the buttons. isPaused
 * and isCanceled are checked on every tick, which cancels the running timer. timeRemaining keeps
 * the last ticked value so the continue button can build a fresh timer from it. Only the continue
 * button clears isPaused. The arrow buttons and the exit dialog set isCanceled so that a timer
 * still running cannot navigate a second time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.Clase6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.DialogInfoClases6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Runs one timed exercise of the workout: a countdown with GIF, optional voice and whistle, then
 * moves on to the Pause_4 screen, or to Pause_3 or Pause_4 on the arrow buttons.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Exercise data fixed in onCreate. ejercicioName feeds the title, the detail screen and the
     * back-arrow announcement. ejercicioNext is used only in announcements made before moving to
     * Pause_4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate. Every listener that uses it can only fire after
     * onCreate returns, and by then it has been set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close and back actions, and cleared only by continue.
     * While it is true, the next tick cancels the running timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the exit dialog so that a timer still alive cannot also
     * open Pause_4. Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. For example, if the last tick reported 12400,
     * continue starts its new timer with 12400.
     */
    private long timeRemaining = 0;
    /**
     * Seconds, set to 35 in onCreate. It gives the starting length (duration * 1000) and the
     * progress divisor (duration * 10).
     */
    private int duration;

    /**
     * The shared layout has these eight image slots, and this exercise hides all of them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Builds the screen and wires every button. It starts the first countdown last, after
     * progressBar, textView and ttsManager exist, because the ticks and the finish callback use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait keeps a rotation from recreating the activity, which would rebuild and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView InfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the exercise. The dialog object is not kept, and
                // only the continue button resumes the exercise afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno21 dialog = new DialogInfoClases6Nivel2Entreno21(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        // Passed unchanged to the detail screen under the "video" key.
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z84);

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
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

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF is read whole from the asset named by ejercicioGif. On an IOException the view
        // stays empty and the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){

        }

        // Local copies that the info listener below captures for the detail intent.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView imagee3 = (ImageView) findViewById(R.id.ejer3);
        // Slot ejer3 gets the ic_tool_8 drawable for this exercise.
        imagee3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.info);
        linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen must read the same four keys: "titulo", "desc", "gif" and
                // "video".
                Intent i = new Intent(MainActivity3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i); }
        });

        // Preferences are read at each event with getBoolean. A change to "voz" or "pito"
        // therefore applies to the next announcement or finish. A missing key counts as enabled.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // --- exercise duration in seconds ---

        duration = Integer.parseInt("35");

        /** Banner Initial **/
        mBottomBanner  = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be found first, because setUpBottomBanner loads into it directly.
        setUpBottomBanner();

        // Button continue

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returning early when not paused stops a second timer from being started over the
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured by the new timer as its starting length. The old timer's last tick
                // already stored it.
                long timeRemaining = MainActivity3.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if activity is paused or canceled
                        if (isPaused || isCanceled) {
                            cancel(); // Stop the countdown
                            return;
                        }
                        // Whole seconds, truncated, so 34950 ms shows "34".
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Gives the percentage of the full length still left. With duration 35 the
                        // divisor is 350, so 35000 gives 100 and 17500 gives 50. Integer division
                        // makes anything under 350 give 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Store the remaining time
                        MainActivity3.this.timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // A timer stopped by pause or by leaving must not trigger navigation.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Call onCountdownFinish method
                    }
                }.start();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // The sn_weiter text is handed to the TTS manager when resuming.
                    String initString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initString);
                }
            }
        });

        // Pausing stops the GIF at once. The countdown stops only at its next tick, when that tick
        // sees isPaused.
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String initString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initString);
                }
                isPaused = true;
            }
        });

        final ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving. The running timer cancels on its next tick,
                // and its onFinish returns without opening Pause_4.
                isPaused = true;
                isCanceled = true; // Set the canceled flag to true

                // Start Pause_3 activity
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The pausa text and this exercise's name are joined with no separator.
                    ttsManager.initQueue(pausa + name);
                }
                // The back arrow leads to Pause_3. Disabling the transition and calling finish
                // swaps screens without animation and keeps this one off the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Set the canceled flag to true

                // Start Pause_4 activity
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // The forward arrow goes to the same Pause_4 as the natural end, announced with
                // ejercicioNext.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown by its constructor. The exercise stays paused whichever
                // dialog button is chosen, except Salir, which leaves.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            } });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Found after the listeners are wired but before any timer starts, which is the first
        // place these views are used.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // --- Countdown Initial ---

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int as 35 * 1000 = 35000, then widened to long.
        long timeInMilliseconds = duration * 1000;
        // The first timer runs the full length. Its tick and finish bodies match the ones built by
        // continue.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if activity is paused or canceled
                if (isPaused || isCanceled) {
                    cancel(); // Stop the countdown
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // Store the remaining time
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish(); // Call onCountdownFinish method
            }
        }.start();
    }

    /**
     * Restarts only the GIF, for example on return from the detail screen. The countdown stays as
     * the flags left it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves directly. It opens the exit dialog and pauses
     * instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero. It zeroes the bar, optionally whistles and announces the
     * next exercise, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value, for example 400 ms left gives 400 / 350 = 1.
        // Zeroing shows the bar as empty.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        // Start Pause_4 activity
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finish the current activity
        finish();
    }

    /**
     * Builds the request with the test device, loads it into the banner, and then attaches a
     * listener whose two callbacks do nothing.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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


    /**
     * Forwards the resume to the banner. The null check covers a banner that was not found.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancelling here stops any timer callback from running after the activity is gone. The banner
     * is released as well.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds, wires and shows the exit dialog. setCancelable(true) lets back or an
     * outside tap dismiss it like Cerrar does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                } });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown so it cannot open Pause_4 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity. Then Clase6Nivel2Entreno21 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class));
                } });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar only dismisses the dialog. The countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                } });
            dialog.show();
        }
    }
}
