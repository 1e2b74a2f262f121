/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise GIF, counts down a
 * fixed 30 seconds with a label and progress bar, and then moves on to the next rest screen. A
 * shared pair of flags, isPaused and isCanceled, coordinates the click handlers with the running
 * countdown, which checks them on every tick and cancels itself when either is set. timeRemaining
 * carries the last ticked value so the resume button can start a fresh countdown from where the
 * old one stopped. When the preferences allow, spoken cues go through TTSManager and a whistle
 * plays at the end; the screen can also hand off to the previous or next rest screen, a detail
 * screen, a share chooser or an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate; ejercicioName is spoken when stepping back and
     * ejercicioNext when stepping forward or when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Registered as a test device on the banner's AdRequest in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * Shared pause flag: ticks cancel the countdown while it is true, and the resume button acts
     * only when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a late tick or onFinish cannot still trigger
     * navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value reported by a running tick; resuming counts down from here, and
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, hence the SuppressLint on this method.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stopping the GIF and raising isPaused freezes the screen; the countdown notices
                // the flag on its next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases9Nivel2(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        //load gif from asset folder
        try {
            // The GIF is read from the assets folder into a byte array for the view; if the asset
            // cannot be read the exception is swallowed and the screen carries on without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies let the anonymous click listener below capture the values it puts
        // into the detail Intent.
        final String name = ejercicioName;
        final String desc_inten = ejercicioDesc;
        final String gif_inten = ejercicioGif;
        final String video_inten = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent activity = new Intent(MainActivity6.this, DetailActivityClases.class);
                activity.putExtra("titulo",name);
                activity.putExtra("desc",desc_inten);
                activity.putExtra("gif",gif_inten);
                activity.putExtra("video",video_inten);
                startActivity(activity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it sets the total countdown (30 * 1000 ms) and the divisor
        // used for the progress value.
        duration = Integer.parseInt("30");

        ImageView ejer9 = findViewById(R.id.ejer9);
        // Image views ejer9 to ejer15 are collapsed with GONE so they take up no space in the
        // layout.
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //++++++++Ad Mob Banner+++++++++
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //++++++++Ad Mob Banner+++++++++

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while the countdown is running, so a tap cannot restart it from an old
                // timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start the CountDownTimer with the remaining time
                long timeToCountDown = timeRemaining;
                // Any previous countdown is cancelled before the field is replaced, so no two
                // timers update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh countdown from the saved timeRemaining, with the same tick and finish
                // logic as the one started in onCreate.
                countDownTimer = new CountDownTimer(timeToCountDown, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Verificar si el temporizador está en pausa o cancelado
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the timer
                        } else {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress scale as the first countdown, for example 12000 ms
                            // left gives 12000 / 300 = 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // A countdown that reaches its end after a pause or exit must not move on
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue follows the "voz" preference, which counts as on when it has
                // never been set.
                if(sharedPref.getBoolean("voz",true)) {

                    String t = getResources().getString(R.string.sn_weiter);
                    String t2 = t + "";
                    ttsManager.initQueue(t2);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The GIF stops at once, but the countdown only stops on its next tick, once it
                // sees isPaused.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {

                    String t = getResources().getString(R.string.sn_pause);
                    String t2 = t + "";
                    ttsManager.initQueue(t2);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are raised so the running countdown cancels itself and its onFinish
                // cannot also navigate.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {

                    String t = getResources().getString(R.string.pausa);
                    String t2 = ejercicioName + "";
                    ttsManager.initQueue(t+t2);
                }

                // Goes to Pause_6 with no transition animation; finish() drops this screen so Back
                // does not return to it.
                Intent activity = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {

                    String t = getResources().getString(R.string.pausa);
                    String t2 = ejercicioNext + "";
                    ttsManager.initQueue(t+t2);
                }

                // Goes to Pause_7, the same screen the countdown opens when it ends on its own.
                Intent activity = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Creating the helper builds and shows the exit dialog; the countdown is paused
                // while it is open.
                new DialogCerrarRutina(MainActivity6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pauses the exercise, then offers the app's store link as plain text through the
                // system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }});

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw from the opposite side as its value falls
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created here, after the listeners are set, but still before any click can arrive,
        // because clicks are only dispatched once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Define the total time in milliseconds and the interval in milliseconds
        long totalTime = duration * 1000;
        long interval = 100;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Start the CountDownTimer
        countDownTimer = new CountDownTimer(totalTime, interval) {
            public void onTick(long millisUntilFinished) {

                // Verificar si el temporizador está en pausa o cancelado
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the timer
                } else {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Milliseconds left divided by duration * 10 gives a value from 100 down to 0:
                    // 30000 / 300 = 100, 15000 / 300 = 50, 299 / 300 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Skips the hand-off if the exercise was paused or left before the end.
                if (isPaused || isCanceled) return;
                onCountdownFinish();

            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the activity becomes visible, for example on return from the
        // detail screen; isPaused is left unchanged, so the countdown stays stopped until
        // continuar is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it pauses the exercise and asks through the
        // exit dialog.
        new DialogCerrarRutina(MainActivity6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog; it exists only while shown, and its buttons change this activity's
     * state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context con){

            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses it; like Cerrar and Continuar, that leaves
            // isPaused true, so the exercise stays paused until continuar.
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
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Keeps a countdown tick that is still pending from navigating after the user
                    // chose to exit.
                    isCanceled = true;

                    dialog.dismiss();
                    // Clears this task's activities and then opens Clase9ActivityNivel_2 as the
                    // place to land.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only closes the dialog; resuming the countdown still needs the continuar
                    // button.
                    dialog.dismiss();
                }});

            dialog.show();
        }
    }

    /**
     * Runs when the countdown ends without a pause or cancel: it clears the bar, gives the
     * optional whistle and spoken cue, then hands off to Pause_7 and finishes.
     */
    private void onCountdownFinish() {
        // The last tick arrives with some time still left, so the bar is set to 0 explicitly.
        progressBar.setProgress(0);

        // The whistle follows the "pito" preference, which counts as on when it has never been
        // set.
        if(sharedPref.getBoolean("pito",true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {

            String t = getResources().getString(R.string.pausa);
            String t2 = ejercicioNext + "";
            ttsManager.initQueue(t+t2);
        }
        Intent activity = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(activity);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device and is loaded straight into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so ad load and close events change nothing on this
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner, matching the pause forwarded in onPause.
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
        // Stops the countdown so no tick or finish callback runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
