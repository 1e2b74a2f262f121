/*
 * Runs one timed exercise screen. It shows the exercise title, an image and an animated GIF read
 * from assets, then counts down 20 seconds on a text view and a reversed progress bar. When the
 * countdown ends it plays a whistle and speaks a cue, depending on the "pito" and "voz"
 * preferences, and opens Pause_4. Most controls set isPaused, which each running CountDownTimer
 * checks on every 100 ms tick so it can cancel itself. Continuar starts a fresh timer from
 * timeRemaining. The arrows and the exit dialog set isCanceled and leave the screen, and banner
 * and interstitial ads load with test-device requests.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.DialogInfoClases6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Device identifier passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds. duration*10 milliseconds make one progress step, so the
     * full countdown covers 100 steps.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown must stand still: a ticking timer cancels itself when it sees this,
     * and Continuar does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so the running timer stops and its onFinish cannot open
     * the next screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; Continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and countdown while the info dialog is open. Closing the dialog
                // does not resume them; only Continuar does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno13(MainActivity3.this);
            }
        });

        //Nombre y GIF
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        // ejercicioNext is the name spoken when moving forward, by the right arrow or at the end
        // of the countdown.
        ejercicioNext = getResources().getString(R.string.z15);

        //Ejercicio - Imagen
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        //Ejercicio - Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the view is simply left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Ejercicio - Imagen
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 20 seconds; durationMillis below becomes 20000.
        String duracion = "20";
        duration = Integer.parseInt(duracion);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView Continuar = (ImageView) findViewById(R.id.continuar);

        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while already running, so a second timer is never started beside
                // the active one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer object before replacing it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved point: pausing at 12340 ms starts a new 12340 ms
                // countdown ticking every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 12340 ms shows as "12".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200: 20000 ms gives 100, 12340 gives
                            // 61 and 150 gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue only when "voz" is on, which is the default when the key
                // is absent.
                if (sharedPref.getBoolean("voz", true)){
                    String nextText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextText);
                }
            }
        });


        ImageView Pausa = (ImageView) findViewById(R.id.pausa);

        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String nextText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextText);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and keeps its
                // onFinish from also navigating.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String customText1 = getResources().getString(R.string.pausa);
                    String customText2 = ejercicioName;
                    ttsManager.initQueue(customText1 + customText2);
                }
                Intent mainIntent = new Intent(MainActivity3.this, Pause_3.class);
                MainActivity3.this.startActivity(mainIntent);
                // Zero animations make the switch to the pause screen instant.
                MainActivity3.this.overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so Back does not return to
                // it.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stop-and-leave sequence as the left arrow, but announces ejercicioNext and
                // goes to Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String customText1 = getResources().getString(R.string.pausa);
                    String customText2 = ejercicioNext;
                    ttsManager.initQueue(customText1 + customText2);
                }
                Intent mainIntent = new Intent(MainActivity3.this, Pause_4.class);
                MainActivity3.this.startActivity(mainIntent);
                MainActivity3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        /*
         * Boton cerrar "X" del toolbar
         * */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog. The exercise is paused
                // meanwhile, and choosing to continue in the dialog only dismisses it.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*
         * Boton Compartir
         * */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text share through the system chooser; the GIF and timer stay
                // paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction as the
        // value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

	    ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic and then widened: 20 seconds give 20000 ms.
        long durationMillis = duration * 1000;
        // First countdown, with the same tick logic as Continuar's timer; it starts as soon as
        // onCreate runs.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Skips finishing work if the screen was paused or left just as the countdown ran
                // out.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Loads a new interstitial after each one closes, so another is ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible; the pause flag and timer are left
        // as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /*
     * Dialog mensaje al salir con botón físico
     */
    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the exit dialog instead of leaving, pausing the
        // exercise meanwhile.
        new MainActivity3.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog inside its constructor; instances are created
     * only for that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it just like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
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

                    // Leaves the workout: opens Clase6Nivel3Entreno13, shows the interstitial,
                    // sets isCanceled so the paused timer cannot navigate, then finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));
                    mInterstitialAd.show();
                    isCanceled =true;
                    dialog.dismiss();
                    finish();

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the countdown stays paused until the screen's
                    // Continuar button is tapped.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It zeroes the bar because the
     * last tick can leave a small value such as 1.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Whistle plays when "pito" is on, which is the default when the key is absent.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String customText1 = getResources().getString(R.string.pausa);
            String customText2 = ejercicioNext;
            ttsManager.initQueue(customText1 + customText2);
        }

        // Same destination as the right arrow, so a completed countdown and a manual skip both
        // lead to Pause_4.
        Intent mainIntent = new Intent(MainActivity3.this, Pause_4.class);
        MainActivity3.this.startActivity(mainIntent);
        MainActivity3.this.overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner(){

        // Banner request marked with the test device identifier; the listener attached below takes
        // no action on load or close.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override public void onAdClosed() {
                // Code to be executed when the user has dismissed any
                // ads over the application.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks cover lifecycle calls made before onCreate has assigned the banner.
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
        // Cancels the countdown on destroy so a timer still running cannot trigger
        // onCountdownFinish from a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a test-device request and loads the interstitial. It is called once during onCreate
     * and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
