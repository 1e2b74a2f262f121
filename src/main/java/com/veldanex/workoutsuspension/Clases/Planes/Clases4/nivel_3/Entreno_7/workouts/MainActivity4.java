/*
 * Runs one timed exercise screen of a workout session. It shows the exercise GIF from assets with
 * its title, counts down 40 seconds on a progress bar and seconds label, then opens the next pause
 * screen. The pause, continue, skip and close controls share the isPaused, isCanceled and
 * timeRemaining fields with the CountDownTimer callbacks, which cancel themselves on their next
 * tick once a flag is set. Continue builds a fresh timer from timeRemaining. Voice prompts through
 * TTSManager and a whistle through SoundPool are switched by the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.Clase4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.DialogInfoClases4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Data for the current exercise; ejercicioNext names the following exercise and is spoken on
     * skip and on finish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds; it sets both the timer length and the progress divisor.
     */
    private int duration;
    /**
     * Set by every control that halts the exercise; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a pending onFinish cannot navigate a second time;
     * continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count recorded by a tick, used by continue as the length of the new timer;
     * it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the exercise; nothing resumes it automatically, so the
                // user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno7(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext =getResources().getString(R.string.z38);

        // Hides the ejer11 to ejer15 views that this layout shares with other screens.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener can capture the exercise data.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen for this exercise; the countdown stays paused while it
                // is shown.
                Intent intent5 = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent5.putExtra("titulo", titulo0);
                intent5.putExtra("desc", desc0);
                intent5.putExtra("gif", gif0);
                intent5.putExtra("video", video0);
                startActivity(intent5);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives a 40000 ms timer further down.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while paused; tapping continue during a running countdown does
                // nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may not have ticked since the pause, so it can still be alive;
                // without this cancel, both timers would update the views and both could call
                // onCountdownFinish once the flags are cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the time left at the last recorded tick, ticking every 100 ms like
                // the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration times 10, which is 400 for 40 seconds: 40000
                            // ms gives 100, 20000 ms gives 50 and 399 ms gives 0, so progress
                            // falls from 100 to 0.
                            int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that arrives after the last tick still stops the move
                        // to the next screen.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                // A missing "voz" preference counts as true, so voice prompts are on by default.
                if (sharedPref.getBoolean("voz", true)) {

                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the countdown stops on its next tick and keeps its
                // time in timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer and block its onFinish, so only this handler
                // navigates.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String string2 = getResources().getString(R.string.pausa);
                    final String text1 = ejercicioName;
                    // The pause prompt is spoken followed by the current exercise's name.
                    final String combine3 = string2 + "" + text1;
                    ttsManager.initQueue(combine3);
                }
                // Pause_4 is the pause screen before this exercise, and Pause_5 is the one after
                // it.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack; the zero transitions
                // suppress the activity animation.
                finish();
            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it announces and opens the pause before the next
                // exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String string2 = getResources().getString(R.string.pausa);
                    final String text1 = ejercicioNext;
                    final String combine3 = string2 + "" + text1;
                    ttsManager.initQueue(combine3);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //************************************************************************************************************************************************************
        //BUTTONS
        //************************************************************************************************************************************************************

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so no reference to it is
                // kept.
                new MainActivity4.DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise and offers a plain-text link through the system share
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //************************************************************************************************************************************************************
        //PROGRESSBAR
        //************************************************************************************************************************************************************

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Converts the duration in seconds to milliseconds for the timer.
        int timerInMillis = duration * 1000;

        // The first countdown of the screen starts at once when the screen is created.
        countDownTimer = new CountDownTimer(timerInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Cancelling from inside onTick is how every pause takes effect; timeRemaining
                // keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 12850 ms shows as 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Skipping here avoids navigating after a pause or cancel that arrived near the
                // end.
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }

        };
        countDownTimer.start();
    }

    @Override
    protected void onStart () {

        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop () {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once; it asks for confirmation and pauses the exercise.
        new MainActivity4.DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set; it ends the exercise and moves
     * to the pause before the next one.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // The whistle is on by default when the "pito" preference is missing.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            final String string2 = getResources().getString(R.string.pausa);
            final String text1 = ejercicioNext;
            final String combine3 = string2 + "" + text1;
            ttsManager.initQueue(combine3);
        }
        // Same path as the right button: this screen is replaced by Pause_5 and finished.
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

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

    @Override
    public void onResume() {

        super.onResume();


        // The banner follows the activity lifecycle: resume here, pause in onPause and destroy in
        // onDestroy.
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

        // Stops the timer so its callbacks do not update views or navigate after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {

            mBottomBanner.destroy();
        }
    }

    //************************************************************************************************************************************************************
    //DIALOG
    //************************************************************************************************************************************************************

    private class DialogCerrarRutina {
        /**
         * Closing the dialog with the close button, with continue, or with back leaves isPaused
         * set, so the countdown stays halted until the continue button on the screen is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blocks any pending timer callback from opening the next pause screen while
                    // the session is left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task, then opens the plan
                    // screen Clase4Nivel3Entreno7.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the exercise is resumed with the continue button on
                    // the screen.
                    dialog.dismiss();
        }
        });
            dialog.show();
    }}

}
