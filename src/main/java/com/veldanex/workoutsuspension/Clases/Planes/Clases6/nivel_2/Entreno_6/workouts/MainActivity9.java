/*
 * Runs one timed exercise of a workout: it shows the exercise title, an animated GIF read from
 * assets and a 40-second countdown with a seconds label and a progress bar. Every button and both
 * timers share two flags, isPaused and isCanceled. Handlers only set the flags, and the running
 * timer cancels itself on its next tick and skips its finish step. Resuming builds a fresh timer
 * from timeRemaining, the value saved on the last tick. When the countdown ends, or the user skips
 * with the arrows, the screen can whistle and speak through TTS, then opens a pause screen and
 * finishes itself. It also loads a bottom banner and an interstitial ad, which is shown when the
 * user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the listeners that use it are wired. This is enough
     * because clicks only arrive once onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by the pause, info, detail, share, close and back actions and cleared only by the play
     * button. Each timer reads it on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or quitting). No late tick or onFinish can then
     * start a second screen change.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick. It stays frozen once a timer cancels itself,
     * and the play button resumes from it.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets both the starting milliseconds and the progress scale.
     */
    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the animation and pauses before the info dialog opens. Closing the dialog
                // does not resume anything; the play button has to be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6(MainActivity9.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array and handed to the view. An IOException is
        // swallowed, so setup goes on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies let the anonymous click listener below capture the current exercise data.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        final ImageView ejerc9 = (ImageView) findViewById(R.id.ejer9);
        ejerc9.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout d1detail = (LinearLayout) findViewById(R.id.info);
        d1detail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // When the user comes back from the detail screen, onStart restarts the GIF but
                // the countdown stays stopped, because isPaused is still true.
                Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40, so the first timer runs for 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");


        //para el banner de google ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView btnplay = (ImageView) findViewById(R.id.continuar);
        btnplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play is ignored unless the screen is paused, so repeated taps cannot start a
                // second timer while one is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused when the last tick reported 23456 ms, so the new timer runs
                // 23456 ms and the label first shows 23.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have reached the tick where it cancels itself.
                    // Cancelling it here keeps two timers from running side by side.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Setting a flag makes the running timer cancel itself on its next tick, at
                        // most 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds divided by duration × 10 = 400. So 40000
                            // gives 100, 20000 gives 50 and anything under 400 gives 0: the bar
                            // runs from 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // Guards a pause or exit landing just at the end, so a stopped screen
                        // never moves to the next one.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //TEXT TO SPEECH todo esto es para decir weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        final ImageView btnpausa = (ImageView) findViewById(R.id.pausa);
        btnpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spoken cue comes before the flag is set. The timer then stops within 100 ms,
                // and timeRemaining keeps its last value for the play button.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the old timer neither ticks nor finishes after this screen
                // hands over to the pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.pausa);
                    // The left arrow speaks the current exercise's name after the pause phrase,
                    // while the right arrow speaks the next one.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(text + ejercicio);
                }

                // The left arrow opens Pause_9; the right arrow and a natural finish both open
                // Pause_10.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // The transition animation is disabled. finish() removes this screen, so it is not
                // left underneath the pause screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text + ejercicio);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself inside its constructor. Setting isPaused
                // halts the countdown while it is open.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView btnCompartir = (ImageView) findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and then offers the store link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so it empties in the opposite visual direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS engine is initialised with this activity as its context.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // An int product in milliseconds: 40 × 1000 = 40000.
        long milliseconds = duration * 1000;
        // Ticks every 100 ms, which sets how quickly a flag change takes effect.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scale as the resumed timer, so pausing and resuming does not make the
                    // bar jump.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // The path taken only when the countdown ends without a pause or exit.
                onCountdownFinish();
            }
        }.start();



        //para anuncios al final de ejercicio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        //cuando el interstitial se sierra, para cargar uno nuevo
        mInterstitialAd.isLoaded();
        // Once the interstitial is closed, a new one is requested so a later show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load, made when the screen opens.
        requestNewInterstitial();
    }





    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, whatever the state of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the confirm dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Zeroes the bar, because the last tick can leave a small value showing.
        progressBar.setProgress(0);

        //para sonido de pitidio
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //para decir el siguiente ejercicio después del timer
        if (sharedPref.getBoolean("voz", true)) {
            String text =  getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text + ejercicio);
        }

        // Moves on to Pause_10 with no animation and closes this screen.
        startActivity(new Intent(MainActivity9.this, Pause_10.class));
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty and add no behaviour.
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
            // Passes the activity's resume and pause lifecycle events on to the banner.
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
        // Cancelling here stops ticks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




    //esto es para publicidad interstitial completo
    private void requestNewInterstitial() {
        // Builds a fresh request on every reload, with the same test device as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * A confirmation dialog that is built and shown from its constructor. The close icon and the
     * continue button only dismiss it, leaving the countdown paused until play is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dRut = new Dialog(context);
            dRut.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dRut.setCancelable(true);
            dRut.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dRut.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dRut.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dRut.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dRut.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dRut.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Quitting opens Clase6Nivel2Entreno6 and then shows the interstitial.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));

                    //muestro el interstitial
                    mInterstitialAd.show();

                    // isCanceled ensures the stopped timer's callbacks cannot open a pause screen
                    // after finish().
                    isCanceled = true;
                    dRut.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dRut.dismiss();
                }
            });
            dRut.show();
        }
    }

}
