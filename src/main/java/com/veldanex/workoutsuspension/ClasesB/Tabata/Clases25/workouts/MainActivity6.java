/*
 * Runs one timed exercise screen of a Tabata class. It shows the exercise title, image and looping
 * GIF, counts down 20 seconds on a label and a progress bar, and at zero plays a whistle, speaks a
 * cue and replaces itself with Pause_7. Every listener and both timer callbacks share two flags,
 * isPaused and isCanceled. Setting either one makes the running timer cancel itself on its next
 * tick, and timeRemaining holds the point a later resume starts from. The resume button builds a
 * fresh timer from that value, and the left and right arrows set both flags and jump straight to
 * Pause_6 or Pause_7. Info, detail, share, close and back all pause the countdown first, and voice
 * cues and the whistle depend on the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.Clase25Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.DialogInfoClases25;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance owns its timer, flags and speech helper, and onCreate always starts a fresh
 * 20-second countdown.
 */
public class MainActivity6 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; the listeners registered earlier use it only when clicked,
     * by which time it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * True while the countdown must be held; set by pause, info, detail, share, close and back,
     * and cleared only by the resume button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving through an arrow or the exit dialog; it keeps onFinish from
     * opening Pause_7 and is cleared only by the resume button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, e.g. 13400 after the label showed 13; the
     * resume button restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; the timers use 1000 times it as their total and 10 times it as
     * the divisor that turns milliseconds into a 0–100 progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the rest cue when time runs out or the right arrow is used; the left arrow
     * speaks ejercicioName instead.
     */
    String ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request so this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Locking to portrait means rotation does not recreate the activity and restart the
       // countdown.
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

       setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imgInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imgInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog freezes the GIF and holds the countdown, which continues only
                // through the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases25(MainActivity6.this);
            }
        });

        ejercicioName = MainActivity6.this.getResources().getString(R.string.trx_01);
        ejercicioDesc = MainActivity6.this.getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";
        ejercicioNext = MainActivity6.this.getResources().getString(R.string.trx_01);

        ImageView mImg = (ImageView) this.findViewById(R.id.image);
        mImg.setImageResource(R.drawable.clases_b_11);
        TextView mTitulo = (TextView) this.findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        gifImageView =(GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF view takes raw bytes, so the whole asset is read into memory; if reading
            // throws, the view is left without animation and the rest of the screen still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies let the anonymous detail listener below read these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer6 = (ImageView) this.findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout mLayout = (LinearLayout) this.findViewById(R.id.info);


        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top of this one while this activity stays paused
                // behind it; the receiving screen must read these same four keys.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // The default preferences hold the "voz" and "pito" switches that gate speech and the
        // whistle.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 20, the exercise length in seconds.
        duration = Integer.parseInt("20");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // mBottomBanner must be found before this call, because it loads an ad into it.
        setUpBottomBanner();


        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Presses while the countdown runs are ignored, so an active timer is never
                // replaced mid-run.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // The old timer may not have ticked since the pause, so it may not have cancelled
                // itself yet; with isPaused now false it would tick again, so it is stopped here
                // to keep a single timer driving the display and onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved remaining time, e.g. 13400 ms, with a 100 ms tick.
                countDownTimer = new CountDownTimer(time, 100){
                    public void onTick(long millisUntilFinished){
                        // A paused or canceled timer stops itself on its next tick, so
                        // timeRemaining keeps the last value shown and is where the next timer
                        // resumes from.
                        if ((!isPaused) && (!isCanceled)){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration here is the 20-second field, so progress stays a share of
                            // the whole exercise: 13400 / (20 * 10) = 67.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }

                    public void onFinish(){
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                } .start();

                // The restart is announced only when the voice preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String mess = MainActivity6.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mess);
                }
            }
        });


        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Pausing does not cancel the timer directly; the flag stops it on its next tick,
                // and timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mess = MainActivity6.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mess);
                }
                isPaused = true;
            }
        });


        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Both flags are set before leaving so the timer still running cancels itself, and
                // its onFinish cannot open Pause_7 after this screen has moved to Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mess2 = MainActivity6.this.getResources().getString(R.string.pausa);
                    String mess3 = ejercicioName;
                    ttsManager.initQueue(mess2 + mess3);
                }

                Intent newPause = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(newPause);
                // Zero transition animations make the switch to the pause screen immediate, and
                // finish removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });



        final ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // The same cancellation as the left button, but this skips ahead to Pause_7, the
                // screen reached when the time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mess2 = MainActivity6.this.getResources().getString(R.string.pausa);
                    String mess3 = ejercicioNext;
                    ttsManager.initQueue(mess2 + mess3);
                }

                Intent newPause = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(newPause);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView imgClose = (ImageView) findViewById(R.id.buttonClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog builds and shows it, and the countdown is held while it
                // is open.
                DialogCerrarRutina dialogCerrarRutina = new MainActivity6.DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imgShare = (ImageView) findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Social Share

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the opposite end as
        // the value drops.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // The speech helper is initialized with this activity as its context before the first
        // timer starts.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // This local shadows the field: 1000 * 20 gives 20000 ms for the first run.
        long duration = 1000 * this.duration;
        countDownTimer = new CountDownTimer(duration, 100){
            public void onTick(long millisUntilFinished){
                if ((!isPaused) && (!isCanceled)){
                    // Integer division shows whole seconds rounded down, so 19950 ms displays 19.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The field is reached through MainActivity6.this because the local duration
                    // holds milliseconds; e.g. 15000 / (20 * 10) = 75.
                    int percent = (int) (millisUntilFinished / (MainActivity6.this.duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else
                    cancel();
            }

            public void onFinish(){
                // The screen advances only when the countdown ends while neither flag is set.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        } .start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, such as on return from the
        // detail screen, while the countdown stays held until the resume button.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of closing the screen, and holds the countdown while
        // the dialog is shown.
        new MainActivity6.DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when the timer ends undisturbed. It clears the bar, plays the whistle and speaks the
     * rest cue plus the next name when their preferences allow, then replaces this screen with
     * Pause_7.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mess2 = MainActivity6.this.getResources().getString(R.string.pausa);
            String mess3 = ejercicioNext;
            ttsManager.initQueue(mess2 + mess3);
        }
        Intent newPause = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(newPause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation in its constructor. The close icon and the stay
     * button only dismiss it, so the activity stays paused until resumed, while the leave button
     * clears the task and opens Clase25Activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the back key also dismisses it, with the same effect as the close
            // icon.
            dialog.setCancelable(true);


            // A transparent window background means only the layout's own content is drawn,
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imgClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button mButtonMantener = dialog.findViewById(R.id.buttonContinuar);

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Cancel the timer before the whole task is cleared so that no later tick runs
                    // onCountdownFinish and opens Pause_7.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and Clase25Activity is then started from the application
                    // context.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase25Activity.class);
                    startActivity(intent);
                }
            });

            mButtonMantener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }


    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the banner;
     * the listener only defers to the default callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity.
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
        // Cancelling here keeps ticks and onFinish from touching views or starting Pause_7 after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
