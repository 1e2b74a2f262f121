/*
 * Runs a 35-second exercise countdown with the same pause, resume, info, share and close controls
 * as the rest screens. Pausing actions only set isPaused, the running custom CountDownTimer
 * cancels itself on its next tick, and resume builds a new timer from timeRemaining. Both the
 * initial and the resumed timer end in onCountdownFinish. It whistles, announces the pause
 * together with the next exercise name, then opens Pause_2. The right button skips straight to
 * Pause_2. The left, close and back actions all open the exit dialog, whose exit button returns to
 * the level screen and shows an interstitial ad that reloads after each close.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. Both the initial timer length and the progress divisor derive
     * from it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick by the current timer, which cancels itself once it is true. Only the
     * resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the next button and the exit dialog so that a late tick or finish cannot reach
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds at the last unpaused tick, used as the resumed timer's length.
     */
    private long timeRemaining = 0;

    /**
     * Name of the exercise after the coming pause, appended to the spoken pause prompt.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Created and loaded at the end of onCreate. It is shown only from the exit dialog and
     * reloaded after each close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on each ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*Infocard*/
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog pauses the countdown, which resumes only through the continue
                // button.
                isPaused = true;
                new DialogInfoClases7Nivel3(MainActivity1.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        // Video identifier, handed unchanged to the detail screen.
        ejercicioVideo = "sNKyT22Drak";

        ejercicioNext = getResources().getString(R.string.z15);

        ImageView icon =  (ImageView) findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_07);

        /*Name */
        TextView textViewTitulo =  findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        /*Info Clases_2
         *Abre caja de infoo
         *con titula, descripcion, gif y video
         */
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory before starting the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // continue without the animation if the GIF asset cannot be read
        }

        // Effectively final copies, captured by the info click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer1 =  (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown in the same way as the info
                // dialog.
                isPaused = true;
                Intent I = new Intent(MainActivity1.this, DetailActivityClases.class);
                I.putExtra("titulo", titulo);
                I.putExtra("desc", desc);
                I.putExtra("gif", gif);
                I.putExtra("video", video);
                startActivity(I);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");





        // Found before setUpBottomBanner loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //RESUME BUTTON
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's first tick does not cancel it.
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick logic as the initial timer. The divisor still uses the full
                    // duration, so the bar continues from where it stopped. Example: 14,000 ms
                    // left gives 14,000 / 350 = 40.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int barVal = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(barVal);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A finish can still arrive after a flag was set, and it must not navigate
                        // then.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    String text_resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_resume);
                }

            }
        });

        //PAUSE BUTTON
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_pause);
                }
                // Only the flag is set here. The running timer stops itself on its next tick and
                // keeps timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        //LEFT BUTTON
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button does not move to another screen. Like close and back, it opens
                // the exit dialog and pauses the countdown.
                DialogCerrarRutina dcr = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //NEXT BUTTON
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the still-running timer cancels on its next
                // tick instead of also reaching onCountdownFinish and opening Pause_2 again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The prompt is the pause string directly followed by the next exercise name,
                    // with no separator added here.
                    String text_pause = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text_pause);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CLOSE BUTTON
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dcr = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE BUTTON
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The bar and label are looked up before the timer below starts, because every tick writes
        // to them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Init text to speech
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts. The click handlers registered above read
        // ttsManager only when tapped, which happens after onCreate returns.
        ttsManager.init(this);

        //timer countdown loop
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Ticks every 100 ms from 35,000 ms. Shown seconds are truncated, so 34,950 ms shows
            // 34. Progress is millis / 350 on a 0 to 100 scale: 35,000 gives 100 and 17,500 gives
            // 50.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    int barVal = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(barVal);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Same guard as the resumed timer's finish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        //INTENTIAL ADD, cuando salgo del entrenamiento
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After the ad is closed a new one is requested, so a later exit has a fresh ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load. It comes after setAdUnitId so the request targets that unit.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, without changing isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog and pauses the countdown instead of leaving.
        DialogCerrarRutina dcr = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of the initial and the resumed timer. It resets the bar, whistles if "pito" is
     * on, speaks the pause prompt with the next exercise name if "voz" is on (both default to
     * true), then opens Pause_2 with no transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text_pause = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text_pause);
        }
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Only this screen is closed here, unlike the exit dialog, which uses finishAffinity.
        MainActivity1.this.finish();
    }


    /**
     * Builds a request that registers DEVICE_ID as a test device, loads the banner and attaches
     * empty listener callbacks.
     */
    private void setUpBottomBanner() {
        //Request Ad
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // The banner is resumed here, paused in onPause and destroyed in onDestroy, in step with
        // the activity.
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
        // Cancels whichever timer is current so no tick or finish runs after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from the constructor. Back or a touch outside dismisses it,
         * as do the close and Continue buttons, and each of these leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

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
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and then the level screen is started with the
                    // interstitial shown afterwards.
                    finishAffinity();
                    Intent I = new Intent(getApplicationContext(), Clase7ActivityNivel_3.class);
                    startActivity(I);
                    mInterstitialAd.show();
                    // isCanceled stops any late tick or finish from reaching onCountdownFinish and
                    // opening Pause_2.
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
     * Loads a new interstitial with a test-device request. It is called once at the end of
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

}
