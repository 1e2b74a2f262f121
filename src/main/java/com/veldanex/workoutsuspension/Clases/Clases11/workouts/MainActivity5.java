/*
 * Runs one timed exercise of a workout class. It shows the exercise title and an animated GIF from
 * assets, counts down 40 seconds with a progress bar and optional spoken cues, then opens the next
 * pause screen. The click handlers and the countdown callbacks share the isPaused, isCanceled and
 * timeRemaining fields. Pausing handlers only set flags, and the running timer stops itself on its
 * next tick; continuar then starts a new timer from the saved remaining time. The arrows, the end
 * of the countdown and the exit dialog each start another screen and finish this one, while a
 * banner and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases11.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in the banner request and in every interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets the first timer's length (duration * 1000 ms) and is
     * also the progress divisor scale in both timers.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken after the pausa string when the right arrow is
     * pressed or the countdown ends; both of those open Pause_6.
     */
    String ejercicioNext;

    private TTSManager ttsManager = null;

    /**
     * Set by the info, help, pause, close, share and back handlers and read by the timer
     * callbacks; only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (arrows and the dialog's exit button); like isPaused it stops
     * the timer on its next tick, and continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; it is 0 until the first tick, and continuar
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Per-exercise values: name, description, GIF asset file, video value and next exercise
        // name. The rest of the activity reads these fields.
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";
        ejercicioNext = getResources().getString(R.string.z11);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_11);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before starting it; if the asset cannot be opened,
        // the exception is ignored and no animation is set.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {

        }

        // Final copies so the anonymous listener below can capture them as extras for the detail
        // screen.
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //IMAGEN INDICACIONES
        final ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. On return, onStart restarts the
                // GIF but isPaused stays true, so the timer resumes only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //PREFERENCES Y DURACION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 s. With duration * 10 = 400 as the divisor, progress runs from 40000 / 400 =
        // 100 down to 0.
        duration = Integer.parseInt("40");

        //BOTON INFO CLASES
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses the GIF and the countdown before creating the help dialog; resuming
                // needs continuar.
                isPaused = true;
                final DialogInfoClases11NoEquip dialogInfo = new DialogInfoClases11NoEquip(MainActivity5.this);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BOTON CONTINUAR
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the countdown, so taps while it runs cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Stops the previous timer before the reference is replaced, so the old one is not
                // left running unreferenced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new CountDownTimer with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked here and at the start of onFinish, so a pause or
                        // cancel takes effect on the next tick, at most 100 ms later. The timer
                        // then cancels itself, and onFinish never runs for it.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause or cancel the countdown and continue it later
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // With either flag set the step does not advance, so a pause near the end
                        // keeps this screen instead of jumping to Pause_6.
                        if (isPaused || isCanceled) return;
                        // Code to be executed when the countdown is complete
                        onCountdownFinish();
                    }
                }.start();
                //CUANDO SE REANUDA CUENTA ATRAS LA VOZ DICE..... ENTONCES UNA VEZ FINALIZADO PASA A SIGUIENTE PANTALLA
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTON PAUSA
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer directly. Setting isPaused makes the running timer
                // cancel itself on its next tick, leaving timeRemaining for continuar.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //BOTON STOP RETROCEDER EJERCICIO
        final ImageView leftFlecha = (ImageView) findViewById(R.id.left);
        leftFlecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first so the running timer stops and its onFinish returns
                // instead of also opening Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pausa text and the exercise name are joined with no separator between
                    // them.
                    ttsManager.initQueue(text+ejercicio);
                }
                // Going back opens Pause_5 with no transition animation, and finish removes this
                // screen from the back stack.
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON STOP AVANZAR EJERCICIO
        final ImageView rightFlecha= (ImageView) findViewById(R.id.right);
        rightFlecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow but forward. It reaches the same Pause_6 as a finished
                // countdown, without the whistle or the progress reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text+ejercicio);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON ABANDONAR
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating it is enough
                // to display it.
                MainActivity5.DialogCerrarRutina dialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed text through the system share chooser; the countdown stays paused
                // after sharing until continuar is pressed.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Cuenta a tras e imagen
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it shrinks from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are registered; they use it only when clicked, and it exists
        // by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Convert the duration to milliseconds
        final long durationInMillis = duration * 1000;
        // Create a new CountDownTimer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division rounds down: 25300 ms shows 25, and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For example, 25300 / 400 = 63, so the bar is at 63 of 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause or cancel the countdown and continue it later
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Code to be executed when the countdown is complete
                onCountdownFinish();
            }
        }.start();

        //VENTANA EMERGENTE CUANDO SALES DE LA RUTINA
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After each closed interstitial a fresh ad is requested, so a later exit has one on the
        // way.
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
        // Restarts the GIF on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //CUADRO PERSONALIZADO MENSAJE AL CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Close and Continuar only dismiss. isPaused stays true, so the countdown stays stopped
         * until the continuar button is pressed.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the class screen, shows the interstitial and sets isCanceled so
                    // the timer stops, then finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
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

    // Cuando el contador llega a cero llama a la proxima activity
    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave it above 0 when the timer ends.
        progressBar.setProgress(0);
        // The whistle plays only when "pito" is true; a missing key counts as true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(text+ejercicio);
        }
        // Pause_6 is the same destination as the right arrow.
        Intent i = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //BANNER
    private void setUpBottomBanner() {
        // Banner request marked with the test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Null checks guard the banner calls in the lifecycle methods.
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
        // Cancels the countdown when the activity is destroyed, since leaving by the arrows or the
        // exit button only sets flags.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        //CUADRO PERSONALIZADO CERRAR RUTINA
        MainActivity5.DialogCerrarRutina dialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Called once during setup and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
