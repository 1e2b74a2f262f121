/*
 * Runs a 45-second countdown screen for the exercise titled by trx_05, loops its GIF from the
 * assets and then opens MainActivity7. The timer, the pause and continue buttons and the left and
 * right buttons coordinate through isPaused, isCanceled and timeRemaining. A flag set by any
 * control makes the next tick cancel the timer, and continuar replaces the timer with one that
 * runs only the saved remainder. Finishing may whistle and speak the exercise name, depending on
 * the "pito" and "voz" preferences. A bottom banner is loaded at startup, and an interstitial is
 * kept loaded and shown when Salir is chosen in the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Holds the "pito" and "voz" switches; both read as true when unset.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName,ejercicioDesc, ejercicioGif,ejercicioVideo,ejercicio0Name;
    /**
     * Test-device id used in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Seconds to count down. onTick divides by duration*10, so it must be positive, and at any
     * positive value a full countdown maps to progress 100.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be halted. Set by info, detail, share, close, pause, back
     * and both navigation buttons; cleared only by continuar.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so no timer callback may act. The left and right
     * buttons and Salir set it; continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last unpaused tick's milliseconds; this is the only state continuar needs to rebuild the
     * timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog halts the GIF and, through isPaused, the countdown at its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno1 dialog = new DialogInfoClases6Nivel1Entreno1(Pause_7.this);

            }
        });

        // ejercicio0Name names the exercise reached by the left button (MainActivity6);
        // ejercicioName is shown as the title and spoken when moving to MainActivity7.
        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        // Asset name used both to load the GIF here and as an extra for the detail screen.
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView textTitulo = (TextView)findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //Inicia codigo que carga el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView is given the whole file as bytes. An IOException is caught and ignored,
            // so the rest of onCreate still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Termina codigo que carga el gif

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer7 icon with colorRojo; SRC_IN keeps only the icon's outline filled with
        // that color.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Captured by the detail listener below, which needs effectively final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts the countdown, then opens DetailActivityClases with the title,
                // description, GIF name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_7.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        //Inicia codigo que carga el Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is found, because the helper loads into that field.
        setUpBottomBanner();

        //termina codigo que carga el Banner


        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal parses to 45, the countdown length in seconds.
        duration = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar drain toward the opposite side from its default
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised once; every announcement in this activity goes through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms in total with a step of 100; the ticks report milliseconds left.
        countDownTimer = new CountDownTimer(duration * 1000, 100){

            @Override
            public void onTick(long millis) {
                // The first tick after any flag is set cancels the timer and skips the update, so
                // timeRemaining still holds the previous tick's value.
                if(isPaused||isCanceled){
                    cancel();
                }else {
                    // Whole seconds by truncation: 12900 ms displays as 12.
                    textView.setText(String.valueOf(millis/1000));
                    // With duration 45 the divisor is 450: 45000 ms gives 100, 9000 ms gives 20,
                    // and under 450 ms gives 0.
                    int progress = (int) (millis / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {
                // Ignores a finish that arrives after a pause or cancel, so the user cannot be
                // moved on while halted.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                        String voz = ejercicioName;
                        ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);

                Intent i = new Intent (Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity removes this screen and the activities below it in the task with
                // the same affinity before MainActivity7 takes over.
                finishAffinity();

            }
        }.start();

        //Inicia el codigo de los botones y acciones
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog displays itself when constructed. isPaused is set right after, and
                // only continuar clears it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, since the chooser takes the user away from the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intentShare, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // Ignored unless paused; without this guard each press would start another timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // Example: paused with 18400 ms recorded, the new timer runs 18400 ms and the bar
            // restarts at 18400 / 450 = 40.
            final long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Covers a pause followed by continuar before any tick has seen the flag: the
                    // old timer would still be running and would also reach onFinish.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic for the remaining time only.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millis) {
                        if(isPaused||isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millis / 1000));
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent (Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // Stops only the GIF and sets the flag; the timer cancels itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);

                }

            }
        });

        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                // Both flags are raised before navigating, so the timer can neither redraw nor
                // launch MainActivity7 after this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);

                }

                // Goes back to MainActivity6, and finish() closes just this activity, not the
                // task.
                Intent i = new Intent (Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {

                // Jumps straight to MainActivity7, speaking the same name that onFinish would
                // speak.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);

                }

                Intent i = new Intent (Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // Termina codigo de los botones y acciones

        //Inicia el codigo para que se vean los Anuncios intersticiales
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a fresh request, so one can be loaded for the next
        // time Salir shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Initial request, made so an ad may be ready by the time Salir is pressed.
        requestNewInterstitial();
        //Termina el codigo para que se vean los Anuncios intersticiales
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity returns to view; the timer state is not changed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the close dialog and a pause; because super is not
        // called, back alone never closes this activity.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //inicio el codigo para el banner
    private void setUpBottomBanner() {
        // Adds DEVICE_ID as a test device before loading the banner.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);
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
            // Keeps the banner's own pause and resume in step with the activity.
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
        if (countDownTimer != null) {
            // Stops a running timer so its onFinish cannot open MainActivity7 after destruction.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }

    private void requestNewInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(interstitialRequest);
    }

    /**
     * Wraps the leave-routine dialog; the constructor builds, wires and shows it, and callers
     * discard the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back button closes the dialog like buttonCerrar; either way the
            // countdown remains paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog .findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Clears the task, starts Clase6Nivel1Entreno1 and shows the interstitial;
                    // isCanceled then keeps any leftover tick or finish from navigating.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));

                    mInterstitialAd.show();

                    isCanceled = true;

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not resume the countdown; isPaused stays set until
                    // continuar.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
