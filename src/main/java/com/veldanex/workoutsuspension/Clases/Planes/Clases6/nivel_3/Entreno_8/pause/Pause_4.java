/*
 * Runs a 30-second "get ready" countdown before the next exercise of a workout sequence, showing
 * that exercise's name and looping asset GIF while a timer updates a text view and a reversed
 * progress bar. When the countdown ends it can whistle and speak the exercise name, then replaces
 * the task's activities with MainActivity4. Every tick and finish checks the shared flags isPaused
 * and isCanceled. Pause, info, share, close and back set isPaused, so the next tick cancels the
 * timer while timeRemaining keeps the last value; the continue button then starts a fresh timer
 * from it. The arrow buttons jump to MainActivity3 or MainActivity4, and the close dialog exits to
 * Clase6Nivel3Entreno8 and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_8.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    // Ejercicio actual:
    String ejercicio0Name;
    /**
     * ejercicioName is the upcoming exercise, spoken when the countdown ends or the right arrow is
     * pressed; ejercicio0Name is spoken instead when the left arrow goes back.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * ejercicioGif is an asset file name read into bytes for the GIF view; it and ejercicioVideo
     * are also passed as extras to DetailActivityClases.
     */
    String ejercicioGif;
    String ejercicioVideo;

    // Add a ProgressBar member variable
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress value millis / (duration * 10):
     * with 30, the start gives 30000 / 300 = 100, falling to 0.
     */
    private int duration;
    /**
     * Read for the keys "pito" (whistle) and "voz" (speech), both treated as true when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    //Voz
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; a running timer cancels itself on its next tick
     * once this is true, and continue does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer still running neither updates the views nor finishes
     * into MainActivity4.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick, used as the length of the resumed timer; it
     * holds 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Registered as a test device on both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps a rotation from recreating the activity, which would build a new
        // 30-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags a pause so the timer cancels on its next tick;
                // continuing later needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno8 dialogInfo = new DialogInfoClases6Nivel3Entreno8(Pause_4.this);
            }
        });

        // Ejercicio:

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        String filePath = ejercicioGif;

        // from the assets
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if opening fails, the view stays empty and the
        // rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(filePath));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red color.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies, because the anonymous click listener below captures these values for the
        // detail screen's extras.
        final String titulo_ej = ejercicioName;
        final String ejer_desc = ejercicioDesc;
        final String ejer_gif = ejercicioGif;
        final String ejer_yt = ejercicioVideo;

        LinearLayout info_ejer = findViewById(R.id.info);
        info_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen, so the countdown does not finish and
                // switch activities while details are shown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_ej);
                intent.putExtra("desc", ejer_desc);
                intent.putExtra("gif", ejer_gif);
                intent.putExtra("video", ejer_yt);
                startActivity(intent);
            }
        });

        // Hides indicator slots ejer9 through ejer15.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timeString = "30";
        // The fixed string "30" is parsed into duration.
        duration = Integer.parseInt(timeString);
        // Get the ProgressBar and Timer views from the layout
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value drain from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Start the countdown timer
        long timeLimitInMilliseconds = duration * 1000;
        // 30 * 1000 = 30000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(timeLimitInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Example: at 15000 ms left the text shows 15 and the progress is 15000 / 300 =
                // 50. A paused or canceled tick cancels the timer instead, so timeRemaining keeps
                // the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Update the timer text view with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Guards against a finish that comes after a pause or after leaving, so no sound
                // plays and no activity starts.
                if (isPaused || isCanceled) return;
                // check the value of a SharedPreferences for some boolean
                // if it's true, play a sound

                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Actualizar la barra de progreso
                progressBar.setProgress(0);
                // Crear el Intent para iniciar la Activity
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                // Iniciar la Activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity; together with the zero transition above, MainActivity4 replaces
                // them without animation.
                finishAffinity();
            }
        }.start();

        ImageView cancelar = (ImageView) findViewById(R.id.buttonClose);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses. Dismissing the dialog leaves the timer
                // stopped until continue is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the system chooser takes over the screen.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acting only when paused keeps a tap during a running countdown from starting a
                // second timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start the countdown timer

                long timeLimitInMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has usually cancelled itself on a paused tick; cancelling here
                    // as well ensures only one timer drives the views.
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the saved timeRemaining. Any earlier timer is cancelled
                // first.
                countDownTimer = new CountDownTimer(timeLimitInMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the timer text view with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Actualizar la barra de progreso
                        progressBar.setProgress(0);
                        // Crear el Intent para iniciar la Activity
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        // Iniciar la Activity
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF, flags the pause for the timer's next tick and, if voice is
                // enabled, announces the pause.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets both flags so the running timer can neither update nor fire onFinish. It
                // speaks the previous exercise's name and finishes only this activity, not the
                // affinity stack.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Crear el Intent para iniciar la Activity
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                // Iniciar la Activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to MainActivity4, announcing
                // the exercise as onFinish would.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Crear el Intent para iniciar la Activity
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                // Iniciar la Activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Anuncios:
        //Create a new interstitial and set up a listener for it to load a new ad after the current one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads an interstitial after each one is closed, so one can be loaded
        // again; it is shown only from the exit dialog.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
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
        // Restarts the GIF whenever the activity becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    // Cuando le doy atrás en el Celular:
    @Override
    public void onBackPressed() {
        // Replaces default back handling with the exit confirmation and a pause.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The banner request includes the test device; the listener's callbacks do nothing.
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

    // Dialog cerrar Rutina:
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so callers only write new
         * DialogCerrarRutina(context) and keep no reference. Because it is cancelable, a tap
         * outside or back dismisses it the same way as the close icon.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imgcerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imgcerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Exit clears this task's affinity stack, opens Clase6Nivel3Entreno8, shows
                    // the interstitial and marks the screen canceled, so a pending tick or finish
                    // does not carry on into MainActivity4.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog does not resume the countdown; the continue button
                    // must be pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses and resumes the banner together with the activity's own lifecycle.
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
        // Cancels the countdown so no tick or finish runs after the activity is destroyed, which
        // would otherwise start MainActivity4 from a dead screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Anuncios:
    private void requestNewInterstitial() {
        // Called once during setup and again after each interstitial is closed; the request
        // includes the test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
