package com.veldanex.workoutsuspension.Est.Clases.Clases12.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.pause.Pause_2;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private boolean isPaused = false; // Flag set when the countdown is paused
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0; // Variable to save the remaining time when paused

    private int duration;

    private AdView mBottomBanner;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_41);
        ejercicioDesc = getResources().getString(R.string.Desc_est_41);
        ejercicioGif = "est_41.gif";
        ejercicioVideo = "sp28oU5Iiac";
        ejercicioNext = getResources().getString(R.string.est_42);

        // Image slots ejer8 to ejer15 are hidden for this exercise. Only the earlier slots in the
        // layout remain visible.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_11);

        // Set text of the title
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into memory. If the asset is missing, the
            // IOException is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Prepare data
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Opening details pauses the countdown. The user resumes it with Continue when
                // coming back.
                MainActivity2.this.isPaused = true;

                // Pass data
                Intent myIntent = new Intent(MainActivity2.this, DetailActivityClases.class);
                // These extras are fixed values taken in onCreate; DetailActivityClases reads them
                // by these keys.
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);

            }
        });

        // Get duration of the exercise
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length is fixed at 25 seconds. sharedPref is loaded here but is not used
        // for the duration.
        duration = Integer.parseInt("25");

        // Show a banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continue Button
        // Get a reference to the play button and set up a click listener
        ImageView btnPlay = (ImageView) findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                gifImageView.startAnimation();
                MainActivity2.this.isPaused = false; // Reset the flag
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick after Previous or Next had set isCanceled.
                MainActivity2.this.isCanceled = false;

                // Resuming starts a fresh timer from the last remaining time seen by a tick, not
                // from the full duration. If no tick has run yet, timeRemaining is still 0 and
                // this timer starts from 0.
                long timerValue = MainActivity2.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerValue,100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the countdown has been paused or canceled before updating the TextView
                        if (MainActivity2.this.isPaused || MainActivity2.this.isCanceled) { // If so, exit the onTick method
                            // Pausing never stops a timer directly. The flags are read here and at
                            // the start of onFinish, so a timer stops at its next tick, within
                            // about 100 ms.
                            this.cancel(); // Cancel the timer to prevent further callbacks
                            return;
                        }

                        // Calculate seconds from millisUntilFinished
                        long seconds = millisUntilFinished / 1000;

                        // Format the seconds as text
                        String formattedTime = String.valueOf(seconds);

                        // Set the formatted time as the text for the TextView
                        textView.setText(formattedTime);

                        // Progress is the remaining time scaled by duration*10, so it runs 100
                        // down to 0 when the bar's maximum is 100. With duration 25 the divisor is
                        // 250: 25000 ms gives 100, 12500 ms gives 50 and 249 ms gives 0. A
                        // duration of 0 would make this divide by zero.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Update the remaining time (in milliseconds)
                        MainActivity2.this.timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start(); // Start the timer

                // The voice prompt is on unless the "voz" preference has been stored as false. A
                // missing key counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    // Define a message
                    String msg = getResources().getString(R.string.sn_weiter);

                    // Say the saved message
                    ttsManager.initQueue(msg);
                }

            }
        });

        // Pause Button
        // Get a reference to the pause button and set up a click listener
        ImageView btnStop = (ImageView) findViewById(R.id.pausa);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    // Define a message
                    String msg = getResources().getString(R.string.sn_pause);

                    // Say the saved message
                    ttsManager.initQueue(msg);
                }

                MainActivity2.this.isPaused = true; // Set the flag to true to pause the countdown

            }
        });

        // Previous Button
        // Get a reference to the previous button and set up a click listener
        ImageView btnPrevEx = (ImageView) findViewById(R.id.left);
        btnPrevEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity2.this.isPaused = true; // Set the flag to true to pause the countdown
                // isCanceled is set as well as isPaused. Any timer still ticking then stops, even
                // though this screen is being finished.
                MainActivity2.this.isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Define a message
                    String msg = getResources().getString(R.string.pausa);
                    String eje = ejercicioName;

                    // Say the saved message
                    ttsManager.initQueue(msg + eje);
                }

                // Previous opens Pause_2 and Next opens Pause_3. Both finish this screen.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                MainActivity2.this.overridePendingTransition(0,0);
                finish();

            }
        });

        // Next Button
        // Get a reference to the next button and set up a click listener
        ImageView btnNextEx = (ImageView) findViewById(R.id.right);
        btnNextEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity2.this.isPaused = true; // Set the flag to true to pause the countdown
                MainActivity2.this.isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Define a message
                    String msg = getResources().getString(R.string.pausa);
                    String eje = ejercicioNext;

                    // Say the saved message
                    ttsManager.initQueue(msg + eje);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                MainActivity2.this.overridePendingTransition(0,0);
                finish();

            }
        });

        // Close Button
        // Get a reference to the close button and set up a click listener
        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity2.this.DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                // The countdown is paused while the close dialog is open. Dismissing the dialog
                // does not resume it.
                MainActivity2.this.isPaused = true;

            }
        });

        // Share Button
        // Get a reference to the share button and set up a click listener
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                MainActivity2.this.isPaused = true;

                Intent sendIntent = new Intent();
                String msg = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Init ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it empties from the opposite side as progress falls.
        progressBar.setRotation(180);

        // Init TextView
        textView = (TextView) findViewById(R.id.timer);

        // Init TTS Manager
        ttsManager = new TTSManager();
        // ttsManager is created after the click listeners are set. The listeners only run after
        // onCreate returns, so they see it initialised.
        ttsManager.init(this);

        // Calculate the duration in milliseconds
        long timerValue = duration * 1000L;

        // Define the CountDownTimer with the duration and start it
        countDownTimer = new CountDownTimer(timerValue, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the countdown has been paused or canceled before updating the TextView
                if (MainActivity2.this.isPaused || MainActivity2.this.isCanceled) { // If so, exit the onTick method
                    // The initial timer also stops itself on the first tick that sees a flag set.
                    // Resuming relies on a new timer, built from timeRemaining, rather than on
                    // restarting this one.
                    this.cancel(); // Cancel the timer to prevent further callbacks
                    return;
                }

                // Calculate seconds from millisUntilFinished
                long seconds = millisUntilFinished / 1000;

                // Format the seconds as text
                String formattedTime = String.valueOf(seconds);

                // Set the formatted time as the text for the TextView
                textView.setText(formattedTime);

                // Same scaling as the resumed timer: remaining ms / (duration*10). For 25 s, 25000
                // ms maps to 100 and 2500 ms to 10. Keep both formulas in step if the scale
                // changes.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Update the remaining time (in milliseconds)
                MainActivity2.this.timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts on onStart and stops on onStop. The
        // countdown flags are not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves this screen directly. It only opens the close
        // dialog and pauses.
        MainActivity2.this.DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero, whether it is the initial timer or one started by Continue.
     * It leads to the same next screen as the Next button.
     */
    private void onCountdownFinish() {
        // Define the code to be executed on countdown finish
        progressBar.setProgress(0);

        // The "pito" preference is read the same way: the whistle plays unless it is explicitly
        // turned off.
        if (sharedPref.getBoolean("pito", true)) {
            // Play sound effect
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // Define a message
            String msg = getResources().getString(R.string.pausa);
            String eje = ejercicioNext;

            // Say the saved message
            ttsManager.initQueue(msg + eje);
        }

        // With no transition animation and finish(), this exercise leaves the back stack, so Back
        // from the next screen does not return here.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();        mBottomBanner.loadAd(adRequest);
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
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls made before the banner view is found.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    private void DialogCerrarRutina(Context context){

        Dialog alert = new Dialog(context);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can be cancelled with Back or by touching outside it, the same as the close
        // and continue buttons.
        alert.setCancelable(true);
        // A colour of 0 is fully transparent, so only the dialog layout's own background is drawn.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonCerrar = alert.findViewById(R.id.buttonCerrar);
        Button buttonSalir = alert.findViewById(R.id.buttonSalir);
        Button buttonContinuar = alert.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops any running timer at its next tick before
                // Clase12Activity opens. The dialog is dismissed and this screen finishes.
                MainActivity2.this.isCanceled = true;
                Intent start = new Intent(getApplicationContext(), Clase12Activity.class);
                startActivity(start);
                alert.dismiss();
                finish();
            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        alert.show();
    }

}
