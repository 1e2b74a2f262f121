/*
 * Runs one timed exercise screen in a sequence. It shows the exercise title and an asset GIF and
 * counts down 20 seconds with a seconds label and a progress bar. When the countdown ends on its
 * own, it whistles, announces the next exercise and replaces itself with Pause_4. The left and
 * right buttons jump to Pause_3 or Pause_4 at once, and the close button or back key opens a
 * dialog that can leave the routine for the plan screen. Pause, info, share, close and back all
 * set isPaused; the running timer checks isPaused and isCanceled on each tick and cancels itself,
 * and the continue button builds a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every exit that leaves the routine (left, right, countdown end, or the dialog's exit) finishes
 * this activity, so each visit starts with fresh countdown state.
 */
@SuppressWarnings("deprecation")
public class MainActivity3 extends AppCompatActivity {


    /**
     * ejercicioNext is the name spoken before moving on, both from the right button and when the
     * countdown ends; the other four fill the title, the GIF and the detail extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Created near the end of onCreate; no click is delivered before onCreate returns, so the
     * listeners that speak always find it set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * isPaused is cleared only by the continue button. isCanceled is set before leaving the screen
     * and also cleared by continue. Either flag makes the next tick cancel the timer and makes
     * onFinish return early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Updated on each live tick; it is 0 until the first tick arrives.
     */
    private long timeRemaining = 0;

    // *** AdMob
    private AdView mBottomBanner;
    /**
     * Passed as a test device with every banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fixing portrait keeps a rotation from recreating the activity and restarting the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // The info dialog pauses the animation and the countdown; closing it does not unpause, so
        // the continue button is needed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView imgRes = findViewById(R.id.image);
        imgRes.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A read failure is swallowed and the screen carries on without a GIF.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo2_ = ejercicioName;
        final String descripcion_ = ejercicioDesc;
        final String gif_ = ejercicioGif;

        final String video_ = ejercicioVideo;

        // Each exercise screen uses the shared activity_clase_ejercicio_tabata layout and sets the
        // icon of its own slot; this one fills ejer3.
        ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2_);
                intent.putExtra("desc", descripcion_);
                intent.putExtra("gif", gif_);

                intent.putExtra("video", video_);
                MainActivity3.this.startActivity(intent);
            }
        });


        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        String contador = "20";
        // Parsed from a constant, so it is always 20 and the first timer runs 20000 ms.
        this.duration = Integer.parseInt(contador);



        // *** Ad

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView btnSkipForward = findViewById(R.id.continuar);
        btnSkipForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the countdown is running is ignored, so it cannot start a second
                // timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                // Resume the timer
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled, so the new one starts from the last live
                // tick. For example, 7300 ms shows 7 and sets the bar to 36.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a new timer from the saved timeRemaining, and the paused timer is
                // cancelled first. If timeRemaining is still 0, the timer runs out almost at once
                // and onFinish moves on to the next exercise.
                countDownTimer = new CountDownTimer(remainingTime, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 200, so 20000 ms gives 100 and 10000 ms gives 50, a
                            // share of the full 20 seconds even after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here, within one 100 ms
                            // interval; timeRemaining keeps the last live value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Covers a timer that hits zero in the same interval in which the user
                        // paused or left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // "voz" defaults to true, so the resume cue is spoken unless speech was turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops at once; the timer stops on its next tick when it sees isPaused.
                gifImageView.stopAnimation();
                // Pause the timer
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                // isCanceled stops the running timer on its next tick, so it cannot also reach
                // onFinish and open Pause_4 after this screen has been left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // Speaks the pause text followed by the current exercise's name.
                    ttsManager.initQueue(text + ejerName);
                }
                // Go to previous exercise
                Intent intent =new Intent(MainActivity3.this, Pause_3.class);
                // Pause_3 opens with no transition animation and this activity finishes, so back
                // from there does not return here.
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView skipNext = findViewById(R.id.right);
        skipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                // Same as the previous button: the timer is cancelled so onFinish cannot open a
                // second Pause_4 after this one.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    // Announces the exercise that follows, the same message onCountdownFinish
                    // speaks.
                    ttsManager.initQueue(text + nextExercise);
                }
                // Go to next exercise
                Intent intent =new Intent(MainActivity3.this, Pause_4.class);
                // Pause_4 replaces this screen exactly as it would when the countdown ends on its
                // own.
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the dialog leaves isPaused true, so the countdown stays stopped until
                // continue is pressed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND through the system chooser; the countdown is still
                // paused on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.setType("text/plain");
                MainActivity3.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as the progress value
        // falls.
        this.progressBar.setRotation(180);
        this.textView = (TextView) this.findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);




        // Start the timer
        countDownTimer = new CountDownTimer(this.duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each live tick updates the seconds label, the bar and timeRemaining together, so
                // a pause resumes from what was last shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update progress bar as the timer progresses
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 20 the divisor is 200: 15000 ms gives 75.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Returns early when the user paused or left in the final interval, so Pause_4 is
                // opened only once.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on return from the detail screen or the share chooser; only the animation
        // restarts, and the countdown stays paused.
        gifImageView.startAnimation(); // start the animation when the activity starts
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // stop the animation when the activity stops
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it goes through the same
        // dialog as the close button.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs only when a countdown reaches zero without being paused or cancelled. It plays the
     * whistle and announces the next exercise, each if its preference is on (both on by default),
     * then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {

        // The bar is emptied before the whistle and speech, then the screen is replaced.
        this.progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(text + nextExercise);
        }

        // Pause_4 opens with no transition animation, and finish removes this screen from the back
        // stack.
        Intent intent =new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        this.finish();

    }


    // *** Ad MOB

    private void setUpBottomBanner() {

        // The banner request carries the test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty; loading needs no follow-up here.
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
        // Forwarding resume, pause and destroy to the banner ties its work to the activity
        // lifecycle.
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
        // Cancelling here stops a countdown that is still running when the activity is destroyed
        // without a button having set isCanceled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the dialog from its constructor; callers create it with new and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside dismisses it like the close and continue
            // buttons; none of these unpauses the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling first makes sure the timer cannot finish and open Pause_4 while
                    // the screen is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity together with those below it in the task
                    // that share its affinity, so the routine screens are not left behind the plan
                    // screen opened next.
                    MainActivity3.this.finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel2Entreno3.class);
                    MainActivity3.this.startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Shown as soon as it is built; the caller sets isPaused right after.
            dialog.show();
        }

    }


}
