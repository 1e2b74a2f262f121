/*
 * Shows a 40-second rest countdown before the exercise that MainActivity9 shows, with that
 * exercise's gif, title, an info panel, a bottom banner, an interstitial and controls to pause,
 * resume, skip, go back or exit. Everything is built in onCreate. A timer ticking every 100 ms
 * shows whole seconds left, shrinks the progress bar and saves timeRemaining. When it finishes, an
 * optional whistle and spoken name lead into MainActivity9. Every click handler and timer works
 * through the shared isPaused, isCanceled and timeRemaining fields. Controls raise the flags,
 * ticks react to them, and play starts a replacement timer from the saved time. The arrows jump to
 * MainActivity8 or MainActivity9, and the exit dialog returns to Clase10Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.DialogInfoClases10;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between the exercises of MainActivity8 and MainActivity9. Leaving it runs through
 * the timer, the two arrows or the exit dialog.
 */
public class Pause_9 extends AppCompatActivity {

    /**
     * Assigned before setUpBottomBanner runs, and paused, resumed and destroyed with the activity.
     */
    private AdView mBottomBanner;
    /**
     * Set once in onCreate from string resources and fixed text. They feed the title, the speech
     * and the detail screen's extras.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private GifImageView gifImageView;
    /**
     * Preloaded in onCreate and reloaded after every close. The exit dialog's leave button shows
     * it.
     */
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, 40 here. It gives the timer total and the progress divisor (duration
     * × 10 = 400).
     */
    private int duration;
    /**
     * Must be initialised before any initQueue call. onCreate does this before starting the timer.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Raised by info, detail, share, pause, close, back and both arrows. Only the play button
     * lowers it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by both arrows and by the exit dialog's leave button. The play button resets it along
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last value seen by an unpaused tick, and 0 before any tick has run. Play restarts
     * the countdown from it.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in both of this screen's ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only. A rotation that recreated the activity would rerun onCreate and restart
        // the 40 seconds from the beginning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //boton de informacion
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the gif and raises isPaused so the countdown stops on its next tick, then builds
        // DialogInfoClases10 with this activity. Play is needed afterwards to continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases10 alertDialog = new DialogInfoClases10(Pause_9.this);
            }
        });

        // ejercicio0Name is announced when going back to MainActivity8; ejercicioName is shown and
        // announced for MainActivity9.
        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        // Asset file name of the gif read below, and the video value passed unchanged to the
        // detail screen under the key "video".
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName); 

        //obtenemos la ruta del GifimageView del layaout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //leemos desde assets
        byte[] bytes;
        // If reading the asset throws an IOException, the view is left without a gif and the rest
        // of onCreate still runs.
        try {
            //en bytes leemos desde assets el gif con el ejercicio...
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Only the ejer9 slot is given the exercise icon and red tint on this screen.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_10);

        LinearLayout layoutInfo = findViewById(R.id.info);

        // Final locals for the anonymous listener below to capture.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //si se pulsa el cuadro con la información...
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausamos el gif
                gifImageView.stopAnimation();
                isPaused = true;
                //al lanzar ser ira a la actividad de detalle
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                // DetailActivityClases reads these four keys. The countdown stays paused when the
                // user comes back, because isPaused is still true.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The banner view must be found before setUpBottomBanner uses it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The preferences are read only when the timer finishes or a voice-enabled button is
        // pressed, so current values apply.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String segs = "40";
        // Parses "40", so duration = 40 and the timer below gets 40 × 1000 = 40000 ms.
        duration = Integer.parseInt(segs);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Flipped 180 degrees so the bar empties from the other side as the value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the timer starts because onFinish speaks through it.
        ttsManager.init(this);

        long milisegundos = duration * 1000;
        // Interval 100 ms. With 18750 ms left, the label reads 18750 / 1000 = 18 and the bar 18750
        // / 400 = 46.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and cancels itself. A pause therefore takes effect
                // within one 100 ms tick, and onFinish never runs after cancel().
                if (isPaused || isCanceled) {
                    // Si el tiempo se ha pausado o cancelado, detenemos el temporizador
                    cancel();
                } else {
                    // Actualizamos el texto del TextView y el progreso del ProgressBar normalmente...
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percentage of the 40000 ms still left: 40000 → 100, 10000 → 25,
                    // anything under 400 → 0.
                    int i = (int)(millisUntilFinished/ (duration*10));
                    progressBar.setProgress(i);
                    // Guardamos el tiempo restante actual
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel raised after the last tick still stops the whistle, the speech
                // and the navigation.
                if (isPaused || isCanceled) return;
                // The preferences default to true, so the whistle and voice are on unless switched
                // off.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeechName = ejercicioName;
                    ttsManager.initQueue(textToSpeechName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task. Back from
                // MainActivity9 then does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        // Opens the exit dialog, which shows itself from its constructor, and pauses the countdown
        // while it is open.
        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina alertDialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        // Pauses first, so the countdown does not run on while the share chooser covers the
        // screen.
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // El código para compartir la aplicación
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView imageViewPlay = findViewById(R.id.continuar);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap during a running countdown does not start
                // another timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Reanudamos el temporizador desde el tiempo guardado en timeRemaining
                isPaused = false;
                isCanceled = false;
                // The paused timer is cancelled below, and a new timer is built from the
                // saved remaining time. The flags are reset first; otherwise the new timer would
                // cancel on its first tick.
                long millisUntilFinished = timeRemaining;
                // A pause followed by play within one tick leaves the old timer uncancelled. This
                // explicit cancel stops it so only one timer drives the screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 9600 ms, the new timer starts there, showing 9 and a bar of
                // 9600 / 400 = 24. If timeRemaining is still 0, it starts from 0 ms.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Si el tiempo se ha pausado o cancelado, detenemos el temporizador
                            cancel();
                        } else {
                            // Actualizamos el texto del TextView y el progreso del ProgressBar normalmente...
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor stays the full 40 seconds, so the bar carries on from
                            // its paused level.
                            int i = (int)(millisUntilFinished/ (duration*10));
                            progressBar.setProgress(i);
                            // Guardamos el tiempo restante actual
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and finish steps as the first timer, so a resumed countdown
                        // leads to MainActivity9 the same way.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String textToSpeechName = ejercicioName;
                            ttsManager.initQueue(textToSpeechName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause. The running timer stops itself on its next tick, keeping
                // the last timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView buttonPrevious = findViewById(R.id.left);
        // Goes back to the previous exercise and speaks ejercicio0Name (trx_06) if "voz" is on.
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled makes the still-running timer cancel on its next tick.
                // Otherwise its onFinish would later open MainActivity9 again after the user has
                // already moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeechName = ejercicio0Name;
                    ttsManager.initQueue(textToSpeechName);
                }

                // finish() closes only this screen. Unlike the timer's finishAffinity(), it leaves
                // the activities below it in the task.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        // Skips the remaining rest and speaks the upcoming exercise's name before opening it.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // This has the same purpose as on the previous button: it stops the pending
                // countdown from launching MainActivity9 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeechName = ejercicioName;
                    ttsManager.initQueue(textToSpeechName);
                }

                // Opens the same MainActivity9 that the countdown would open, but without the
                // whistle.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created with the application context, its ad unit is set next, and its first load starts
        // at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");

        mInterstitialAd.isLoaded();

        // Each close starts a new load, so the ad can be shown again later.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts while the rest period runs, so an ad may be ready when the user
        // leaves.
        requestNewInterstitial();
    }

    //GIF------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts just the animation when the screen becomes visible. The flags and the timer are
        // not touched, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina exit = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //CUADRO DE DIALOGO----------------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog in the constructor. The close and continue buttons only
         * dismiss it, and setCancelable(true) lets Back or an outside tap do the same. isPaused
         * stays true after that, so play resumes the countdown.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //botones
            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this screen and the activities below it in the task, starts
                    // Clase10Activity, shows the interstitial and raises isCanceled.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase10Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Builds a test-device request and loads it into the banner. The listener's load and close
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
        // Forwards the activity's resume and pause to the banner, after a null check.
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
        // Cancelling on destroy stops later ticks from touching views, and stops onFinish from
        // opening MainActivity9 after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request on every call, used both for the first load and for each reload after a
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
