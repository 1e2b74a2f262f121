/*
 * Runs one timed exercise of a workout: it shows the exercise's animated GIF and title, counts
 * down 40 seconds with a seconds label and a progress bar, speaks cues through TTSManager while
 * the "voz" preference is on, and moves to Pause_5 when the time runs out. The info, pause, share,
 * close and back actions do not cancel the timer themselves; they set isPaused, and each timer
 * reads isPaused and isCanceled on every 100 ms tick and in onFinish, then cancels itself or skips
 * the hand-off. Continue builds a new timer from timeRemaining, the last value a tick stored. The
 * left and right arrows set both flags, start Pause_4 or Pause_5 and finish this activity, while
 * DialogCerrarRutina can leave for Clase4Nivel2Entreno7 after showing an interstitial ad. A bottom
 * banner follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.Clase4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.DialogInfoClases4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in every ad request this class builds, for both the banner and
     * the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It sets the first timer's length and is also the divisor when
     * tick values are turned into progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, pause, close, share and back actions and by the arrows. It is cleared only
     * by Continue. Running timers poll it rather than being stopped from outside.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through an arrow or the exit dialog. Both flags together
     * keep a late onFinish from starting another activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first tick
     * writes it, and Continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno7(MainActivity4.this);

            }
        });

        // The name is shown as the title and spoken by the left arrow. ejercicioNext is spoken
        // whenever the screen moves forward to Pause_5.
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo ="qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        // The shared layout has more exercise slots than this workout uses, so slots ejer11 to
        // ejer15 are hidden.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before it is handed to the view. If the
            // asset cannot be opened, the IOException is swallowed and the screen carries on
            // without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so the anonymous info listener can capture the values when it builds its
        // intent.
        final String titu = ejercicioName,des = ejercicioDesc,gifName = ejercicioGif,videoId = ejercicioVideo;

        // Only the ejer4 slot gets the ic_tool_8 image on this screen.
        ImageView item4 = (ImageView) findViewById(R.id.ejer4);
        item4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses first, so the countdown stops itself within one tick.
        // Coming back does not resume it; the user must press Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity4.this,DetailActivityClases.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",gifName);
                i.putExtra("video",videoId);

                startActivity(i);

            }
        });

        // Default shared preferences. "voz" gates every spoken cue and "pito" gates the whistle,
        // and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "40";
        // The length is fixed at 40 seconds, which becomes 40000 ms when the first timer is built
        // below.
        duration = Integer.parseInt(time);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause. Otherwise a second timer would start next to
                // the running one.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Continue does nothing while the countdown runs, so only one timer counts down.
                long newDuration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer ticks every 100 ms. Its body matches the first timer's, so pause
                // and cancel behave the same after any number of resumes.
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled){
                            cancel();}
                        else {

                            // The label shows whole seconds, so 39950 ms reads "39". The progress
                            // value is l / (duration * 10): with duration 40 the divisor is 400,
                            // so 40000 ms gives 100 and 20000 ms gives 50.
                            textView.setText(String.valueOf(l / 1000));

                            // calculate progress: a percent of remaining time
                            int progress = (int) (l / (duration * 10));
                            // update progress bar
                            progressBar.setProgress(progress);

                            // Stored only on ticks that ran unpaused. A later Continue resumes
                            // from the last displayed moment, not from when the pause was pressed.
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();

                    }

                };
                countDownTimer.start();


                 // The resume cue is queued after the timer has started, so speech does not delay
                 // the countdown.
                 if (sharedPref.getBoolean("voz", true)) {

                   String text = getResources().getString(R.string.sn_weiter);
                   ttsManager.initQueue(text);

                 }

            }
        });
        
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause stops the GIF and announces the pause. The flag set at the end lets the
                // timer cancel itself on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving. That way any running timer cancels itself on
                // its next tick instead of reaching onFinish and starting Pause_5 a second time
                // after this activity has finished.
                isPaused = true;
                isCanceled = true;

                // The spoken text is the pause string followed directly by the current exercise
                // name, with no separator added here.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    ttsManager.initQueue(text+ej);

                }

                // Leaving has no transition animation, and finish() takes this exercise off the
                // back stack.
                Intent i = new Intent(MainActivity4.this,Pause_4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same guard applies here. Without it, a timer that later reaches onFinish
                // would open Pause_5 again.
                isPaused = true;
                isCanceled = true;

                // Moving forward announces the next exercise, the same cue the natural finish
                // gives.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String ej = ejercicioNext;
                    ttsManager.initQueue(text+ej);

                }

                // This is the same destination onCountdownFinish uses, so skipping ahead and
                // waiting out the timer end in the same place.
                Intent i = new Intent(MainActivity4.this,Pause_5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built and shown by its constructor, and no reference is kept. The
                // timer is paused as well, so it stays stopped while the dialog is open.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the exercise first, so time does not run while the chooser or the
                // target app is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // A chooser is used so the user picks the app that receives the plain-text
                // message.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain in the opposite direction to the
        // layout's default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The click handlers above use ttsManager, but clicks can only be handled after onCreate
        // returns, and by then it is initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds × 1000 = 40000 ms, counted down in 100 ms ticks.
        long newDuration = duration * 1000;
        countDownTimer = new CountDownTimer(newDuration, 100) {
            @Override
            public void onTick(long l) {

                // Pausing does not stop the timer from outside. The flags are read on the next tick
                // and at the start of onFinish, so up to 100 ms later the timer cancels itself.
                // timeRemaining keeps the last value written before that happens.
                if (isPaused || isCanceled){
                    // Once cancelled, this timer never runs again. Continue creates a new one
                    // rather than restarting it.
                    cancel();}
                else {

                    textView.setText(String.valueOf(l / 1000));

                    // calculate progress: a percent of remaining time
                    int progress = (int) (l / (duration * 10));
                    // update progress bar
                    progressBar.setProgress(progress);

                    // Keeps the latest remaining time for Continue to resume from.
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end while paused or cancelled does nothing. This keeps
                // the hand-off from running after the user has already left.
                if (isPaused || isCanceled) return;

                onCountdownFinish();

            }

        };
        countDownTimer.start();


        // The interstitial is built with the application context and is shown only from the exit
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // set the ad listener
        mInterstitialAd.setAdListener(new AdListener()
        {
            // A fresh ad is requested each time one is closed, so the next exit has one loading.
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad can be ready by the time the exit dialog is used.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the activity becomes visible again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation stops whenever the activity is no longer visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never leaves directly. It opens the exit dialog and pauses
        // the countdown instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * When the countdown ends, the bar is cleared, the whistle plays and the next exercise is
     * announced, each according to its own preference defaulting to true. Then the activity moves
     * to Pause_5 with no transition animation. finish() removes this exercise from the back stack.
     */
    private void onCountdownFinish() {
        // The bar is set to zero explicitly, because the last tick may have left a small nonzero
        // value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            // As with the arrows, the pause string and the next exercise's name are joined with no
            // separator.
            String text = getResources().getString(R.string.pausa);
            String ej = ejercicioNext;
            ttsManager.initQueue(text+ej);
        }

        Intent i = new Intent(MainActivity4.this,Pause_5.class);
       startActivity(i);
        overridePendingTransition(0,0);
        finish();

    }

    // set up and display the bottom banner ad
    private void setUpBottomBanner()
    {
        // construct the ad request (with a test device for device testing)
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // load the ad
        mBottomBanner.loadAd(adRequest);

        // set the ad listener
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // resume the bottom banner when the Activity resumes
    public void onResume()
    {
        super.onResume();
        // The null check guards against a call that arrives before onCreate has assigned the
        // banner.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    // pause the bottom banner when the Activity pauses
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    // destroy the bottom banner before the Activity is destroyed
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here keeps a timer from ticking or finishing against views of an activity
        // that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request with the test device each time and loads it into the same interstitial
     * object.
     */
    private void requestNewInterstitial()
    {
        // construct the ad request (with a test device for device testing)
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // load the interstitial ad
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exists only for its constructor, which builds, wires and shows the exit dialog in one step.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key dismisses it. isPaused stays true, so
            // the timer remains stopped until Continue.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout define the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The close icon only dismisses the dialog. The workout stays paused.
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting opens Clase4Nivel2Entreno7, shows the interstitial, marks the
                    // countdown cancelled and finishes this screen.
                    startActivity(new Intent(getApplicationContext(),Clase4Nivel2Entreno7.class));
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing here does not resume the countdown. The Continue button on the
                    // main screen has to be pressed.
                    dialog.dismiss();
                }
            });
            // The dialog appears immediately on construction.
            dialog.show();
        }
    }


}
