/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds with a progress bar and a seconds label, and can speak cues
 * through TTSManager. A CountDownTimer that ticks every 100 ms shares the isPaused, isCanceled and
 * timeRemaining fields with the click handlers. The handlers only set the flags, and the running
 * timer cancels itself on its next tick. Resume builds a fresh timer from timeRemaining. When the
 * countdown ends, or the user skips, this screen is replaced by Pause_6 (forward) or Pause_5
 * (back) and then finished.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, info, detail, share, close, back and skip actions and checked on every
     * tick; only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when skipping or exiting for good; resume clears it again along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. It starts at 0 and only onTick writes it, so resume
     * restarts from the last tick's value rather than the exact moment of pausing.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds. It sets the timer length (duration * 1000 ms) and scales
     * progress to the 0..100 range.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * These texts are fixed in onCreate. ejercicioName is spoken when skipping back, and
     * ejercicioNext when moving forward to Pause_6.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The info dialog pauses through the flag but never resumes, so the user must press the
        // resume button afterwards.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(MainActivity5.this);
            }
        });



        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";
        ejercicioNext = getResources().getString(R.string.trx_11);


        ImageView landscapeImage = (ImageView) findViewById(R.id.image);
        TextView title = (TextView) findViewById(R.id.titulo);
        landscapeImage.setImageResource(R.drawable.clases_b_06);
        title.setText(ejercicioName);

        // The whole GIF is read from assets into memory and handed to the view as bytes. If
        // reading fails, the view is left without an animation and onCreate carries on.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final local copies that the detail-screen listener below sends as extras.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;


        ImageView image4 = (ImageView) findViewById(R.id.ejer5);
        image4.setImageResource(R.drawable.ic_tool_8);


        // Opens DetailActivityClases with the extras titulo, desc, gif and video, pausing first so
        // the countdown does not run out while the detail screen is shown.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity5.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);

                MainActivity5.this.startActivity(detailIntent);
            }
        });

        // duration is parsed from a fixed string, so it is always 35 seconds.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String key = "35";
        duration = Integer.parseInt(key);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);

        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so it cannot stack a second timer on a running one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a new one is made, and only the newest is kept
                // in countDownTimer for onDestroy.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time. For example, pausing with 12,300 ms left
                // gives a new 12,300 ms timer with the same 100 ms tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and the timer cancels itself. Setting isPaused
                        // or isCanceled stops it within about 100 ms, and onFinish is then never
                        // reached.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is a percentage of duration, computed as millis / (35 *
                            // 10): 35,000 ms gives 100 and 17,500 ms gives 50, and integer
                            // division rounds down.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued only if the voz preference is on, which defaults to
                // true.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause stops the GIF and sets only isPaused. The timer is not cancelled here; it
                // cancels itself on its next tick, and timeRemaining keeps its last value for
                // resume.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }

                isPaused = true;
            }
        });

        ImageView skipback = (ImageView) findViewById(R.id.left);

        // Goes back to Pause_5 and announces the current exercise name;
        // overridePendingTransition(0, 0) turns off the transition animation.
        skipback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused so that any running timer cancels itself
                // on its next tick. Otherwise it could still reach onFinish and start Pause_6
                // after this activity has moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.pausa);
                    textToSay += ejercicioName;
                    ttsManager.initQueue(textToSay);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skipnext = (ImageView) findViewById(R.id.right);

        // Works like skip back, but announces ejercicioNext and opens Pause_6, the same screen
        // that a finished countdown leads to.
        skipnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.pausa);
                    textToSay += ejercicioNext;
                    ttsManager.initQueue(textToSay);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();



            }
        });

        // Opens the exit dialog and pauses. The dialog's close and continue buttons only dismiss
        // it, so the timer stays paused until resume is pressed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Pauses, then offers a plain-text share intent through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped and empties from the opposite end as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        // TTSManager is created after the listeners are set. This is enough because clicks can
        // only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first timer runs for 35,000 ms with 100 ms ticks. The label shows whole seconds, so
        // 34,950 ms shows 34.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;


                }
            }

            public void onFinish() {
                // The flags are checked again here because a pause may come after the last tick,
                // and a paused or skipped screen must not move on to Pause_6.
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even while the countdown stays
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
        // Back does not leave directly; it shows the exit dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit-confirmation dialog in its constructor, so callers only create an
     * instance. It can also be dismissed by back or by touching outside it.
     */
    private class DialogCerrarRutina {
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
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The timer is cancelled before leaving. Without this, a timer that was still
                    // running could launch Pause_6 after the user chose to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task, and then
                    // Clase6Nivel1Entreno15 is started fresh.
                    finishAffinity();

                    Intent homeIntent = new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class);
                    startActivity(homeIntent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared by both timers when the countdown ends normally. It plays the whistle and says the
     * next exercise name, each only if its preference is on (both default to true). It then moves
     * to Pause_6 and closes this screen.
     */
    private void onCountdownFinish() {
        // Sets the bar to zero directly instead of relying on the value left by the last tick.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); // play whistle sound
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSay = getResources().getString(R.string.pausa);
            textToSay += ejercicioNext;
            ttsManager.initQueue(textToSay);
        }

        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, so that device is served test ads.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }


    public void onResume() {
        super.onResume();

        // The banner is paused and resumed with the activity so that it stays idle while the
        // screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy(){
        super.onDestroy();
        // Cancels the stored timer so its ticks no longer touch this activity's views. Any earlier
        // timer was already cancelled by the resume handler that replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(mBottomBanner != null){
            mBottomBanner.destroy();

        }
    }
}
