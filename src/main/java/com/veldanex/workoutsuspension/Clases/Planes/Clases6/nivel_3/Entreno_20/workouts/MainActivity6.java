/*
 * Runs one timed exercise of a workout. It shows the exercise title, a looping GIF and a tool
 * icon, counts down 35 seconds on a label and a reversed progress bar, and then moves on to the
 * next rest screen. Controls that interrupt the exercise set the shared flags isPaused and
 * isCanceled instead of stopping the timer directly. Each timer tick checks those flags and
 * cancels itself when one is set, and the resume button builds a fresh timer from timeRemaining.
 * Spoken cues and a whistle depend on the "voz" and "pito" preferences, and a banner and an
 * interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.Clase6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.DialogInfoClases6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise in the workout sequence. A countdown runs from `duration` seconds;
 * when it ends, or the user taps next, it opens Pause_7, and tapping back opens Pause_6. The
 * activity finishes after either navigation, so only one exercise screen stays on the stack.
 */
public class MainActivity6 extends AppCompatActivity {
    /**
     * Passed to addTestDevice on both ad requests this screen builds, the banner's and the
     * interstitial's.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set once in onCreate; ejercicioNext is the name spoken when the screen moves on to Pause_7.
     */
    String ejercicioDesc, ejercicioGif, ejercicioName , ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that interrupts the exercise; a live timer cancels itself on its next
     * tick, and the resume button acts only while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left; only the resume button clears it, and onFinish skips
     * the hand-over to Pause_7 when either flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, used as the start value of the timer the resume
     * button creates; 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, also the divisor that scales milliseconds into a 0 to 100
     * progress value.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and start the
        // countdown again from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Listener para ir a info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and raises the pause flag before the dialog opens, so the
                // countdown halts on its next tick while the info is read.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno20(MainActivity6.this);
            }
        });

        ejercicioName    = this.getResources().getString(R.string.z49);
        ejercicioDesc    = this.getResources().getString(R.string.Desc_z49);
        ejercicioGif     = "z49.gif";
        ejercicioVideo   = "P7nsub4t6AE";
        ejercicioNext    = this.getResources().getString(R.string.z53);

        // The layout's slots ejer11 to ejer15 are hidden for this exercise.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView backgroundImage = findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try  {
            // The whole GIF asset is read into memory and handed to the view; if the asset cannot
            // be opened, the IOException is swallowed and the view stays blank while the rest of
            // the screen keeps working.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies of the field values as they stand here, captured by the info listener
        // below.
        final String titu       = ejercicioName;
        final String des        = ejercicioDesc;
        final String g          = ejercicioGif;
        final String v          = ejercicioVideo;

        //Iniciacion de las herramientas
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before the detail screen opens, passing title, description,
                // GIF name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // "35" parses to 35, so the first timer runs 35000 ms in 100 ms ticks.
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Listener para iniciar el entreno
        ImageView countinyar = (ImageView) findViewById(R.id.continuar);
        // Resume control: it acts only after a pause and starts a new timer from timeRemaining, so
        // a countdown paused at 12400 ms resumes showing 12.
        countinyar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first keeps two timers from both updating the
                // label and both calling onCountdownFinish.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long startMillis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Seconds are truncated by integer division, so 4900 ms shows 4.
                            textView.setText("" + startMillis / 1000);
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 gives
                            // 50, 300 gives 0.
                            int progress = (int) (startMillis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = startMillis;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Voice cues are on unless the "voz" preference has been set to false.
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        // Listener para pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag; the timer cancels itself within one 100 ms tick, and timeRemaining
        // keeps the last value for resuming.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });

        // Listener para ir al ejercicio anterior
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer neither updates views
                // nor calls onCountdownFinish; the spoken text names this exercise, while next and
                // finish name ejercicioNext.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.pausa);
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s+s2);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // A zero transition makes the switch instant, and finish removes this screen from
                // the stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Listener para ir al proximo ejercicio
        ImageView nexto = (ImageView) findViewById(R.id.right);
        nexto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // The timer is cancelled first for the same reason: otherwise a late onFinish
                // could open Pause_7 a second time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.pausa);
                    String s2 = ejercicioNext;
                    ttsManager.initQueue(s+s2);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Listener para el boton cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept; the pause flag holds the countdown while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Listener para el boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser, after pausing the
                // countdown.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        // These views and ttsManager are assigned after the listeners above but before onCreate
        // returns, so any click already finds them set.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar's fill direction, since progress falls from 100 to 0 over the
        // exercise.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Iniciar la cuenta regresiva
            timer = new CountDownTimer(duration * 1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel(); // Si está en pausa o la cuenta regresiva ha sido cancelada, cancelar el temporizador
                    } else {
                        textView.setText("" + millisUntilFinished / 1000);
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                    }
                    }

                @Override
                public void onFinish() {
                    // A timer that reaches zero after a pause or cancel must not open Pause_7.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            };
        timer.start();

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }
        });

        // Cargar el interstitial
        requestNewInterstitial();
  }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is tied to visibility: it is restarted when the screen comes back and stopped
        // when it is hidden.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so the system back key never leaves directly; it opens the same
        // close dialog as the close button and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs once the countdown reaches zero. It plays the cues and announces the next exercise by
     * name, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        // Zeroing the bar covers the gap between the last tick's value and the end of the
        // countdown.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String s = getResources().getString(R.string.pausa);
            String s2 = ejercicioNext;
            ttsManager.initQueue(s+s2);
        }
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Loads the banner once from onCreate; its lifecycle follows this activity through
        // onResume, onPause and onDestroy.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
        // Both callbacks are empty, so load and close events have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard against the banner view being absent from the layout.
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
        // Cancelling here stops ticks from reaching views of a destroyed activity, for example
        // after the close dialog's exit button calls finish.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation shown by the close button and by system back; its three buttons either resume
     * the paused screen or leave the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context)  {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back leaves isPaused true, so the
            // countdown stays stopped until the resume button is tapped.
            dialog.setCancelable(true);
            // A fully transparent background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout's overview screen and shows the interstitial before this
                    // screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));
                    mInterstitialAd.show();
                    // Setting this flag makes the running timer cancel itself, so it does not move
                    // on to Pause_7 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; isPaused stays true, so the resume button is still needed to
            // restart the countdown.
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
     * Called once from onCreate and again from the interstitial's onAdClosed, each time with a new
     * request carrying the test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
