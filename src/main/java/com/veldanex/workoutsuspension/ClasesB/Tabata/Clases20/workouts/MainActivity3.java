/*
 * Runs one 20-second exercise screen of a tabata routine. It shows the exercise title and a
 * looping GIF read from assets, counts down with a seconds label and a progress bar, then hands
 * over to the next pause screen. All button handlers share one CountDownTimer field, the isPaused
 * and isCanceled flags and timeRemaining. Pausing and navigating only set flags, and the running
 * timer cancels itself on its next tick, while Continue builds a fresh timer from timeRemaining. A
 * timer that reaches zero with no flag set calls onCountdownFinish, which opens Pause_4. The
 * arrows jump straight to Pause_3 or Pause_4, and the exit dialog returns to Clase20Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.DialogInfoClases20;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases20.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Bottom ad view. onCreate finds it, setUpBottomBanner loads it, and it is then paused,
     * resumed and destroyed along with the activity.
     */
    private AdView mBottomBanner;
    /**
     * Exercise data set once in onCreate. The name and next name feed the voice prompts, and name,
     * description, GIF file and video id are sent to the detail screen.
     */
    String ejercicioName,ejercicioNext,ejercicioGif,ejercicioVideo,ejercicioDesc;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, fixed at 20 in onCreate. It sets the first timer's length and
     * the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * True while the countdown should stay halted. Pause, info, detail, share, close, back and
     * both arrows set it, and only Continue clears it. A timer that sees it on a tick cancels
     * itself.
     */
    private boolean isPaused = false;
    /**
     * The timer currently counting. Continue cancels and replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last unhalted tick, which Continue restarts from. It stays 0 until
     * the first tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Passed to the ad request builder in setUpBottomBanner to mark a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set when the screen is being left, by the arrows or the exit button, so that no timer still
     * alive can update views or open Pause_4. Continue resets it.
     */
    private boolean isCanceled = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // The info icon stops the GIF, halts the countdown and shows the info dialog. Closing that
        // dialog does not resume the countdown; the user must tap Continue.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20(MainActivity3.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_17);
        ejercicioDesc = getResources().getString(R.string.trx_17);
        ejercicioGif = "trx_17.gif";
        ejercicioVideo = "bbwHnc35guY"; //id video from yt
        ejercicioNext = getResources().getString(R.string.trx_07);

        ImageView img=(ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_11);

        TextView titulo=(TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into a byte array for the view. If the asset cannot be read,
        // the exception is swallowed, the GIF area stays empty and the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copies the fields into local variables so the anonymous listener below can capture them,
        // since Java only lets inner classes capture effectively final locals.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ejer3=(ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area halts the countdown and opens the detail screen with the four
        // exercise values as extras. On return, onStart restarts the GIF, but the countdown stays
        // halted until Continue.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With duration 20, the first timer runs duration*1000 = 20000 ms, and duration*10 = 200
        // is the divisor that maps remaining milliseconds to a progress value from 100 down to 0.
        String durationString = "20";
        int durationint = Integer.parseInt(durationString);
        this.duration = durationint;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the countdown is halted, so tapping it during a run
                // never starts a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before its reference is overwritten, so at most one
                // timer stays reachable and ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer only counts the saved time left. For example, if paused at 12300
                // ms it counts down 12300 ms, and because progress still divides by the
                // full-length divisor 200, the bar resumes at 61 instead of jumping back to 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The old timer cancels itself on its next tick once paused, so pausing
                        // never stops a timer directly. Clearing isPaused and isCanceled first lets
                        // this new timer run.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates the seconds, so 12999 ms shows as 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // onFinish is reached only if this timer ran to zero without being
                        // canceled on a tick. It then advances to Pause_4 as if the user had
                        // tapped next.
                        onCountdownFinish();
                    }
                }.start();
                // Says the resume prompt unless the "voz" preference is off; the preference
                // defaults to on.
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        // Pause only stops the GIF, speaks the prompt and sets the flag. The timer cancels itself
        // on its next tick, and timeRemaining keeps the value last shown for Continue to use.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the countdown timer when an ImageView is clicked
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the countdown timer and go to the previous pause
                isPaused = true;
                // Setting isCanceled as well as isPaused keeps the running timer from updating
                // views or firing onFinish after this screen has moved on to Pause_3.
                isCanceled = true;
                // Speaks the pause prompt followed by the current exercise's name. The right arrow
                // and onCountdownFinish use the next exercise's name instead.
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.pausa);
                    String s3 = ejercicioName;
                    s = s + s3;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Called right after startActivity to suppress the switch animation. finish then
                // removes this screen so it does not stay behind Pause_3.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the countdown timer and go to the next pause
                isPaused = true;
                // Setting isCanceled keeps the running timer from also reaching onFinish, which
                // would open Pause_4 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.pausa);
                    String s3 = ejercicioNext;
                    s = s + s3;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close stops the GIF, halts the countdown and shows the exit dialog. Dismissing the
        // dialog without leaving keeps the countdown halted until Continue.
        ImageView buttonClose=(ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Share halts the countdown and opens the system chooser to send the store link as plain
        // text.
        ImageView compartir=(ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT,shareBody);


                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Text-to-speech is set up before the first timer starts and before any button can fire.
        // Every voice prompt on this screen goes through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);
        // The first timer counts 20000 ms in 100 ms ticks. Each tick with no flag set updates the
        // seconds label, the progress (15000 ms gives 15000 / 200 = 75) and timeRemaining. A tick
        // with a flag set cancels the timer.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The flags are checked again here, so a pause or exit set after the last update
                // still blocks the move to Pause_4.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, for example on return from the
        // detail screen, and stops in onStop. Neither method touches the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. Like the close icon, it shows the exit dialog and halts
        // the countdown.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Shared end of the exercise: resets the bar, plays the whistle and announces the next
     * exercise if the "pito" and "voz" preferences allow, both on by default, then replaces this
     * screen with Pause_4.
     */
    private void onCountdownFinish() {
        // Set progress to 0 when the countdown ends
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String s = getResources().getString(R.string.pausa);
            String s3 = ejercicioNext;
            s = s + s3;
            ttsManager.initQueue(s);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the ad.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }
            @Override
            public void onAdClosed() {

            }
        });
    }
// FORCE RESUME OF AdView ON RESUME
    @Override
    public void onResume() {
        super.onResume();
        // The view is null only if findViewById found no banner in the layout, in which case the
        // lifecycle forwarding is skipped.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // FORCE PAUSE OF AdView ON PAUSE
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    // FORCE DESTROY OF AdView ON DESTROY
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the live timer stops it from ticking or finishing into the views of a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation that shows itself as soon as it is constructed, so callers never keep the
     * instance. The close icon and the continue button only dismiss it, leaving the countdown
     * halted. The exit button marks the timer cancelled, closes this activity and those below it
     * with the same affinity through finishAffinity, and then starts Clase20Activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); // Se puede cancelar
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // Establecemos la vista

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Descartamos el diálogo

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stop the countdown timer and leave the routine
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase20Activity.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Descartamos el diálogo

                }
            });
            dialog.show();

        }
    }
}
