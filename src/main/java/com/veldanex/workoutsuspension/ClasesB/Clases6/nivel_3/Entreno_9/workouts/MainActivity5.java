/*
 * Runs one timed exercise screen of a training session. It shows the exercise title and animated
 * GIF, counts 40 seconds down on a text view and a progress bar, and can speak cues and play a
 * whistle depending on preferences. The pause, continue, info, share and close controls share the
 * isPaused and isCanceled flags with the timer callbacks: a tick cancels the timer when either
 * flag is set, and otherwise stores the millis left in timeRemaining so that continue can start a
 * new timer from there. When the countdown ends or the user skips forward, the screen opens
 * Pause_6; skipping back opens Pause_5; both paths finish this activity. Banner and interstitial
 * ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    //LA DURACION DE CADA EJERCICIO:
    private int duration;
    /**
     * Set by every control that interrupts the exercise; the timer callbacks read it on each tick
     * and cancel themselves while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen through skip or exit, so that a pending onFinish returns
     * instead of opening Pause_6 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Millis left as of the last tick while running; it stays 0 until the first tick and is the
     * starting length of the timer built by continue.
     */
    private long timeRemaining = 0;

    //esto para el gif animado
    private GifImageView gifImageView;

    //ID del ejercicio con las propiedades del mismo
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //esto para dibujar los cículos abajo
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //orientación de pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //vista
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only pauses; the countdown starts again only when
                // continue is tapped.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel3Entreno9(MainActivity5.this);
            }
        });

        //ID del ejercicio: **ESTO HAY QUE CAMBIARLO EN CADA SESIÓN**
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);//hay que crearlo
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        //hay que añadir un recurso cuando toque
        ejercicioNext = getResources().getString(R.string.trx_04);

        //círculos debajo
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        // The circles ejer11 to ejer15 are hidden on this screen.
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gif = null;
        // The whole asset is read into memory before animating; if it can't be read, the exception
        // is dropped, the view stays empty and the rest of the screen still works.
        try {
            gif = getAssets().open(ejercicioGif);
            gifImageView.setBytes(IOUtils.toByteArray(gif));
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final locals hold the values set above, so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imagen2 = findViewById(R.id.ejer5);
        imagen2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // DetailActivityClases gets the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duración fija del ejercicio en segundos
        duration = Integer.parseInt("40");

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be found before this call, because setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the timer runs are ignored, so a second timer never runs alongside
                // the first.
                if (!isPaused) return;

                //animación
                gifImageView.startAnimation();

                //reanuda el timer
                isPaused = false;
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // The paused timer has usually cancelled itself already; cancelling again guards
                // against a stale instance still firing.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //TIMER
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long l) {
                        // A pause is carried out here, on the next tick at most 100 ms later, not
                        // in the pause handler itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l/1000));
                            // With duration 40 the divisor is 400, so 40000 ms left gives 100,
                            // 20000 gives 50 and 399 gives 0; the bar falls in step with the
                            // seconds.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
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

                //reanuda el timer y dice "weiter"
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" preference is on, which it is by default.
                    String sn = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //animación
                gifImageView.stopAnimation();
                // Pausing only raises the flag; the running timer notices it on its next tick, and
                // timeRemaining keeps the last value it stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSE TIMER y te lleva el PAUSE
                isPaused = true;
                // isCanceled makes sure no onFinish from the old timer runs after this screen
                // hands over to the pause screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String voz = ejercicioName;
                    // The spoken text is the pausa string followed directly by the current
                    // exercise's name.
                    ttsManager.initQueue(sn+voz);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animations switch screens without a visible transition, and finish keeps
                // this exercise off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSE TIMER y te lleva el PAUSE
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String voz = ejercicioNext;
                    ttsManager.initQueue(sn+voz);
                }
                // Skipping forward goes to the same screen as a finished countdown, and announces
                // ejercicioNext instead of the current name.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the returned object is
                // not used again.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //comparte la app
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the app's store page address.
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // init receives this activity, so speech is tied to this screen's context.
        ttsManager.init(this);

        //TIMER
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long l) {
                // Same tick logic as the timer built by continue; textView and progressBar are
                // looked up above, before this timer starts.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l/1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, with no user action needed.
        countDownTimer.start();

        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // isLoaded's result is not used; the ad only becomes available after
        // requestNewInterstitial below.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Loading a new ad whenever one is closed keeps another ready for the next exit through
        // the close dialog.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the user chooses to exit.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, paused or not.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    private void onCountdownFinish() {

        // The last tick can leave the bar above 0, so it is cleared explicitly.
        progressBar.setProgress(0);

        // Play a sound when the countdown finishes
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle is on by default and is turned off through the "pito" preference.
            SoundPool.playWhistle(this.getApplicationContext());
        }

        //anuncia el siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String voz = ejercicioNext;
            ttsManager.initQueue(sn+voz);
        }

        // Same move as the right button: Pause_6, no transition, and this screen is finished.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        //pregunta si cerrar la rutina
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity5.this);
        // The system back action opens the exit dialog and pauses, instead of leaving directly.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner()
    {
        // Each request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    /**
     * The banner follows the activity lifecycle: resumed here, paused in onPause and released in
     * onDestroy.
     */
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops a timer that is still running from calling onCountdownFinish and
        // opening Pause_6 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    //INTERSTITIAL
    private void requestNewInterstitial() {
        // Called once at startup and again after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog; it uses the outer activity's mInterstitialAd, isCanceled and
     * finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it; closing it in any way except
            // exiting leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));
                    // show is called right after the next screen is started, so the ad appears as
                    // the screen changes.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
}
