/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from assets, and a 40-second countdown that updates a text label and a progress bar. One
 * CountDownTimer field is shared by every control: the pause, info, share, close and navigation
 * handlers only set the isPaused and isCanceled flags, and the running timer cancels itself when
 * its next tick sees them. Resume rebuilds the timer from timeRemaining. When the count ends, or
 * the user skips forward or back, the activity can speak a cue through TTSManager, then opens a
 * pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.Clase5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.DialogInfoClases5Nivel1Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_12.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to every AdRequest builder in this class as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise data set once in onCreate; the name is spoken when going back, and the next
     * exercise's name is spoken when moving forward or finishing.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Both flags are read by every timer tick and by onFinish; only the resume button clears them,
     * and it clears both.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; resume starts the new timer from this
     * value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;

    /**
     * Length of the exercise in seconds; it is also the base of the progress-bar divisor.
     */
    private int duration;
    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO BUTTON y tutorial
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses the countdown; the remaining time is kept until the
        // user presses resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno12(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        //set imagenes
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //set titulo del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //configuro gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = (ImageView) findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout LayoutInfo = findViewById(R.id.info);
        // Pauses first so the countdown cannot run out while the detail screen, which receives the
        // exercise data as extras, is in front.
        LayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent descripcion = new Intent(MainActivity7.this, DetailActivityClases.class);
                descripcion.putExtra("titulo", title);
                descripcion.putExtra("desc", desc);
                descripcion.putExtra("gif", gif);
                descripcion.putExtra("video", video);
                startActivity(descripcion);
            }
        });

        //Shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //duracion del ejercicio
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR BUTTON
        // configurar boton continuar
        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the countdown is already running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // continuar linea
                isCanceled = false;
                long mInitialTime = timeRemaining;
                // The old timer may not have ticked since the pause flag was set, so it is
                // cancelled here; once isPaused is cleared it would no longer cancel itself and
                // would run beside the new one, both updating the views.
                if (timer != null) {
                    timer.cancel();
                }
                // linea del tiempo
                timer = new CountDownTimer(mInitialTime, 100) {
                    @Override
                    public void onTick(long millisLeft) {
                        // The pause buttons never cancel a CountDownTimer directly; each timer
                        // stops itself on its next tick once a flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisLeft / 1000);
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) (millisLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisLeft; /// linea de resume
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // final de la linea
                        onCountdownFinish();
                    }
                };

                timer.start();

                // "voz" controls spoken cues and counts as on when it was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    final String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }

            }
        });

        //PAUSE BUTTON
        ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not touch the timer; it cancels itself on its next tick, about 100
                // ms later, leaving timeRemaining at the last value shown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }


                isPaused = true;
            }
        });

        //PREVIUS
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before finishing makes any pending tick cancel and keeps
                // onFinish from also launching Pause_8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String frase = getResources().getString(R.string.pausa);
                    final String frase2 = ejercicioName;
                    // The spoken text joins the pause phrase with this exercise's own name, while
                    // the forward button below uses the next exercise's name.
                    ttsManager.initQueue(frase + frase2);
                }

                // Going back opens Pause_7 with no transition animation and removes this screen
                // from the back stack.
                Intent next = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //NEXT
        ImageView buttonRigh = findViewById(R.id.right);
        buttonRigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String frase = getResources().getString(R.string.pausa);
                    final String frase2 = ejercicioNext;
                    ttsManager.initQueue(frase + frase2);
                }

                // Skipping forward leads to the same Pause_8 screen as a completed countdown.
                Intent next = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SALIR DE LA RUTINA
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logica pausa
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE ACTIVITY
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then hands a plain-text store link to whichever app the user picks from
                // the chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        /// barra de tiempo
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before any handler can speak: click handlers run only after onCreate returns, so
        // creating it here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The int product 40 * 1000 = 40000 is widened to long.
        long mInitialTime = duration * 1000;

        // linea del tiempo
        timer = new CountDownTimer(mInitialTime, 100) {
            @Override
            public void onTick(long millisLeft) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisLeft / 1000));
                    int progress = (int) (millisLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisLeft;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or cancel does nothing, so only an
                // uninterrupted countdown advances the workout.
                if (isPaused || isCanceled) return;
                // final de la linea
                onCountdownFinish();
            }
        };
        timer.start();

        // The interstitial is reloaded each time it closes, so one can be loaded again for the
        // next exit through the close dialog.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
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
        // The GIF follows visibility: it starts on every return to the screen and stops when the
        // screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit confirmation and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // final de la linea
    private void onCountdownFinish() {
        // Sets the bar to zero explicitly rather than relying on the value from the last tick.
        progressBar.setProgress(0);

        // empezar siguiente ejercicio
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String frase = getResources().getString(R.string.pausa);
            final String frase2 = ejercicioNext;
            ttsManager.initQueue(frase + frase2);
        }

        // Pause_8 follows this exercise; finishing the screen keeps back from returning to a
        // completed countdown.
        Intent next = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a fresh request with the test device id; it is called once at start and again after
     * every close.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder adRequestBuilder2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);
        AdRequest adRequest2 = adRequestBuilder2.build();
        mInterstitialAd.loadAd(adRequest2);
    }

    //AdMob banner
    private void setUpBottomBanner() {

        // Loads the banner once; both listener callbacks are empty, so load and close events have
        // no effect here.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so it does not refresh while the
        // screen is hidden.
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
        // Cancels the countdown so no tick or onFinish runs after the activity is gone; the flags
        // alone would not stop a timer while neither is set.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //alerdialog cerrar en medio de la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background at once, so callers
         * only create an instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both just dismiss the dialog, leaving the
            // screen paused.
            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Clears this task's activities, starts the workout overview screen and shows
                    // the interstitial; setting isCanceled makes any tick still pending cancel
                    // itself.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno12.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
