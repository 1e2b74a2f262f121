/*
 * Runs a 10-second get-ready pause before the next exercise, showing that exercise's name, a
 * looping GIF, and a countdown with a draining progress bar. onCreate loads the exercise strings
 * and asset, starts a helper CountDownTimer, and wires buttons that pause, resume, open details,
 * share, skip back or forward, or ask to quit. The timers and click handlers share the isPaused
 * and isCanceled flags and the timeRemaining field. A pause only sets a flag, and resuming builds
 * a new timer from timeRemaining. When a countdown ends unpaused, it can whistle and speak the
 * exercise name, then opens MainActivity5 and finishes this activity and the ones below it in the
 * task.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate. Every spoken cue goes through initQueue, and only when
     * the "voz" preference is on.
     */
    private TTSManager ttsManager = null;

   private  TextView textView;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds. It sets the starting milliseconds and is also the divisor that
     * scales remaining milliseconds to progress.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and skip. Ticks check it to cancel the timer and
     * onFinish checks it to skip navigation; only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for good (skip or quit), so a timer still running stops and its onFinish
     * never opens the next screen.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Last millisecond count seen by an unpaused tick, used as the start of a resumed timer. It
     * stays 0 if the pause comes before the first tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice so that device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicio0Name is spoken when stepping back; ejercicioName is the title and is spoken when
     * moving forward. The other three are handed to the detail screen, and ejercicioGif is also
     * the asset to load.
     */
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown. Nothing in this listener resumes them;
                // only continuar clears isPaused.
                gifImageView.stopAnimation();

                isPaused = true;
                 new DialogInfoClases5Nivel2Entreno10(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
                ejercicioName = getResources().getString(R.string.z38);
                ejercicioDesc =  getResources().getString(R.string.Desc_z38);
                // Asset file name built from the exercise key plus ".gif". It is opened from
                // assets below and also passed to the detail screen.
                ejercicioGif = "z38" + ".gif";
                ejercicioVideo= "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory, because GifImageView takes its content as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        ImageView imageRoundImage3 = findViewById(R.id.ejer5);
        imageRoundImage3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red colour resource.
        imageRoundImage3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView_cuadro = findViewById(R.id.image);
        imageView_cuadro.setImageResource(R.drawable.clases_05);


        // Final copies let the anonymous listener capture the values as they are at this point.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                // The countdown is paused before the detail screen opens, so it cannot expire and
                // move on while details are shown.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo",finalTitulo);
                intent.putExtra("desc",finalDesc);
                intent.putExtra("gif",finalGif);
                intent.putExtra("video",finalVideo);

                startActivity(intent);

            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView r = findViewById(R.id.textPausa);
        r.setText(R.string.preparate);

        // Read later for the "pito" and "voz" flags, both of which default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String stringValue = "10";
        // Duration is fixed at 10 seconds rather than read from the preferences.
        duration = Integer.parseInt(stringValue);

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be initialised before any initQueue call from onFinish or the buttons.
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms, with a tick interval of 100 ms.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag and the next tick, within 100 ms, cancels the timer. The
                // remaining time is kept in timeRemaining so "continuar" can start a fresh timer
                // from that point.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows "9" and the whole last second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 100, so the value is a percentage: 10000 ms
                    // gives 100 and 4300 ms gives 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, so it holds the last time shown before a
                    // pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that lands after the last tick still prevents the whistle and
                // navigation here.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    // Announces the upcoming exercise as its screen opens.
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity instead of finish, so back from MainActivity5 does not return to
                // this pause or to earlier screens in the task.
                finishAffinity();

            }
        };
        countDownTimer.start();



        ImageView b_close = findViewById(R.id.buttonClose);
        b_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is then paused
                // behind it.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView b_share = findViewById(R.id.buttonShare);
        b_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pauses before the chooser covers the screen, so time does not run out while
                // sharing.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // Construct the text message to be shared
                String appUrl = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                String shareMessage = appUrl;

                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sendIntent.setType("text/plain");

                // The chooser makes the user pick a target app each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)) {
                    // Spoken cue for resuming, taken from the sn_weiter string.
                    final String text = Pause_5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    // A paused timer normally cancels itself on its next tick. Cancelling again
                    // covers a pause whose next tick has not come yet, so two timers never run.
                    countDownTimer.cancel();
                }
                // Progress still divides by duration * 10, so the bar continues from where it
                // stopped: 4300 ms left resumes at 43.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                    // Same flag guard and end-of-pause steps as the first timer, so either timer
                    // leads to the same next screen.
                    if (isPaused || isCanceled) return;
                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {
                        final String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer is not cancelled here; its next tick sees the flag and cancels
                // it.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    final String text = Pause_5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps its onFinish from also
                // opening MainActivity5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }

                // Returns to the previous exercise, MainActivity4. Only this activity is finished,
                // unlike the finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity5, speaking its
                // exercise name as it would on finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example on return from
        // the detail screen.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops animating while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
          // Back shows the quit dialog instead of leaving; super is not called, so the activity
          // stays open and paused.
          new DialogCerrarRutina(Pause_5.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner so it pauses and resumes with the
            // screen.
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
        // Cancelling here keeps a pending timer from opening MainActivity5 after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance shows the quit dialog; the caller keeps no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like the close icon, and none of these resume
            // the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonExit5 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonok6 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonok7 = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonExit5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonok6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled so a timer that is still ticking stops and cannot navigate,
                    // then replaces this screen with Clase5Nivel2Entreno10.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
                }
            });
            buttonok7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays set, so the user still has to tap
                    // continuar on the screen to resume.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



}
