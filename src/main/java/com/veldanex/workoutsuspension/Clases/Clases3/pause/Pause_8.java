/*
 * Runs a 40-second get-ready countdown before MainActivity8 opens. It shows a title, a GIF read
 * from the app's assets, a progress bar and the seconds left, and at the end plays a whistle and
 * speaks the exercise name. The timer and the button handlers share the isPaused and isCanceled
 * flags: any tick that sees either flag set calls cancel(), and timeRemaining keeps the last
 * running value so continuar can build a new timer from it. Info, share, close, back and pause
 * only pause the countdown, while left and right cancel it and open the previous or next screen. A
 * banner and an interstitial ad are loaded, and the interstitial is shown when the user leaves
 * through the exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases3.pause;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.Clases3.DialogInfoClases3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Clases3.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Identifier passed to AdRequest.Builder.addTestDevice; requestNewInterstitial and
     * setUpBottomBanner each declare a local copy of the same value instead of using this field.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * ejercicio0Name is spoken when going back to MainActivity7; the others feed the title, the
     * voice cue and the extras sent to the detail screen.
     */
    String ejercicio0Name,ejercicioName,ejercicioGif,ejercicioDesc,ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;

    /**
     * Set by every button that interrupts or leaves the screen and cleared only by continuar; a
     * tick that sees it true stops the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer myCountDownTimer;
    /**
     * Set when the user navigates away (left, right, exit dialog) so that a late onTick or
     * onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; continuar restarts from it, so the
     * countdown resumes within about 100 ms of where it stopped.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z44);
        ejercicioName = getResources().getString(R.string.z54);
        ejercicioDesc = getResources().getString(R.string.Desc_z54);
        ejercicioGif = "z54.gif";
        ejercicioVideo = "8ZT4m47m0bU";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView is given a byte array; a
            // missing asset ends in the catch below.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise is shown without its animation
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        @SuppressLint({"NewApi", "LocalSuppress"}) LinearLayout InfoClick = findViewById(R.id.info);

        // Final locals captured by the info click listener for the DetailActivityClases extras.
        final  String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        InfoClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Stopping the GIF and setting isPaused leaves the countdown frozen when the user
                // comes back; only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView txtEstirar = findViewById(R.id.textPausa);
        txtEstirar.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preparation time is fixed at 40 seconds; sharedPref is read only for the whistle and
        // voice switches.
        String delaytime = "40";
        duration = Integer.parseInt(delaytime );

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView=findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s becomes 40000 ms, the length of the first timer.
        int durationMillis = duration * 1000;


        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases3NoEquip dialog = new DialogInfoClases3NoEquip(Pause_8.this);
            }
        });


        //Se inicia el contador de preparación
        myCountDownTimer = new CountDownTimer(durationMillis, 100) {

            // Called every 100 ms. The guard lets a pause take effect on the next tick, which
            // cancels this timer while timeRemaining keeps the last running value.
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time onto 0..100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 23450 ms gives 58, and any value below 400 ms gives 0.
                    int progress = (int)(millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }

            }

            public void onFinish() {
                // A pause or cancel set after the last tick still blocks the sound, the voice and
                // the navigation.
                if (isPaused || isCanceled) return;

                // Both switches count as on when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voicetext = ejercicioName;
                    ttsManager.initQueue(voicetext);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so pressing back from MainActivity8 does not
                // return here.
                finishAffinity();

            }

        }.start(); //FIN

        final ImageView backbutton = findViewById(R.id.buttonClose);
        backbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing here means the countdown stays frozen if the user dismisses the dialog
                // or picks continue in it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView butonshare = findViewById(R.id.buttonShare);
        butonshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed text through a share chooser; the countdown stays paused on
                // return.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });



        //INICIO CONTINUAR

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ignored unless the countdown is paused, so tapping it while the timer runs
                // cannot start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }

                //Se vuelve a iniciar el gif si se cierra y vuelve a la app con continuar pulsado
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced; a paused timer has usually
                // already cancelled itself on its next tick.
                if (myCountDownTimer != null) {
                    myCountDownTimer.cancel();
                }
                // Resumes from the saved remaining time: paused at 23450 ms, the new timer first
                // shows 23 and progress 58, on the same 0..100 scale because duration is
                // unchanged.
                myCountDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int)(millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }

                    }

                    // Same finish path as the first timer: whistle, exercise name, MainActivity8,
                    // finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voicetext = ejercicioName;
                            ttsManager.initQueue(voicetext);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start(); //FIN
            }
        });
        //FIN CONTINUAR

        //INICIO PAUSA

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer sees it on its next tick and stops.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }

            }
        });
        //FIN PAUSA

        //INICIO 1 ANTERIOR

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the current timer neither updates nor finishes into
                // MainActivity8 once this screen has moved to the previous exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, which matches the screen being opened.
                    String voicetext = ejercicio0Name;
                    ttsManager.initQueue(voicetext);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the timer's finishAffinity, so only this activity is
                // closed.
                finish();

            }

        });

        //FIN 1 ANTERIOR

        //INICIO 1 SIGUIENTE

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Cancelled so the timer does not open MainActivity8 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voicetext = ejercicioName;
                    ttsManager.initQueue(voicetext);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        //FIN 1 SIGUIENTE


        mInterstitialAd=new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();


        // Loads a new interstitial after each one is closed, so a later exit can show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the exit dialog is used.
        requestNewInterstitial();
    }

    //INICIO MENU
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. The countdown does not
        // resume, because isPaused stays as the leaving button set it.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown the same way the
        // close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //FIN MENU


    //INICIO PANEL CERRAR
    private class DialogCerrarRutina{
        /**
         * Builds and shows the dialog inside the constructor, so callers only create an instance;
         * the dialog reads and writes the outer activity's fields.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside the dialog dismisses it, which leaves the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close and continue only dismiss the dialog; the user still has to tap
                    // continuar to resume the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the class screen, shows the interstitial over it, and marks the timer
                    // canceled before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase3Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
    //FIN PANEL CERRAR

    private void requestNewInterstitial() {
        // Same value as the class constant, declared again locally.
        final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

        // Marks requests from that device as test requests.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        // Empty listener, so the banner's events have no effect here.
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
        // Forwards the lifecycle to the banner so it pauses its work while the activity is not in
        // the foreground.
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
        // Cancelling the timer keeps its callbacks from touching views or starting activities
        // after destroy.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
