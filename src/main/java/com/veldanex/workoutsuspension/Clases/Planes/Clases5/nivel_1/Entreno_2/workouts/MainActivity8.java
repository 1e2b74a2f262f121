/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF read from the app assets, a countdown with a progress bar, and a bottom banner ad. A
 * CountDownTimer ticks every 100 ms and writes the seconds left, the progress and timeRemaining;
 * on each tick it reads the shared isPaused and isCanceled flags, so the buttons stop it just by
 * setting them. Resume builds a new timer from timeRemaining. When the countdown ends, or the
 * right arrow is pressed, the screen moves to Pause_9; the left arrow moves to Pause_8. Voice
 * prompts and a whistle depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    /**
     * Length of the exercise in seconds. It sets the first timer's length (duration * 1000 ms) and
     * also scales the progress value in every tick.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set by pause, info, share, close and back, and cleared only by the resume button. A running
     * timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;

    /**
     * Set when the user leaves the screen, so a timer still running neither updates views nor
     * navigates from onFinish.
     */
    private boolean isCanceled = false;

    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;

    String ejercicioNext ;

    /**
     * The last millisUntilFinished a tick stored. Resume starts its new timer from this value, and
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno2(MainActivity8.this);
            }
        });

		// The name, description, GIF asset and video id of the current exercise. ejercicioNext is
		// the name of the following exercise and is only used in spoken announcements.
		ejercicioName= getResources().getString(R.string.z37);
        ejercicioDesc= getResources().getString(R.string.Desc_z37);
        ejercicioGif= "z37.gif";
        ejercicioVideo= "rOmAC7jScvU";

        ejercicioNext= getResources().getString(R.string.z32);


        ImageView foto_p = findViewById(R.id.image);
        foto_p.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName );




        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read whole into memory from assets. If the read fails the IOException is
        // swallowed and the screen carries on without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies are needed so the anonymous listener below can capture them and pass them
        // as extras to the detail screen.
        final String title = ejercicioName ;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity8.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Hides the extra exercise indicators in the shared layout.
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


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume does nothing unless the screen is paused, so pressing it while a timer
                // runs cannot start a second one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Resuming builds a new timer from the last remembered time, not from the full
                // duration, and the previous timer is cancelled first so only one runs.
                mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer cancels itself here instead of being
                        // restarted, which is why resume has to create a new instance.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a 0 to 100 scale. For duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 0 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Keeps a timer that reaches its end just after a pause or exit from
                        // moving on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                mCountDownTimer.start();

                // The voice preference counts as on when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The flag is set only after the announcement. The running timer stops at its next
                // tick, which is within 100 ms.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Both flags are set so the old timer stops updating and its onFinish cannot
                    // also open a pause screen.
                    isPaused = true;
                    isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.pausa) ;
                            ttsManager.initQueue(text +ejercicioName );
                        }


                    Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                    startActivity(intent);
                    // Passing 0, 0 turns off the transition animation, and finish removes this
                    // exercise from the back stack.
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Leads to the same screen as a countdown that runs to its end, without
                    // waiting for the timer.
                    isPaused = true;
                    isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.pausa) ;
                        ttsManager.initQueue(text +ejercicioNext );
                    }

                    Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog shows itself as soon as it is constructed, and the
                // workout pauses behind it.
                new DialogCerrarRutina(MainActivity8.this);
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

                // Opens the system chooser with a plain-text share of the app's store page.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));

            }

        });




        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);


        // The speech engine is created here, before the first timer starts, because pause, the
        // arrows and onCountdownFinish all queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown runs for the full duration. Later runs come from the resume button.
        mCountDownTimer = new CountDownTimer(duration * 1000, 100) {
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

            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        };

        mCountDownTimer.start();
    }

    /**
     * Restarts only the animation when the screen becomes visible again. The timer and isPaused
     * stay as they were, so a paused workout still needs resume.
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
     * Back does not leave the screen. It asks for confirmation through the close dialog and pauses
     * the workout.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation when constructed. Callers keep no reference to it,
     * and its buttons change the outer activity's flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the workout as cancelled before leaving so no timer callback can open
                    // a pause screen afterwards. finishAffinity then closes this activity and the
                    // ones below it in its task before the plan screen opens.
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();
                    Intent openMainActivity = new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class);
                    startActivity(openMainActivity);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. isPaused stays true, so the countdown waits until
                    // the user presses resume.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }


    /**
     * Runs when the countdown ends without a pause or exit. It clears the bar, plays the whistle
     * if enabled, announces the next exercise, and replaces this screen with Pause_9 without
     * animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

			if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa) ;
                ttsManager.initQueue(text +ejercicioNext );
            }

            Intent intent = new Intent(MainActivity8.this, Pause_9.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

    }

    /**
     * Loads the bottom banner with the test-device request. The listener's callbacks are empty, so
     * load and close events have no effect here.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    @Override
    public void onResume(){
        super.onResume();
        // The null checks keep these lifecycle calls from failing if the banner view was never
        // found.
        if(mBottomBanner!=null) mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops a timer that is still running from calling back into a destroyed
        // activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if(mBottomBanner!=null) mBottomBanner.destroy();
    }
}
