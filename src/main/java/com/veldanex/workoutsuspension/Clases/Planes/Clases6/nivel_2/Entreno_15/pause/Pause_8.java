/*
 * Runs a 40-second rest countdown before the next exercise of a workout, showing that exercise's
 * title and animated GIF, with a link to its detail screen. onCreate builds the screen, starts a
 * CountDownTimer and wires the buttons. The buttons and the timer share two flags, isPaused and
 * isCanceled: the buttons set them, and the timer reads them on each tick and at finish rather
 * than being cancelled directly. Pausing keeps timeRemaining at the last tick, and continue starts
 * a fresh timer from that value; when time runs out the app whistles or speaks per preferences,
 * then opens MainActivity8. Banner and interstitial ads load alongside and follow the lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen whose timer state lives in the fields below, so every listener and both timer
 * instances see the same values.
 */
public class Pause_8 extends AppCompatActivity{

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice on every ad request built in this class, both for the banner and for
     * the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Pause length in seconds; it also scales the progress bar, so a resumed timer keeps the same
     * 0–100 scale as the first one.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back; while true the running timer cancels itself on
     * its next tick, and continue is the only handler that clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a timer still running can never
     * fire onFinish and open MainActivity8 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this, so a
     * pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken when going back to MainActivity7; ejercicioName is the title, the
     * text spoken when moving forward and the detail-screen title.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Metodos del ciclo de vida
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /**
         * Informacion de la rutina
         */

        ImageView buttonI = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown too, so the rest time does not run
                // out while the user reads.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno15(Pause_8.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.z15);
        ejercicioName = this.getResources().getString(R.string.z78);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        /**
         * Aqui se carga el gif
         */

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The GIF is read whole from assets into a byte array for GifImageView; if the asset
            // can't be read, the catch leaves the view without animation and the countdown still
            // runs.
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /**
         * Puedes cambiar colores y demás
         */

        View view = findViewById(R.id.ejer8);

        // The view with id ejer8 is tinted red, which marks this step's position in the row of
        // exercise icons.
        ImageView imageView = (ImageView) view;
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_06);

        // Copied into final locals so the anonymous click listener below can capture them for the
        // detail Intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the countdown, so the user must press
                // continue on return.
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**
         * Inicializar los banners y lo del pause
         */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed here at 40 seconds; the shared preferences above are read only for the
        // whistle and voice switches.
        String stringData = "40";

        duration = Integer.parseInt(stringData);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Implementacion del Text to Speach

        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);

        // Counts down 40000 ms with a tick every 100 ms; an object of this type is also rebuilt by
        // continue with the same body but a shorter start time.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Si el tiempo se pausa hay que cancelarlo. Y para ello ponemos un boolean
                if (isPaused || isCanceled) {
                    // The timer is stopped lazily: the flag is only seen here, so after pause one
                    // more tick may arrive before cancel runs, and that tick leaves timeRemaining
                    // untouched.
                    cancel();
                } else {
                    // Integer division shows whole seconds, e.g. 12345 ms left shows "12".
                    textView.setText("" + millisUntilFinished / 1000);
                    // millis divided by duration×10 gives a percent: with 40 s, 40000/400 = 100
                    // and 20000/400 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress((progress));
                    timeRemaining = millisUntilFinished;
                }

            }



            public void onFinish() {
                // Guards against a finish that arrives after a pause or after leaving the screen,
                // which would otherwise jump ahead to the next exercise.
                if (isPaused || isCanceled) return;

                // Whistle and voice both default to on when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes every activity in this task below this one as well, so back from
                // MainActivity8 does not return to this rest screen.
                Pause_8.this.finishAffinity();
            }
        }.start();


        /**
         * Boton cerrar
         */


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first, and the countdown is then paused; dismissing the
                // dialog with its close or continue buttons leaves it paused until continue is
                // pressed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * Boton compartir
         */

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String share_message =
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, share_message);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /**
         * Boton continuar
         */

        ImageView button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue while the timer runs never starts a
                // second timer alongside it.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;
                long startTime = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the earlier timer explicitly in case its pending tick has not yet
                    // run the lazy cancel.
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder, e.g. a pause at 25300 ms restarts at 25300 and
                // the bar resumes at 25300/400 = 63.
                countDownTimer = new CountDownTimer(startTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Si el tiempo se pausa hay que cancelarlo. Y para ello ponemos un boolean
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress still divides by the full duration, not startTime, so the
                            // bar continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress((progress));
                            timeRemaining = millisUntilFinished;
                        }

                    }


                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_8.this.finishAffinity();
                    }
                }.start();
            }
        });

        /**
         * Boton pausa
         */

        ImageView buttonP = (ImageView) findViewById(R.id.pausa);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself on its next tick.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        /**
         * Boton left
         */

        ImageView bL = (ImageView) findViewById(R.id.left);
        bL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Si el tiempo se pausa hay que cancelarlo. Y para ello ponemos un boolean
                isPaused = true;
                // Both flags are set before navigating, so the running timer neither ticks the
                // display nor fires onFinish after this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise and closes only this activity, without the
                // exit dialog.
                Intent intentl = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intentl);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * Boton right
         */

        ImageView bR = (ImageView) findViewById(R.id.right);
        bR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Si el tiempo se pausa hay que cancelarlo. Y para ello ponemos un boolean
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the pause and opens the next exercise immediately, the same
                // target as when the countdown ends.
                Intent intentl = new Intent(Pause_8.this, MainActivity8.class );
                startActivity(intentl);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /**
         * Inicializa el interstitial (Yo solo uso uno)
         */
        // Initialize an InterstitialAd.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The AdUnitId that is assigned from AdMob.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a fresh load, so one is ready the next time the exit
        // dialog shows it.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    // Reanuda el gif al volver a primer plano
    protected void onStart() {
        super.onStart();

        // Restarts only the GIF animation on returning to the foreground; the countdown's paused
        // state is not changed here.
        gifImageView.startAnimation();


    }

    // Pause cuando pasa a segundo plano
    protected void onStop() {
        super.onStop();

        // Stops the GIF while the screen is hidden; the countdown keeps running in the background
        // unless paused.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it opens the exit dialog and pauses the countdown, the
        // same as the close button.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless exit dialog with a transparent window; it holds no state and
     * does its work in the constructor.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Closes the task's activities, returns to the workout overview, shows the
                    // interstitial and marks the timer canceled so a late finish cannot navigate.
                    Pause_8.this.finishAffinity();
                    startActivity(new Intent(Pause_8.this.getApplicationContext(), Clase6Nivel2Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    /**
     * Builds a request with the test device registered and loads it into the shared interstitial;
     * called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner once; its listener callbacks are empty, so load and close events
     * cause no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Stops timer callbacks after destruction so they no longer update views or start
        // MainActivity8.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity, and destroyed in onDestroy.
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
}
