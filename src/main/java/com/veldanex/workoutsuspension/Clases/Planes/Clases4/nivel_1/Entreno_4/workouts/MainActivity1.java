/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF read
 * from assets, then counts down 20 seconds with a 100 ms timer that updates a seconds label and a
 * rotated progress bar, and finally opens the Pause_2 screen. Pausing is cooperative: buttons only
 * set isPaused or isCanceled, and the running timer cancels itself on its next tick. Resuming
 * builds a fresh timer from the last stored timeRemaining. Voice prompts through TTSManager and a
 * whistle play only when the "voz" and "pito" preferences are on, both defaulting to true, and an
 * interstitial ad is shown when the user leaves through the exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The click listeners and both timer callbacks share state only through the fields below, all of
 * which are set up in onCreate.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * Exercise data fixed in onCreate. ejercicioNext is the name spoken when moving on, and the
     * other four are sent to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //duration -> current duration in seconds
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * isPaused stops the current timer at its next tick and must be true for the continue button
     * to act; isCanceled also stops it and is set when leaving or skipping.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; resuming
     * restarts from this value.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;


    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView   buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the help dialog pauses both the animation and the countdown, which stays
                // stopped until the continue button is pressed.
                gifImageView.stopAnimation();

                isPaused = true;
                new DialogInfoClases4Nivel1Entreno4(MainActivity1.this);

            }
        });

        ///////////////Informacion del ejercicio///////////////////////////////////
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext= getResources().getString(R.string.z33);
        ////////////////////////////////////////////////////////////////////////////

        ImageView btnImageClases = (ImageView) findViewById(R.id.image);
        btnImageClases.setImageResource(R.drawable.clases_04);

        TextView title=(TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read whole into a byte array; an IOException is ignored, which leaves the
        // view without an animation.
        InputStream inputStream1 = null;
        try {
            inputStream1 = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream1);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //////////////cargo variables//////////////////////////////////
        final String title1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ////////////////////////////////////////////////////////////////

        ImageView tool = (ImageView) findViewById(R.id.ejer1);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        ///////////shareprefenrences///////////////////////////////////////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ////////////////////////////////////////////////////////////
        duration=Integer.parseInt("20");

        //Load banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so taps during a running countdown do nothing.
                if (!isPaused) return;
                // Clearing both flags lets the new timer run; any older timer is cancelled before
                // the new one starts.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                // Resumes from the value stored by the last tick; for example, a pause at 12400 ms
                // restarts with a 12400 ms timer.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,100){
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // While running, progress is millisUntilFinished / (duration*10), which is
                        // ms/200 for 20 s: 20000 ms gives 100, 10000 gives 50, and the end gives
                        // 0.
                        if (isPaused || isCanceled) {
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                            //Display the remaining seconds to app interface
                            //1000 means 1 second
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Display the progress on the progress bar interface
                            progressBar.setProgress((int) (millisUntilFinished / (duration*10)));

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or canceled must not advance to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                }.start();

                // Announces the resume only when voice prompts are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    //Say voice procast using TTS
                    String texttoSpeech =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texttoSpeech);
                }

            }
        });

        ImageView pausar= (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing speaks a prompt but does not cancel the timer itself; the timer's next
                // tick sees isPaused and cancels.
                if (sharedPref.getBoolean("voz", true)) {
                    //Say voice procast using TTS
                    String texttoSpeech =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texttoSpeech);
                }
                isPaused = true;
            }
        });

        ImageView izq=(ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows from its constructor. Setting isCanceled stops the countdown,
                // and choosing continue or close in the dialog leaves it stopped until the
                // continue button restarts it.
                DialogCerrarRutina dialogCerrar= new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled=true;
            }
        });

        ImageView der=(ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving, so the running timer neither ticks nor finishes again after
                // this activity finishes.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Say voice procast using TTS
                    String texttoSpeech =getResources().getString(R.string.pausa);
                    texttoSpeech+=ejercicioNext;
                    ttsManager.initQueue(texttoSpeech);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();

                // Only isPaused is set here, unlike the left button, so the continue button can
                // still resume after the dialog is dismissed.
                isPaused = true;
            }
        });

        ImageView   share=(ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



            progressBar= (ProgressBar) findViewById(R.id.progressBar);
            // The 180 degree rotation flips the bar so it drains from the opposite side.
            progressBar.setRotation(180);
            //Assigning a TextView to the app interface
            textView= (TextView) findViewById(R.id.timer);

            //Initiate the TTS
            ttsManager = new TTSManager();
            ttsManager.init(this);


            //duration in milliseconds
            long millisInFuture=duration*1000;
            //CountDownInterval is 100 ms
            long countDownInterval=100;

            //Initiate the countdown timer
            countDownTimer = new CountDownTimer(millisInFuture,countDownInterval) {
                // Same tick and finish logic as the timer built in the continue listener; the two
                // must be changed together.
                @Override
                public void onTick(long millisUntilFinished) {

                    if (isPaused || isCanceled) {
                        //If the user request to cancel or paused the
                        //CountDownTimer we will cancel the current instance
                        cancel();
                    } else {
                        //Display the remaining seconds to app interface
                        //1000 means 1 second
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        //Display the progress on the progress bar interface
                        progressBar.setProgress((int) (millisUntilFinished / (duration*10)));

                        timeRemaining = millisUntilFinished;
                    }
                }

                @Override
                public void onFinish() {
                    if (isPaused || isCanceled) return;
                    //interval has passed
                    onCountdownFinish();
                }
            }.start();

        ////////////////anuncio insterticial////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested so it can be shown again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                //Load the next interstitial.
                requestNewInterstitial(); }
        });

        requestNewInterstitial();
    }

    protected void onStart() {

        super.onStart();
        // Animation is restarted whenever the activity becomes visible, and stopped again in
        // onStop.
        gifImageView.startAnimation();
    }

    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so Back never closes the screen directly; it opens the exit dialog and
     * pauses the countdown.
     */
    public void onBackPressed() {

        new MainActivity1.DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Reached only from onFinish of an unpaused, uncanceled timer. It resets the bar, plays the
     * enabled cues, opens the pause screen and closes this one.
     */
    private void onCountdownFinish(){
        //Reset the progress bar progress to zero
        progressBar.setProgress(0);

        //Play the whistle

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speaks the pausa string followed directly by the next exercise name, joined with no
        // separator added.
        if (sharedPref.getBoolean("voz", true)) {
            //Say voice procast using TTS
            String texttoSpeech =getResources().getString(R.string.pausa);
            texttoSpeech+=ejercicioNext;
            ttsManager.initQueue(texttoSpeech);
        }
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        //close this instance since the countdowntimer is finished
        finish();
    }

    /**
     * Setup the bottom banner at the bottom of the activity.
     */
    private void setUpBottomBanner() {
        // Builds the banner request with the test device registered, loads it, and attaches a
        // listener whose callbacks do nothing.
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
        // The null checks guard the banner lifecycle calls in case the view lookup found nothing.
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
        // Cancels the timer so no tick touches the views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog. Its constructor builds and shows the dialog, so callers create it
     * without keeping the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or an outside tap dismiss it, with the same effect as the
            // close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the Clase4Nivel1Entreno4 screen and then shows the
                    // interstitial over it.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno4.class));
                    mInterstitialAd.show();

                    // Setting isCanceled stops any pending tick or finish callback of the timer
                    // before this activity finishes.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog. The pause flags set when the dialog was opened
            // stay as they are.
            btnCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); } });

            dialog.show();
        }
    }

    ////////////////MOSTTAR ANUNCIO EN SALIDA////////////////////////////////////////
        private void requestNewInterstitial(){
            // Loads the interstitial with the test device registered. It is called once in
            // onCreate and again after each ad is closed.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }
    ////////////////MOSTTAR ANUNCIO EN SALIDA////////////////////////////////////////

}
