/*
 * Runs one timed exercise screen. It loads the exercise name, description, gif and video id, plays
 * the gif from the app assets, and counts down 30 seconds in 100 ms ticks that update a seconds
 * label and a progress bar. Pause, info, share and the close dialog only set isPaused or
 * isCanceled; the running CountDownTimer reads those flags on its next tick and cancels itself.
 * Continue then starts a fresh timer from timeRemaining, the last value a tick stored. When time
 * runs out the screen stays open and shows the end text. The previous arrow leads to Pause_15, the
 * next arrow is hidden, and leaving through the close dialog returns to Clase9ActivityNivel_2 and
 * shows an interstitial.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds, fixed at 30 in onCreate. It sets the first timer's length
     * (duration*1000 ms) and the progress divisor (duration*10).
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise. A running timer sees it on its next tick and
     * cancels itself, and Continue clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving for Pause_15 or exiting through the close dialog. It keeps a late tick
     * or onFinish from touching the views or playing the end cues.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick. It is 0 until the first tick runs and is reset
     * to 0 by onCountdownFinish.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON INFO CLASES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the plan info dialog freezes the gif and pauses the countdown. Resuming
                // needs the Continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself when constructed
                DialogInfoClases9Nivel2 alert = new DialogInfoClases9Nivel2(MainActivity15.this);
            }
        });


        //DATOS EJERCICIO
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        // Handed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "Q2eWSg5oHZw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView ejercicio = findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_07);

       // Cargar gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // The whole gif is read into memory as bytes, because GifImageView is fed a byte array
            // rather than a stream.
            InputStream imageStream = this.getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException error){
            // Missing gif asset: the view stays empty
        }


        // Final copies so the anonymous click listener below can capture the current values of
        // these fields.
        final String titulo_ejercicio = ejercicioName;
        final String desc_ejercicio = ejercicioDesc;
        final String gif_ejercicio = ejercicioGif;
        final String video_ejercicio = ejercicioVideo;


        //BOTON INFORMACION
        final LinearLayout fab_info = findViewById(R.id.info);
        fab_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Viewing the details pauses the countdown in the same way as the pause button.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity15.this
                        , DetailActivityClases.class);
                // DetailActivityClases receives the four values under the keys "titulo", "desc",
                // "gif" and "video".
                detailIntent.putExtra("titulo",titulo_ejercicio);
                detailIntent.putExtra("desc",desc_ejercicio);
                detailIntent.putExtra("gif",gif_ejercicio);
                detailIntent.putExtra("video",video_ejercicio);
                startActivity(detailIntent);
            }
        });

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        // Check options
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 30 s, so every progress value below is millis / 300.
        duration = Integer.parseInt("30");

        // Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is set up before the timer starts. Ad loading is asynchronous and does not
        // delay the countdown.
        setUpBottomBanner();

        //BOTON CONTINUAR
        ImageView fab_continue = findViewById(R.id.continuar);
        fab_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing Continue while the timer is already running does nothing, so a second
                // timer is never started on top of it.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If timeRemaining is 0, before the first tick or after the end, continue does
                // nothing, so the end sound and speech are not replayed.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled directly rather than through the flags. Otherwise it
                // could still be waiting for its next tick and both timers would write to the
                // label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the stored remainder, but progress still divides by
                // the full duration, so the bar resumes where it stopped. For example, pausing at
                // 12000 ms restarts at a progress of 12000/300 = 40.
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){

                    // Callback function, fired on regular interval
                    @Override
                    public void onTick(long millisUntilFinished){
                        // Pause, cancel and leaving the screen all reach it through these flags,
                        // and it stops itself on its next tick.
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            // Integer division truncates the label, so 29950 ms shows "29" and the
                            // last second shows "0".
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 30 the divisor is 300, so 30000 ms gives 100, 15000
                            // gives 50 and 299 gives 0.
                            int progressValue = (int)(millisUntilFinished / (duration*10));
                            // Update the progress bar
                            progressBar.setProgress(progressValue);
                            // Only unpaused ticks store the remainder, so the value Continue
                            // resumes from is the last tick before the pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Callback function, fired
                    // when the time is up
                    @Override
                    public void onFinish(){
                        // A timer that reaches its end just after a pause or exit skips the end
                        // cues.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // Check option sound
                if(sharedPref.getBoolean("voz", true)){
                    final String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });


        //BOTON PAUSA
        ImageView fab_pausa = findViewById(R.id.pausa);
        fab_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The speech and the flag change are separate steps. The timer stops at its next
                // tick, up to 100 ms later, and keeps the remainder from its last accepted tick.
                gifImageView.stopAnimation();
                // Check option sound
                if(sharedPref.getBoolean("voz", true)){
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        //BOTON ANTERIOR
        ImageView fab_prev = findViewById(R.id.left);
        fab_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and can never reach
                // onCountdownFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;

                // Check option sound
                if(sharedPref.getBoolean("voz", true)){
                    final String pausa = getResources().getString(R.string.pausa);
                    final String nameEjer = ejercicioName;
                    // The spoken text is the pausa string followed directly by this exercise's
                    // name.
                    ttsManager.initQueue(pausa + nameEjer);
                }

                // Pause_15 opens with no transition animation, and finish removes this screen from
                // the back stack.
                Intent pauseIntent = new Intent
                        (MainActivity15.this, Pause_15.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON SIGUIENTE
        ImageView fab_next = findViewById(R.id.right);
        // This screen offers no forward step, so the next arrow is removed from the layout.
        fab_next.setVisibility(View.GONE);

        //FLECHA CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor. The gif and timer are
                // paused while it is open.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        }));

        //FLECHA SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The share sheet carries a plain text store link. The countdown is paused first
                // because the chooser covers the screen.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        }));

        //ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it empties from the other side as
        // progress falls.
        progressBar.setRotation(180);
        //TextView
        textView = (TextView) findViewById(R.id.timer);


        // Create ttsManager to control TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms for the first run. Later runs start from timeRemaining instead.
        long millisInFuture = duration*1000;
        long countDownInterval = 100;
        // This first timer starts as soon as the screen is created, with no Continue press needed.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

            // Callback function, fired on regular interval
            @Override
            public void onTick(long millisUntilFinished){
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressValue = (int)(millisUntilFinished / (duration*10));
                    // Update the progress bar
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Callback function, fired
            // when the time is up
            @Override
            public void onFinish(){
                // If a pause or exit lands exactly on the last tick, the end text, whistle and
                // speech are skipped.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // Cargar anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Each time the ad closes a new one is requested, so the next exit has a loaded ad again.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The gif restarts whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses, the same as the
        // close arrow.
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    //CUENTA ATRAS


    // Callback function after countdown finished
    private void onCountdownFinish()
    {
        // Resetting timeRemaining to 0 makes the Continue button ignore presses after the end, and
        // the label shows the end string instead of a number.
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // "pito" controls the whistle and defaults to true, like "voz".
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        // Check option sound
        if(sharedPref.getBoolean("voz", true)){
            final String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }



    // Configure up bottom banner and listeners
    private void setUpBottomBanner()
    {
        // You can also attach an AdListener to get notifications when
        // ad is done loading, is shown, or encounters error.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached with empty callbacks, so ad events have no effect on the
        // exercise.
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
            // The banner follows the activity lifecycle. It is paused in onPause, resumed here and
            // destroyed in onDestroy, and each call is null-checked.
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
        // Cancelling here stops any further ticks from writing to the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Request Interstitial ad to InterstitialAdListener
    private void requestNewInterstitial(){
        // A new AdRequest is built for every load. It is called once from onCreate and again after
        // each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    //********************************************************************************************
    //DIALOG CLOSE Y MENU
    //********************************************************************************************
    private class DialogCerrarRutina{

        /**
         * The dialog is built, wired and shown entirely inside this constructor, so callers only
         * need to construct it. Cancelling and its close icon just dismiss it, and the countdown
         * stays paused.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //BUTONS CLOSE DIAULOG
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity clears this task's activities before the plan screen is
                    // started, so back from there does not return to this exercise.
                    finishAffinity();

                    Intent intent = new Intent
                            (getApplicationContext(), Clase9ActivityNivel_2.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    // Setting isCanceled keeps any tick still pending before destruction from
                    // updating the views or reaching the end cues.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the timer resumes only when the Continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
