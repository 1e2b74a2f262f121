/*
 * Runs a 55-second rest countdown between two exercises of one workout, showing the next
 * exercise's title and looping GIF while a timer text and progress bar count down. The pause,
 * info, share and close controls and the back key all set isPaused. The active CountDownTimer then
 * cancels itself on its next tick, and the last remaining time survives in timeRemaining. The
 * resume control rebuilds a timer from that value. When a timer finishes unpaused, it optionally
 * whistles and speaks the exercise name, then replaces the task with MainActivity4. Left and right
 * skip straight to MainActivity3 or MainActivity4, and the close dialog's exit button returns to
 * Clase6Nivel1Entreno9 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Created in onCreate and reused by every spoken cue: the resume, pause, skip and finish
     * announcements.
     */
    private TTSManager ttsManager = null;
    /**
     * Shared by all timers and buttons; while true, a ticking timer stops itself and a finishing
     * timer does nothing, and only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and the dialog's exit button so a timer still alive after leaving
     * cannot launch MainActivity4; the resume button resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the resume button builds its new timer from
     * this value, so it must be written on every tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; the tick handlers also divide by duration*10 to turn remaining
     * milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the rest, so the GIF is frozen and the timer will cancel
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(Pause_4.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Only ejer11 to ejer15 are looked up here and hidden; ejer4 is tinted further down.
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

        final TextView mTitle = (TextView) findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);


        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try{

            // The GIF asset is read whole into a byte array because GifImageView is fed raw bytes
            // rather than a stream or resource.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

    // pass the exercise details to the detail screen

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif_file = ejercicioGif;
        final String video_file = ejercicioVideo;

        // The four values are copied into final locals so the anonymous click listener can capture
        // them for the detail screen's extras.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent newActivity = new Intent(Pause_4.this, DetailActivityClases.class);
                newActivity.putExtra("titulo", title);
                newActivity.putExtra("desc", description);
                newActivity.putExtra("gif", gif_file);
                newActivity.putExtra("video", video_file);
                startActivity(newActivity);


                }
        });

        // Must be assigned before onResume, onPause and onDestroy run, which null-check it before
        // forwarding lifecycle calls to the banner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        final TextView mSubText = (TextView) findViewById(R.id.textPausa);
        mSubText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 55, so the first timer below runs 55 * 1000 = 55000 milliseconds.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its filled part shrinks from the opposite end as
        // progress falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long timerlength = duration * 1000;

        // Starts as soon as the screen is created; no button press is needed for the rest period
        // to begin.
        countDownTimer = new CountDownTimer(timerlength, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                // A paused or cancelled timer stops itself here instead of being stopped by the
                // button, so the first tick after a pause leaves timeRemaining at the value of the
                // last unpaused tick.
                if(!isPaused && !isCanceled){
                    // Integer division floors the seconds: 54999 ms shows "54", and the final
                    // sub-second ticks show "0".
                    textView.setText("" + millisUntilFinished/1000);
                    // With duration 55 the divisor is 550, so 55000 ms gives 100, 27500 ms gives
                    // 50 and 549 ms gives 0.
                    final int progress = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish()
            {
                // A timer that reaches its end after a pause or skip must not advance the workout,
                // so it returns before any sound or navigation.
                if (isPaused || isCanceled) return;

                // Both the whistle and the spoken exercise name default to on when the "pito" or
                // "voz" preference has never been saved.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this rest screen and the activities beneath it from the
                // task, so back from MainActivity4 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the unused local is enough to
                // display it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sharing pauses the rest so the countdown does not run out while the chooser is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView buttonJump = (ImageView) findViewById(R.id.continuar);
        buttonJump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pressing resume while the timer is running does nothing, which keeps a second
                // timer from being stacked on the first.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String gehWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(gehWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each press starts a new timer from the saved remaining time. The old timer is
                // cancelled first.
                long timerlength = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timerlength, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if(!isPaused && !isCanceled){
                            textView.setText("" + millisUntilFinished/1000);
                            // Uses the same formula as the first timer against the full duration
                            // rather than the resumed length, so resuming at 27500 ms continues
                            // the bar from 50 instead of resetting it to 100.
                            final int progress = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish()
                    {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        Pause_4.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });


        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // Pausing leaves the current timer running until its next tick sees isPaused and
                // cancels it; the remaining time is kept for the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });



        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself and keeps its onFinish
                // from opening MainActivity4 after this screen has left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    // Going back announces the previous exercise's name (trx_02) before opening
                    // MainActivity3.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                Pause_4.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, the skip buttons call plain finish, so only this
                // rest screen is closed.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Requesting a fresh ad whenever one is closed keeps an interstitial loading for the next
        // exit through the close dialog.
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
        // The GIF restarts whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // The back key does not leave directly; it pauses the rest and asks through the close
        // dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the confirm-exit dialog from its constructor; the close icon and the
     * continue button only dismiss it and leave isPaused set, so the countdown resumes only
     * through the resume button.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The task is cleared before the workout overview is started, so the overview
                    // becomes the only screen the user returns to.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                    mInterstitialAd.show();
                    // Blocks a timer that finishes later from opening MainActivity4 over the
                    // overview.
                    isCanceled = true;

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
     * Each call builds a new request for the test device and reloads the shared interstitial; it
     * is called once at creation and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once at creation; the empty listener callbacks take no action on load or
     * close.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }


    @Override
    public void onPause() {

        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer still running after the activity is destroyed from firing
        // onFinish and starting MainActivity4.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }





}
