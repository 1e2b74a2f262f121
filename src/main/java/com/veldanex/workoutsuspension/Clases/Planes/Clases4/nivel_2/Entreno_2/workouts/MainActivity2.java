/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's name and animated
 * GIF, counts down a fixed number of seconds on a text label and a progress bar, and then moves on
 * to a pause screen. A single CountDownTimer drives the countdown, and the shared flags isPaused
 * and isCanceled stop it. Pause, info, share, close and back set isPaused, and the timer's next
 * tick then cancels itself, leaving timeRemaining at the last tick's value. Continue starts a
 * fresh timer from that value. Skipping left or right, finishing the countdown, or leaving through
 * the close dialog all end the screen. Spoken prompts and the end whistle only play when the "voz"
 * and "pito" preferences are on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timer callbacks, click listeners and the close dialog all read and write the fields below on the
 * UI thread, so the flags and timeRemaining act as the shared countdown state.
 */
public class MainActivity2 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It sets the first timer's length and the progress divisor.
     */
    private int duration;

    /**
     * Texts for this exercise, plus the name of the next one, which is spoken when moving forward.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicioNext;

    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be stopped. A running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good, so that neither a tick nor onFinish does more
     * work.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused. Continue restarts the countdown from
     * here.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown. The user must press continue to
                // resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno2(MainActivity2.this);
            }
        });


        // Resource strings and the GIF asset name are resolved once here and reused by the
        // listeners and the finish step.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView iconoRutina = (ImageView) findViewById(R.id.image);
        iconoRutina.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view. If the asset can't
            // be read, the view stays empty and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the texts taken at this point are what the detail screen receives.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);

        // The five extra exercise icons in the shared layout are not used on this screen, so they
        // are removed from the layout entirely.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        // Duración del ejercicio en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 40 seconds. The preferences object is only used later for the
        // voice and whistle flags.
        String dur = "40";
        duration = Integer.parseInt(dur);



        // Set up admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView ContinuarClases = (ImageView)findViewById(R.id.continuar);
        ContinuarClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause. Otherwise it returns at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer may still exist even though it has stopped itself, so it is
                    // cancelled before being replaced.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration × 10, so progress runs from 100 down to 0
                            // over the full exercise. With 40 s, 40000 ms gives 100 and 20000 ms
                            // gives 50. After a resume, the bar continues from where it stopped
                            // rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that was paused or cancelled must not trigger the move to the
                        // next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true) == true) {
                    Resources resources = getResources();
                    String textoawait = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue (textoawait);
                }
            }
        });



        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the animation, speaks and sets the flag. The running timer
                // cancels itself on its next tick, within about 100 ms, and timeRemaining keeps
                // the last value it saw.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    Resources resources = getResources();
                    String textoawait = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue (textoawait);
                }
                isPaused = true;
            }
        });

        final ImageView leftClases = (ImageView)findViewById(R.id.left);
        leftClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer neither updates the label nor finishes
                // after this activity hands over to the previous pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    Resources resources = getResources();
                    String textoawait = resources.getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue (textoawait + nombreEjercicio);
                }
                // Pause_2 is opened for the backward step, while forward steps and normal
                // completion open Pause_3. A zero-length transition and finish() replace this
                // screen in place.
                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView rightClases = (ImageView)findViewById(R.id.right);
        rightClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This skips forward the same way normal completion does, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    Resources resources = getResources();
                    String textoawait = resources.getString(R.string.pausa);
                    String nombreEjercicioNext = ejercicioNext;
                    ttsManager.initQueue (textoawait + nombreEjercicioNext);
                }
                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cancelar = findViewById(R.id.buttonClose);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the object does not
                // need to be kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent with a fixed store link is offered through the system
                // chooser. Opening it also pauses the countdown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // The TTS manager is created after the listeners are attached, but it is ready before any
        // click can be handled, since clicks only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first countdown starts as soon as the screen is built, running for duration × 1000
        // ms and ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation restarts whenever the screen becomes visible, without checking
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
        // Back never leaves directly. It pauses the countdown and asks for confirmation through
        // the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog for leaving the workout. Its close and keep buttons only dismiss it
     * and leave isPaused true, so the countdown resumes only through continue.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button salir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button seguir = dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first makes sure a timer callback still pending does
                    // nothing. finishAffinity then closes this task's activities before the
                    // workout overview is started again.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finishAffinity();
                    Intent main = new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class);
                    MainActivity2.this.startActivity(main);
                }
            });
            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }


    /**
     * This is reached only from a timer's onFinish when neither flag is set. It empties the bar,
     * plays the whistle and announces the next exercise before opening Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            Resources resources = getResources();
            String textoawait = resources.getString(R.string.pausa);
            String nombreEjercicioNext = ejercicioNext;
            ttsManager.initQueue (textoawait + nombreEjercicioNext);
        }
        Intent ClaseDespues = new Intent(this, Pause_3.class);
        startActivity(ClaseDespues);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * The ad request registers the constant above as a test device before loading the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity.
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
        // Cancelling here keeps a timer that is still running from calling onCountdownFinish, and
        // starting a new screen, after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
