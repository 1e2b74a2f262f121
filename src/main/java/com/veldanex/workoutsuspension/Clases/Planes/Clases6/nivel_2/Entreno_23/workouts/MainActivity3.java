/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from the app assets, and a countdown that starts at 35 seconds with a text readout and a
 * progress bar. Pausing works through flags: handlers set isPaused or isCanceled, and each timer
 * tick checks them and cancels itself, leaving the remaining milliseconds in timeRemaining so the
 * continue button can start a new timer from there. When the countdown ends, or the user presses
 * left or right, the screen may whistle and speak through TTSManager, then opens a pause screen
 * and finishes itself. Banner and interstitial ads load alongside, and the close dialog leads back
 * to the workout's overview screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.Clase6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.DialogInfoClases6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate, after the click listeners are registered; those listeners
     * only use it once a click happens.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every handler that leaves or covers the screen. A running timer cancels itself on its
     * next tick while this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the run as abandoned (left, right, or exit through the dialog), so neither a tick nor
     * onFinish acts afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last tick that ran unpaused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Length of the exercise in seconds; it is also the base of the progress divisor used in the
     * tick handlers.
     */
    private int duration;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button pauses the animation and timer before opening the dialog; the user must
        // press continue to resume.
        ImageView infoTPR = (ImageView) findViewById(R.id.buttonInfoClases);
        infoTPR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno23(MainActivity3.this);
            }
        });

        //! Info Ejercicios
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name opened below with getAssets().open and also passed to the detail screen.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);

        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory because GifImageView takes a byte array. If the asset
        // cannot be opened, the exception is ignored, so the view shows no animation while the
        // timer still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView)findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjercicios = (LinearLayout)findViewById(R.id.info);
        // Tapping the info area pauses and opens the detail screen with the exercise's title,
        // description, GIF name and video id as extras.
        infoEjercicios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity3.this.startActivity(myIntent);
            }

        });
        //! Info Ejercicios

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed here at 35 seconds, so the first timer below runs for 35 * 1000 =
        // 35000 ms.
        String val = "35";
        duration = Integer.parseInt(val);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // timer start button
        ImageView buttonContinue = (ImageView)findViewById(R.id.continuar);
        // Resumes a paused countdown.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while running, so a second timer is never started over a live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // timeRemaining holds the value from the last unpaused tick. For example, if the
                // user paused at about 20 seconds, this is about 20400 ms and the new timer runs
                // that long.
                long time = timeRemaining;
                // Stops the old timer object in case it has not yet reached a tick that cancels
                // it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        // This check is how pausing works: the first tick that sees isPaused or
                        // isCanceled cancels this timer, leaving timeRemaining at the previous
                        // tick's value.
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the remaining time onto 100 down to 0. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                            cancel();
                    }

                    public void onFinish() {
                        // Keeps a run that was paused or abandoned before the end from moving on
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues play unless the "voz" preference is set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // timer stop button
        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        // Pause only stops the GIF and sets the flag; the timer stops itself on its next tick,
        // within about 100 ms.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused=true;
            }
        });

        // Left button
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        // Left opens Pause_3 and announces this exercise's name. Both flags are set so the current
        // timer cancels on its next tick and skips onFinish.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String combi = pausa + name;
                    ttsManager.initQueue(combi);
                }
                Intent myIntent = new Intent(MainActivity3.this, Pause_3.class);
                MainActivity3.this.startActivity(myIntent);
                // Zero animations make the switch to the pause screen instant, and finish() keeps
                // this screen off the back stack.
                MainActivity3.this.overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        // Right button
        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        // Right opens Pause_4, the same screen the countdown reaches when it finishes, and
        // announces the next exercise.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String combi = pausa + next;
                    ttsManager.initQueue(combi);
                }
                Intent myIntent = new Intent(MainActivity3.this, Pause_4.class);
                MainActivity3.this.startActivity(myIntent);
                MainActivity3.this.overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        // close button
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses. Choosing continue in the dialog only dismisses
        // it, so the user must still press the continue button to restart the timer.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        // share button
        ImageView shareclose = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then shares a Play Store link for the app package as plain text through the
        // system chooser.
        shareclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                final String appPackageName = "com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it empties from the other end as the progress
        // value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run of the countdown, with the same tick and finish logic as the continue handler
        // and a 100 ms tick interval.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }
                else
                    cancel();
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // The listener reloads after each close, so a later show() has a new ad request behind it.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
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
        // Restarts only the GIF when the screen becomes visible again; the countdown stays stopped
        // if isPaused was set.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It asks through the same dialog as the close button and
        // pauses the timer meanwhile.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * Called only from onFinish of a timer that was neither paused nor canceled. It plays the
     * whistle unless "pito" is false, speaks the next exercise unless "voz" is false, then opens
     * Pause_4 and finishes.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        // play alarm sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // tts text
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String combi = pausa + next;
            ttsManager.initQueue(combi);
        }
        Intent myIntent = new Intent(MainActivity3.this, Pause_4.class);
        MainActivity3.this.startActivity(myIntent);
        MainActivity3.this.overridePendingTransition(0, 0);
        MainActivity3.this.finish();
    }
    private void setUpBottomBanner() {

        // Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        //ads listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Stops the countdown so no tick or onFinish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the continue
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the workout's overview screen, shows the interstitial, sets
                    // isCanceled so the stopped timer never finishes, and closes this activity.
                    Intent myIntent = new Intent(MainActivity3.this.getApplicationContext(), Clase6Nivel2Entreno23.class);
                    MainActivity3.this.startActivity(myIntent);
                    mInterstitialAd.show();
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /**
     * Loads an interstitial with DEVICE_ID as a test device; called once on creation and again
     * after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
