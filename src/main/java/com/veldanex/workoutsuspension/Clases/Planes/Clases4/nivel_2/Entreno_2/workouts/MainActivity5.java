/*
 * Runs one timed exercise of a routine: it loads the exercise's strings and GIF asset, then counts
 * down 40 seconds into a seconds label and a progress bar. All controls share two flags, isPaused
 * and isCanceled. Pausing only sets a flag; the running timer sees it on its next tick and cancels
 * itself, and onFinish does nothing while either flag is set. Resuming builds a fresh timer from
 * timeRemaining, the value the last running tick stored. The timer's end and the right arrow go to
 * Pause_6 and the left arrow goes to Pause_5, with whistle and speech cues gated by the pito and
 * voz preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Read from resources in onCreate and appended to the spoken pause text on the right arrow and
     * when the countdown ends.
     */
    String ejercicioNext;

    /**
     * Set once in onCreate and copied into final locals so the info listener can send them to
     * DetailActivityClases; ejercicioGif is also the asset file the GIF view loads.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, and also the scale for the progress value, so changing it
     * changes both the start time and the bar arithmetic.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    // Pause or resume timer
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, by either arrow or by the exit button of the close
     * dialog. Like isPaused, it makes the next tick cancel the timer and makes onFinish return;
     * only continuar clears it.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Milliseconds left as of the last tick that ran while not paused, and continuar restarts from
     * it. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation, so turning the device does not recreate the activity
        // mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause before the info dialog opens; the timer cancels
                // itself on its next tick, and the user resumes with continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno2(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejercicioNext = getResources().getString(R.string.z73);

        // Set Title
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Get GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory. If it cannot be opened, the exception is swallowed,
        // the view stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them; they hold the
        // values as of this point in onCreate.
        final String titu, des, g, v;
        titu = ejercicioName;
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;

        // bottom navigation
        ImageView ejercicio5 = (ImageView) findViewById(R.id.ejer5);
        // Sets the icon of the ejer5 slot in the shared exercise layout.
        ejercicio5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer11);
        // The shared layout has slots up to ejer15, and this routine hides ejer11 through ejer15.
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds, parsed from a string literal, so a non-numeric value here would throw
        // NumberFormatException during onCreate.
        duration = Integer.parseInt("40");

        // Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner uses the field
        // directly.
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running; resuming only proceeds after one of the
                // pause paths has set isPaused.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Also clears isCanceled, so both guards in the new timer's callbacks let it run.
                isCanceled = false;

                Long time = timeRemaining;

                // Cancels the paused timer before the field is replaced, so the views have a
                // single writer and onDestroy cancels the current timer.
                if (timer != null) {
                    timer.cancel();
                }
                // Same 100 ms tick as the first timer, but it starts at the saved remaining time;
                // for example, pausing at 23,400 ms left resumes a 23.4 second countdown.
                timer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            // Integer division truncates, so 23,400 ms shows 23.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100 for a 40 s duration: the
                            // divisor is 40 * 10 = 400, so 40,000 ms gives 100 and 23,400 ms gives
                            // 58.
                            int newProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(newProgress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // A pause or exit arrived since the last tick, so the timer stops
                            // itself here rather than in the button handlers.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the hand-off when the timer runs out after a pause or after the
                        // screen was left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Spoken cues are on unless the voz preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and speaks a cue but leaves the timer running until its next tick
                // sees isPaused and cancels.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the timer stops on its next tick and
                // its onFinish cannot open Pause_6 while Pause_5 is opening.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow announces this screen's own exercise, while the right arrow
                    // and the timer end announce ejercicioNext.
                    final String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animations make the switch instant; finish removes this activity so it is
                // not on the back stack beneath Pause_5.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set for the same reason as the left arrow: a late onFinish would
                // otherwise start Pause_6 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, and no reference to it is
                // kept.
                new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown from running out while
                // another app is in front; the user resumes with continuar.
                isPaused = true;
                String msg = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(sharingIntent ,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered; the listeners that speak only run after
        // onCreate returns, so they see a non-null manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Int multiplication, 40 * 1000 = 40,000, widened to long for the timer.
        long time = duration * 1000;
        timer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Same flag check as the resume timer: any pause or exit cancels the timer on the
                // next 100 ms tick.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int newProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(newProgress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // onCountdownFinish runs only if the countdown reached zero while neither flag was
                // set.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    /**
     * Confirmation dialog for leaving the routine. Constructing it shows it, and its exit button
     * writes the enclosing activity's isCanceled.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it just as the close and continue
            // buttons do; isPaused stays true, so the countdown stays stopped until continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonExit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left so the timer's callbacks do nothing further while
                    // the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity finishes this activity and the ones below it that share its
                    // affinity in the task, and then Clase4Nivel2Entreno2 is started.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class);
                    startActivity(intent);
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the timer flags are
        // untouched, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of finishing, and pauses the countdown while
        // the dialog is up.
        new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Timer end and the right arrow both lead to Pause_6 and announce the next exercise. The left
     * arrow leads to Pause_5 instead.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small value above zero.
        progressBar.setProgress(0);

        // The whistle plays unless the pito preference has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Finishing after starting Pause_6 keeps this exercise off the back stack.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Requests a banner with DEVICE_ID registered as a test device; the listener's callbacks
        // below are empty.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a layout where the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so no tick touches the views after destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
