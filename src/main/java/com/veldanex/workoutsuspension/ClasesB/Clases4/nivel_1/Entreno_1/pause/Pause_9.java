/*
 * Runs a 45-second rest countdown between two exercises of a training sequence. It shows the
 * coming exercise's title, an animated GIF, a seconds counter, a progress bar and a bottom banner
 * ad. A CountDownTimer ticking every 100 ms updates the views and records the remaining time. When
 * it ends, it optionally whistles and speaks the exercise name, then opens MainActivity9 and
 * closes the task's activities. Pause, info, share, close and back set isPaused so the running
 * timer cancels itself, and Continue builds a new timer from timeRemaining; left and right leave
 * at once, setting isCanceled so no timer can update views or finish.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between two exercises; all countdown state lives in instance fields and lasts
 * only as long as the activity.
 */
public class Pause_9 extends AppCompatActivity {

    /**
     * Name of the previous exercise, spoken when the left arrow leads back to MainActivity8.
     */
    String ejercicio0Name;
    /**
     * Name of the coming exercise; it becomes the title and is spoken when the rest ends or the
     * right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private GifImageView gifImageView;

    /**
     * Set by pause, info, share, close and back; while it is true, ticks cancel their timer and
     * onFinish returns without opening the next screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by left, right or the exit button, so a timer still alive can neither
     * update views nor launch the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time written by a live tick, in milliseconds; Continue restarts the countdown
     * from this value. It holds 0 until the first tick writes it.
     */
    private long timeRemaining = 0;

    // Banner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait means turning the device does not recreate the activity, which would
        // run onCreate and start its timer again.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /* BOTON INFO */
        ImageView imgInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops and the countdown pauses before the dialog opens; nothing here
                // resumes it, which is left to Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(Pause_9.this);
            }
        });

        /* CONTENIDO INFORMACION Y VIDEO */
        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        // The description reuses the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        // Video identifier handed to the detail screen together with the title, description and
        // GIF file name.
        ejercicioVideo = "s-ImSgX1Fl4";

        /* TEXTO TITULO */
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        /* GIF */
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and given to the view as bytes; if it cannot
            // be opened or read, the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        /* COLOR FILTRO ICONO */
        ImageView imgFiltro = (ImageView) findViewById(R.id.ejer9);
        imgFiltro.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints all of it in the colorRojo color.
        imgFiltro.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /* EJERCICIOS REALIZADOS */
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        /* CLICK INFORMACION + VIDEO */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown first; on return it stays paused
                // until Continue is pressed.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /* BANNER ABAJO */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up before setUpBottomBanner, which loads an ad into it.
        setUpBottomBanner();

        /* TEXTO PREPARATE */
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /* SHARED PREFERENCES */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* TIEMPO DE PAUSA = 45 */
        duration = Integer.parseInt("45");

        /* BARRA */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180 degree turn draws the bar from the opposite end, so it shrinks toward the other
        // side as the rest runs out.
        progressBar.setRotation(180);

        /* TIMER */
        textView = (TextView) findViewById(R.id.timer);

        /* TEXT TO SPEECH - VOZ */
        ttsManager = new TTSManager();
        // Speech is initialised before any timer callback or button can queue text on it.
        ttsManager.init(this);

        /* CRONOMETRO DE TIEMPO */
        long crono = (duration * 1000);
        // This timer is kept in countDownTimer, which onDestroy cancels. It stops
        // itself on its next tick (at most 100 ms later) once isPaused or isCanceled is set.
        // Resuming starts a new timer from timeRemaining instead of restarting this one.
        countDownTimer = new CountDownTimer(crono, 100) // adjust the milli seconds here
        {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 44900 ms shows 44.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives a percent of the full rest: with 45 s the
                    // divisor is 450, so 45000 ms gives 100, 22500 gives 50 and 449 gives 0.
                    int percentage = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(percentage);
                    // Saved so Continue can resume from here; it trails the true remaining time by
                    // at most one tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or cancel must not launch the next
                // exercise.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences count as on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                progressBar.setProgress(0);

                // Same target as the right arrow: the next exercise screen.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        /* BOTON CERRAR */
        ImageView imgClose = (ImageView) findViewById(R.id.buttonClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* BOTON COMPARTIR */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown first; the store link is sent as plain text through
                // the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /* BOTON CONTINUAR - PAUSA */
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation();
                // isPaused is cleared before the new timer starts, or its first tick would see the
                // flag and cancel it at once.
                isPaused = false;
                isCanceled = false;

                // The timer is built from whatever timeRemaining holds. Any earlier timer is
                // cancelled first, so only one writes the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 30250 ms left, the new timer runs 30250 ms and its first
                // tick sets the bar to 30250 / 450 = 67.
                countDownTimer = new CountDownTimer(timeRemaining, 100) // adjust the milli seconds here
                {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Same full-duration divisor as the first timer, so the bar continues
                            // from where it stopped instead of refilling.
                            int percentage = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest steps as the first timer: guarded by both flags,
                        // optional whistle and voice, then MainActivity9 replaces the task.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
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

        /* BOTONES PAUSAR */
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only raises the flag and announces it; timeRemaining keeps the value
                // from the last live tick for Continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        /* LEFT & RIGHT */
        ImageView imgLeft = (ImageView) findViewById(R.id.left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and its onFinish cannot open a
                // second exercise screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }

                // Goes back to the previous exercise; finish, unlike finishAffinity, closes only
                // this screen.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imgRight = (ImageView) findViewById(R.id.right);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                // Skips the rest of the pause and goes straight to the next exercise.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs while the activity is visible and stops in onStop; the countdown flags are
        // not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        /* BOTON REGRESAR */
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog shown entirely from its constructor; its buttons use the outer
     * activity's flags and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can be dismissed by back or an outside tap, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set view
            ImageView buttonCerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // click listener close
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before leaving so the paused timer can never finish and
                    // open the next exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    // The exit button leaves this screen and opens Clase4Nivel1Entreno1.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing keeps the countdown paused; Continue on the main screen resumes
                    // it.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /* BANNER ABAJO */

    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Optionally populate the ad request builder.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());

        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty, so load and close events change nothing on this
            // screen.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: resumed here, paused in onPause and
            // destroyed in onDestroy.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops whichever timer is current, the first or one built by Continue,
        // from ticking or finishing after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
