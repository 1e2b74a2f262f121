/*
 * Runs one timed exercise of a workout. It shows the exercise title and an animated GIF read from
 * assets, then counts down duration seconds on a 100 ms tick, updating a seconds label and a
 * progress bar. Pausing works by flags: buttons only set isPaused or isCanceled, and the running
 * timer cancels itself at its next tick, after which the continue button starts a new timer from
 * the saved timeRemaining. When the countdown ends, or the user skips forward or back, the
 * activity may whistle and speak the next step, opens a pause screen and finishes itself. A banner
 * and an interstitial ad load alongside, and a close dialog lets the user leave to the routine
 * screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Passed to every ad request built here, so the device with this ID is registered as a test
     * device with the ads library.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Set by the pause, info, detail, share, close and back actions. A timer that sees it on a
     * tick cancels itself, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through a skip button or the exit dialog, so onFinish does
     * nothing. The continue button clears it again.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last unpaused tick. The continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds. It sets the first timer to duration * 1000 ms and is the scale
     * for the progress value.
     */
    private int duration;

    /* Declarar Strings */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /* Declarar ImageView */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /* Dialogo Info */
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the run. The timer stops on its next tick and
                // restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno7(MainActivity9.this);
            }
        });

        /* Declarar Strings */
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";
        ejercicioNext = getResources().getString(R.string.trx_22);
        /* Declarar ImageView */
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the icons ejer11 through ejer15 on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        /* Imagen Mayor */
        ImageView image = (ImageView) findViewById(R.id.image);
        int imagen = R.drawable.clases_b_05;
        image.setImageResource(imagen);

        /* Nombre del ejercicio */
        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        /* GIF Imagen Menor */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array and hands it to the view, which then
            // animates it.
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /* Imagenes de los ejercicios */
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        int ejer9Image = R.drawable.ic_tool_8;
        ejer9.setImageResource(ejer9Image);

        /* Detalle del ejercicio */
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the run. The four extras carry the title,
                // description, GIF asset name and video ID to that screen.
                Intent i = new Intent(MainActivity9.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, so the first timer runs 35000 ms and the progress divisor is 350.
        duration = Integer.parseInt("35");

        /* Anuncio Inferior */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        /* Fin Anuncio Inferior */

        /* Botón Comenzar */
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the run is paused, so tapping while the timer runs cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeM = timeRemaining;
                // Cancels the old timer in case it has not yet reached a tick and cancelled
                // itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts only the saved remaining time. For example, a run paused at
                // 20400 ms left resumes from 20400 ms, not from 35000.
                countDownTimer = new CountDownTimer(timeM, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same percentage formula as the first timer, so the bar
                            // continues from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The run is paused or cancelled, so this timer stops and
                            // timeRemaining keeps the last unpaused value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or exited run opens no next screen. A paused run can still
                        // finish later through the timer that continue starts.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts play unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });
        /* Fin Botón Comenzar */

        /* Botón Play/Pausa */
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and sets the flag. The timer itself stops on its next
                // tick, within one 100 ms interval.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });
        /* Fin Botón Play/Pausa */

        /* Leer Ejercicio Previo */
        ImageView buttonReadLeft = (ImageView) findViewById(R.id.left);

        buttonReadLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes sure no onFinish of this timer
                // opens a second pause screen after this one.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The backward skip speaks the pause text followed by this exercise's own
                    // name, then opens Pause_9.
                    String str = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(str + siguiente);
                }
                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, and
                // overridePendingTransition(0, 0) turns off the transition animation.
                finish();
            }
        });
        /* Fin Leer Ejercicio Previo */

        /* Leer Siguiente Ejercicio */
        ImageView buttonReadRight = (ImageView) findViewById(R.id.right);

        buttonReadRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    // The forward skip speaks the next exercise's name and opens Pause_15, the
                    // same screen as a natural finish.
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(str + siguiente);
                }
                Intent i = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /* Fin Leer Siguiente Ejercicio */

        /* Botón Cerrar */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The run stays paused while it is
                // open.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /* Fin Botón Cerrar */

        /* Botón Compartir */
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the run the same way the other overlay actions do.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String texto = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, texto);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        /* Fin Botón Compartir */

        /* Temporizador y ProgressBar */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created once here. Every voice prompt on this screen is queued through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 35 * 1000 = 35000 ms for the whole exercise.
        long timeInMillie = duration * 1000;
        // The continue button builds a timer with the same handlers, so any change to tick or
        // finish handling has to be made in both.
        countDownTimer = new CountDownTimer(timeInMillie, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 34999 ms left displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percentage of the full duration left. With duration 35 the divisor
                    // is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        /* Fin Temporizador y ProgressBar */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so a later show call has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load, so that an ad can be ready by the time the exit dialog calls show.
        requestNewInterstitial();
    }
    /* Fin OnCreate */

    /* GIF */
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible. The timer and isPaused are left
        // as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /* Botón Atrás */
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the close dialog and pauses the run.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* Fin Temporizador */
    private void onCountdownFinish() {
        // Sets the bar to zero at the end, whatever value the last tick left.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(str + siguiente);
        }
        // A natural end goes to Pause_15, the same screen as the forward skip.
        Intent myIntent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /* Anuncio Inferior */
    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device. The listener callbacks below do
        // nothing.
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
        // Passes the activity lifecycle on to the banner, so it pauses and resumes with the
        // screen.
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
        // Cancelling here stops any further ticks from touching this activity's views once it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Uses the same test-device flag as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /* Cuadro de diálogo */
    private class DialogCerrarRutina {
        /**
         * Builds a dialog with no title and a transparent window background, and shows it. The
         * object is created only for this effect and is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X button and the dialog's continue button only dismiss the dialog. isPaused
            // stays true, so the run resumes only through the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Opens the routine screen, shows the interstitial, then sets isCanceled so the timer
            // stops on its next tick. The dialog is then dismissed and this activity finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class);
                    startActivity(intent);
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
}
