/*
 * Runs one timed exercise of a workout. It shows the exercise title, a GIF loaded from assets, a
 * 45-second countdown with a progress bar, and a bottom banner ad. A CountDownTimer ticking every
 * 100 ms updates the text and the bar and saves timeRemaining. The shared isPaused and isCanceled
 * flags stop it, and Continue starts a fresh timer from the saved time. When the count ends, the
 * whistle and spoken note follow the saved preferences before Pause_6 opens. The arrows jump to
 * Pause_5 or Pause_6, and Close or Back open a dialog whose exit returns to Clase6Nivel3Entreno12
 * and shows an interstitial.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    // screen elements
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 45 in onCreate; the tick handlers use it both for the
     * start time (duration*1000 ms) and for scaling the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests, so that device
     * gets test ads instead of live ones.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private TTSManager ttsManager = null;
    // other variables
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and by the dialog's exit so a timer still ticking while the
     * activity leaves never calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a non-paused tick, used by Continue as the new timer's
     * length; it stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Exercise data set once in onCreate and reused by the title, the detail screen and the spoken
     * notes.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward to Pause_6.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo=(ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the workout while the info dialog
                // is open; only the Continue button clears the pause.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno12 dialogo = new DialogInfoClases6Nivel3Entreno12(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity5.this);
            }
        });

        ejercicioName=getResources().getString(R.string.z38);
        ejercicioDesc=getResources().getString(R.string.Desc_z38);
        ejercicioGif="z38.gif";
        ejercicioVideo="8XToAM3I8YE";
        ejercicioNext=getResources().getString(R.string.z73);

        ImageView imgclase = (ImageView)findViewById(R.id.image);
        imgclase.setImageResource(R.drawable.clases_06);

        TextView txtTitulo = (TextView)findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}
        catch (IOException e) {}

        // Final copies captured by the details listener below, so the detail screen gets the
        // values as they are at this point.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView imgenmateriales = (ImageView)findViewById(R.id.ejer5);
        imgenmateriales.setImageResource(R.drawable.ic_tool_8);
        LinearLayout btndetalles = (LinearLayout)findViewById(R.id.info);
        btndetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen reads these four extras under the keys "titulo", "desc", "gif"
                // and "video".
                Intent detalles = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity5.this, DetailActivityClases.class);
                detalles.putExtra("titulo", titulo);
                detalles.putExtra("desc", desc);
                detalles.putExtra("gif", gif);
                detalles.putExtra("video", video);
                startActivity(detalles);
            }
        });
        // get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // exercise duration in seconds
        duration = Integer.parseInt("45");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner right after finding its view; setUpBottomBanner uses mBottomBanner, so
        // this order is needed.
        setUpBottomBanner();
        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Example: paused with 30,000 ms left gives a new 30,000 ms timer, whose first
                // ticks show 29 and a progress of 66 (29,9xx / 450).
                long timeRemaining1=timeRemaining;

                if (countDownTimer != null) {
                    // The old timer may still be waiting for its next tick, so it is cancelled
                    // here to keep two timers from ticking at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining1,100L ) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly: the flag is seen on the next tick,
                        // up to 100 ms later, and cancel happens there, and onFinish returns at
                        // once for a paused or cancelled run.
                        if(isPaused || isCanceled) {
                            cancel();
                        }    else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L  ));
                            // Example with duration 45: divisor 450, so 45,000 ms gives 100,
                            // 22,500 ms gives 50 and under 450 ms gives 0; the value falls
                            // linearly toward zero.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress );
                            timeRemaining=millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or cancelled run ends silently, so only a count that reaches
                        // its end moves on to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // read resume note
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue((sn_ready));
                }

            }

        });

        // pause button
        ImageView pausa=findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the GIF stops here; the timer is cancelled on its next tick when it sees
                // isPaused.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue((sn_pause));
                }
                isPaused = true;
            }

        });

        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick and blocks its
                // onFinish, so leaving by the arrow never also triggers onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNe=ejercicioName;
                    // The spoken text joins the pause phrase with the current exercise's name,
                    // since the left arrow goes back to the pause before this exercise.
                    ttsManager.initQueue((pausa+ejercicioNe));
                }
                Intent anterior = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity5.this, Pause_5.class);
                startActivity(anterior);
                // Zero animations make the switch to the pause screen instant; finish() removes
                // this activity so Back cannot return to a stopped timer.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext1=ejercicioNext;
                    // Unlike the left arrow, this announces the following exercise, matching the
                    // step to Pause_6.
                    ttsManager.initQueue((pausa+ejercicioNext1));
                }
                Intent siguiente = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity5.this, Pause_6.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView close= findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show alert
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity5.this);
                gifImageView.stopAnimation();
                // The workout stays paused after the dialog is dismissed; the user must press
                // Continue to resume the count.
                isPaused = true;
            }
        });

        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store link; the workout stays paused
                // while the chooser is open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // initialize screen elements
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so a falling progress value shrinks it from
        // the opposite end.
        progressBar.setRotation(180);
        // textView and progressBar must be set before the timer below starts, because its onTick
        // writes to both.
        textView = (TextView) findViewById(R.id.timer);
        // ttsManager is created after the listeners are attached, but they only use it on a click,
        // by which time it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // start countdown timer
        long timeRemaining1=duration*1000;
        countDownTimer = new CountDownTimer(timeRemaining1,100L ) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                }    else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L  ));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress );
                    timeRemaining=millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // An ad unit id must be set before loadAd is called in requestNewInterstitial.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested whenever one is closed, so another is loading for the next
                // exit through the dialog.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    //Manejo de GIFs
    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, for example after
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // show alert
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // countdown is finished
    private void onCountdownFinish() {
        // set progress bar to zero
        progressBar.setProgress(0);

        // The whistle has its own preference "pito", also on by default, separate from the spoken
        // notes.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext1=ejercicioNext;
            ttsManager.initQueue((pausa+ejercicioNext1));
        }
        Intent siguiente = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts.MainActivity5.this, Pause_6.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        // finish() ends the exercise screen so the flow goes forward to Pause_6 without keeping
        // this activity on the stack.
        finish();
    }

    // set up and display bottom banner
    private void setUpBottomBanner() {
        // Request a banner ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the banner ad.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so the banner's load and close events cause no action
        // here.
        mBottomBanner.setAdListener( new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        } );
    }

    // resume banner if paused
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity; the null checks cover lifecycle
            // calls before onCreate has set the field.
            mBottomBanner.resume();
        }
    }

    // pause banner if resumed
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // destroy banner on destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer still running when the activity is destroyed, so no later
        // tick touches the destroyed views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Loads a new interstitial with the same test-device setting as the banner; called once in
     * onCreate and again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){     // constructor

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with Back or an outside tap, which, like the close and
            // continue buttons, only dismisses it and leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncont = (Button) dialog.findViewById(R.id.buttonContinuar);

            btncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    dialog.dismiss();
                    // finishAffinity clears this task's activity stack before the workout overview
                    // is started as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno12.class));

                    // The interstitial is shown over the overview, and isCanceled keeps a leftover
                    // timer callback from opening Pause_6 afterwards.
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            btncont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
