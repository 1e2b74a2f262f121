/*
 * Runs a ten-second "get ready" countdown before the next exercise. It shows that exercise's name
 * and animated GIF and counts down in a text view and a progress bar. When the countdown ends, it
 * can blow a whistle and speak the exercise name, then opens MainActivity3. The click handlers and
 * the timers share the isPaused, isCanceled and timeRemaining fields. Pausing sets a flag that the
 * running timer reads on its next tick to cancel itself, and Continue starts a new timer from
 * timeRemaining. The left and right arrows skip to MainActivity2 or MainActivity3, and closing
 * offers a dialog that can leave the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_4.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the latest tick, used to seed the timer that Continue creates. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Timers read this on every tick and in onFinish. Setting it to true stops the countdown
     * within about 100 ms and keeps onFinish from navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left by an arrow or by the dialog's exit button, so that a timer
     * still running neither ticks on nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds, also the divisor base for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Prevent the screen from rotating
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //add the activity
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info icon pauses the countdown and the GIF before it opens the level's info dialog.
        // Only the Continue control restarts the countdown.
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33); // Name of last exercise

        ejercicioName = getResources().getString(R.string.z38); // Name of existing exercise
        ejercicioDesc = getResources().getString(R.string.Desc_z38); // Description of the exercise

        // The asset filename is loaded below as raw bytes. The video id is passed as an extra to
        // the detail screen.
        ejercicioGif = "z38.gif"; // Gif of the exercise
        ejercicioVideo = "8XToAM3I8YE"; // Id of the youtube video

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // initialize GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed. The view then shows no
        // animation, but the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        final ImageView ejer3Image = (ImageView) findViewById(R.id.ejer3);
        ejer3Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the red color resource.
        ejer3Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageFooter = (ImageView) findViewById(R.id.image);
        imageFooter.setImageResource(R.drawable.clases_06);

        // These final locals are what the detail screen receives as its "titulo", "desc", "gif"
        // and "video" extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout imageViewInfo = (LinearLayout) findViewById(R.id.info);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses this countdown. The countdown stays stopped on
                // return until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(Pause_3.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        // make a request to load the bottom banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Seting timer and TTS

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //get settings from shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 10 seconds. The preferences are only read for the "pito"
        // whistle and "voz" voice flags, both of which default to true.
        String durationPref = "10";

        duration= Integer.parseInt(durationPref);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);

        //timer text

        textView = (TextView) findViewById(R.id.timer);

        //initialize TTS
        ttsManager = new TTSManager();
        // The TTS manager is initialized here, before any timer callback or click handler queues
        // speech through it.
        ttsManager.init(this);

        // 10 seconds times 1000 gives 10000 ms, which is counted down in 100 ms ticks.
        long milis = duration*1000; //get milis

        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(milis, 100) {

            public void onTick(long millisUntilFinished) {
                // A pause is handled by the timer cancelling itself on its next tick.
                // timeRemaining then keeps the value from the last tick that ran.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9999 ms shows "9" and the final sub-second
                    // stretch shows "0".
                    textView.setText("" + millisUntilFinished / 1000); // update the number

                    // The divisor is duration*10, which is 100 for 10 seconds. So 10000 ms gives
                    // 100, 5000 ms gives 50 and 99 ms gives 0, a percentage of the full duration
                    // left.
                    int progress= (int) (millisUntilFinished/(duration*10));

                    progressBar.setProgress(progress);

                    timeRemaining  = millisUntilFinished;
                }
            }

            public void onFinish() {
                // This guard covers a pause or exit that lands between the last tick and the
                // finish, so the activity doesn't jump ahead while paused or after already
                // leaving.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true )) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true )) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0); //reset the timer

                Intent myIntent = new Intent(Pause_3.this, MainActivity3.class);
                Pause_3.this.startActivity(myIntent);
                Pause_3.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back won't return to this pause screen. The arrow buttons use
                // plain finish instead.
                finishAffinity();
            }
        }.start(); // start the timer


        // Botons-------------------------------------------------------------------------

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens first, and then the countdown is paused. Its close and continue
                // buttons only dismiss it, so the timer stays stopped until the on-screen Continue
                // is pressed.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" );
                sendIntent.setType("text/plain");


                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Continue returns immediately unless the countdown is paused.
                if (!isPaused) return;

                // when resuming, pass the remaining time to a new CountDownTimer
                if (sharedPref.getBoolean("voz", true )) {
                    // The spoken resume cue is the string resource sn_weiter, queued only when the
                    // "voz" setting is on.
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer is created, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000); // update the number

                            // Progress stays relative to the full duration, not to the resumed
                            // span. Resuming at 4000 ms shows 40 and keeps falling from there.
                            int progress= (int) (millisUntilFinished/(duration*10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true )) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true )) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0); //reset the timer

                        Intent myIntent = new Intent(Pause_3.this, MainActivity3.class);
                        Pause_3.this.startActivity(myIntent);
                        Pause_3.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF. The running timer then cancels itself on its
        // next tick, and Continue resumes from timeRemaining.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true )) {
                    String name =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any running timer stop and skip its onFinish, so it
                // cannot start MainActivity3 after this screen has already moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true )) {
                    // Going back announces the previous exercise's name, matching the
                    // MainActivity2 screen opened below.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent myIntent2 = new Intent(Pause_3.this, MainActivity2.class);
                Pause_3.this.startActivity(myIntent2);
                Pause_3.this.overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the countdown's end, so earlier
                // activities in the task remain.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward reaches the same MainActivity3 as a finished countdown does.
                // The flags stop the timer from also starting it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true )) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent myIntent3 = new Intent(Pause_3.this, MainActivity3.class);
                Pause_3.this.startActivity(myIntent3);

                Pause_3.this.overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {

        super.onStart();

        // The GIF restarts whenever the activity becomes visible, even when the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Detener el progressBar y mostrar un diálogo
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Dialog asking whether to leave the routine
     */
    private class DialogCerrarRutina {
        /**
         * The dialog has no title, can be cancelled and has a transparent window background, so
         * the layout draws its own frame. Only the exit button changes state.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled is set before the dialog is dismissed, so a timer that is still
                    // pending won't navigate after the activity finishes and returns to
                    // Clase6Nivel1Entreno4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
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

    /**
     * This id is registered as a test device in the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Initiates the setup of the bottom banner AdView.
     */
    private void setUpBottomBanner() {
        // The AdView must already be found from the layout, since it is dereferenced here.
        // onCreate assigns mBottomBanner just before calling this method.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad triggers no behavior
        // here.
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
        // The AdView's lifecycle follows the activity. It is paused here, resumed in onResume and
        // destroyed in onDestroy, and each call is guarded against a null view.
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
        // Cancelling the timer here stops a countdown that is still running from firing onFinish
        // and starting MainActivity3 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
