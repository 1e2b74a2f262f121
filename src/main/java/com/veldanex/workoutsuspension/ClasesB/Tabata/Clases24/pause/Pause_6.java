/*
 * Shows a 50-second rest countdown before the next exercise in the session. While it runs, the
 * screen plays that exercise's GIF from the assets and offers buttons to pause, continue, skip or
 * go back. Every callback shares the isPaused and isCanceled flags. The countdown checks them on
 * each tick and cancels itself when either is set, so a pause takes effect at the next tick.
 * Continue then builds a fresh timer from timeRemaining. When the countdown ends unpaused, it
 * plays a whistle, speaks the exercise name and starts MainActivity6 in place of this task's
 * stack.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.DialogInfoClases24;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * ejercicio0Name is only spoken when going back. The other four describe the upcoming exercise
     * and feed the title, the GIF, the detail screen extras and the spoken announcement.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Passed to every banner request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    /**
     * Created in onCreate before the first timer starts, so every callback that queues speech
     * finds it set.
     */
    private TTSManager ttsManager  = null;


    /**
     * Length of the pause in seconds. It also serves as the progress divisor, so it must not be
     * zero.
     */
    private int duration;
    private boolean isPaused = false; // Flag to track whether the countdown is paused
    /**
     * Holds whichever countdown is current. The Continue button replaces it, and onDestroy cancels
     * it.
     */
    private CountDownTimer timer;
    private boolean isCanceled = false; // Flag to track whether the countdown is canceled
    private long timeRemaining = 0; // Tiempo restante en milisegundos


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only stops the GIF and raises isPaused. The running timer
        // cancels itself on its next tick, and only the Continue button restarts it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown when the dialog is opened
                DialogInfoClases24 dialog = new DialogInfoClases24(Pause_6.this);
            }
        });



        // The description reuses the same string resource as the name.
        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF from assets into memory. On IOException the view stays empty and
            // the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with the red tint while keeping its shape.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_11);

        // Final copies let the anonymous listener below capture these values.
        final String titleName = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. On return, onStart restarts the GIF, but
        // the countdown stays stopped until Continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                i.putExtra("titulo", titleName);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        final TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed pause length. Parsing the constant string gives 50.
        String temporizador = "50";

        duration = Integer.parseInt(temporizador);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking progress value drain from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text to Speech method
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms. The product is computed in int and then widened to long.
        long miliseconds = duration * 1000;

        timer = new CountDownTimer(miliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto a 0–100 scale. With duration 50 the divisor is 500,
                    // so 20000 ms left gives 40. This assumes the bar's maximum is 100.
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante para poder anudar el contador
                } else {
                    cancel(); // Cancel the countdown if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // If a pause or cancel lands in the final interval, this guard keeps the screen
                // from advancing anyway.
                if (isPaused || isCanceled) return;
                // Whistle
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Text To Speak
                if (sharedPref.getBoolean("voz", true)) {
                    String ttstext = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(ttstext);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from MainActivity6 does not return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Builds and shows the exit dialog, then pauses the countdown and the GIF.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina close = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the chooser opens, so it waits for Continue on
                // return.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension" + "");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is ignored unless the countdown is paused. Suppose the user paused at
                // 31400 ms left: the new timer starts from 31400, and with the same divisor of 500
                // the bar resumes near 62.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume phrase is queued before the GIF restarts.
                    String ttstext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttstext);
                }
                gifImageView.startAnimation();
                isPaused = false;  // Resume the countdown when the Continuar button is pressed
                isCanceled = false; // Reset isCanceled flag to start the countdown again

                // Cancels the instance being replaced so it cannot fire onFinish later.
                if (timer != null) {
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the countdown if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a late pause still blocks navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttstext = ejercicioName;
                            ttsManager.initQueue(ttstext);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        // Pausing only raises the flag and stops the GIF. timeRemaining keeps the value from the
        // last tick, which Continue then uses.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown when the button is pressed

                if (sharedPref.getBoolean("voz", true)) {
                    String ttstext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttstext);
                }

            }
        });

        // Setting both flags makes the running timer cancel itself and its onFinish return early,
        // so it cannot also start MainActivity6. Going back speaks ejercicio0Name and opens
        // MainActivity5. It uses finish, so only this activity closes.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the countdown when the button is pressed
                isCanceled = true; // Set isCanceled to true to stop the countdown

                if (sharedPref.getBoolean("voz", true)){
                    String ttstext = ejercicio0Name;
                    ttsManager.initQueue(ttstext);
                }
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and opens the same next screen that the countdown would
        // open, with the same announcement.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the countdown when the button is pressed
                isCanceled = true; // Set isCanceled to true to stop the countdown

                if (sharedPref.getBoolean("voz", true)) {
                    String ttstext = ejercicioName;
                    ttsManager.initQueue(ttstext);
                }
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever the state of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never leaves directly. It opens the exit dialog and pauses
     * instead.
     */
    @Override
    public void onBackPressed() {
        // Pause countdown
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID as a test device and loads it into the bottom
        // AdView.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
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
        // Forwards the activity lifecycle to the AdView. The null checks cover a call before
        // onCreate has assigned the banner.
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
        // Cancelling here stops a pending countdown from firing onFinish after this activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this class builds and shows the dialog. Callers discard the instance, because
     * the dialog's own listeners do all the work.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a touch outside it dismisses it while
            // isPaused stays true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both close and continue only dismiss the dialog. The countdown stays paused until
            // the screen's Continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first keeps a late tick or finish from acting. Then the
                    // activity finishes and the class screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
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
