/*
 * Runs the rest countdown between two exercises of this workout, then opens MainActivity10.
 * onCreate loads the upcoming exercise's name and GIF and starts a 45 second timer that updates a
 * seconds label and a progress bar. It also wires buttons to pause, resume, go back to
 * MainActivity9, skip ahead, open details, share, or ask to quit. The buttons and the timers
 * coordinate only through isPaused and isCanceled: either flag makes a running timer cancel itself
 * on its next tick, and timeRemaining holds the last shown time so that resuming can start a new
 * timer from there. Lifecycle methods start and stop the GIF and pause, resume and destroy the
 * banner ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * isPaused is set by the info, details, share, close, pause, left and right buttons and by
     * Back. Only the continue button clears it. While it is true, onTick cancels the timer and
     * onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * isCanceled is set when the screen is being left through left, right or the quit dialog. The
     * continue button also resets it to false together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the screen. It stays 0 until that first
     * tick, and the resume timer is built from it.
     */
    private long timeRemaining = 0;

    /**
     * Rest length in seconds. It sets the first timer's length and also the divisor that maps
     * remaining milliseconds onto the 0 to 100 progress scale.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // info clase

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // The info icon stops the GIF and pauses the countdown before opening the exercise list.
        // The timer stays stopped after that dialog closes until the continue button is pressed.
        // gifImageView is assigned further down in onCreate, which returns before any click can
        // run, so the field is set by then.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno6 dialogInfoClases6Nivel1Entreno6 = new DialogInfoClases6Nivel1Entreno6(Pause_10.this);

            }
        });

        // contenidos

       ejercicio0Name = getResources().getString(R.string.trx_01);

       // Name and description both come from trx_03, and the GIF asset shares that base name.
       // These describe the exercise announced and opened when the countdown ends.
       ejercicioName = getResources().getString(R.string.trx_03);

       ejercicioDesc = getResources().getString(R.string.trx_03);

       ejercicioGif = "trx_03.gif";

       // An opaque id that is only forwarded to the details screen under the "video" extra.
       ejercicioVideo = "71elshiqis0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // gif is left empty when the asset can't be read
        }

        ImageView ejercicioImagen = (ImageView) findViewById(R.id.ejer10);
        ejercicioImagen.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the drawable's shape (its alpha) and fills it with colorRojo, so the
        // ejer10 icon is drawn fully in that color.
        ejercicioImagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // These final copies are what the details listener sends, as the extras "titulo", "desc",
        // "gif" and "video".
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The details screen opens on top of this one, which stays in the back stack with
                // its countdown paused. onStart restarts only the GIF when the user comes back.
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /////////////////////////////////////
        // Bottom Banner
        /////////////////////////////////////

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner uses the
        // field directly.
        setUpBottomBanner();


        TextView entrena = (TextView) findViewById(R.id.textPausa);
        entrena.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees reverses the direction in which it visibly fills, so the
        // bar drains the other way as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts, so it already exists when any
        // callback or button queues text.
        ttsManager.init(this);

        // The timer runs 45000 ms with a tick every 100 ms. At 44950 ms left, the label shows
        // 44950 / 1000 = "44" and progress is 44950 / 450 = 99.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Si el cronómetro está en pausa, no actualizar la interfaz de usuario
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 450 for 45 s, which scales the bar to 0 to 100: 45000 ms
                    // gives 100, 22500 ms gives 50, and anything under 450 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

                else {
                    // Cancelling from inside onTick ends this timer instance for good, and the
                    // last label and bar values stay on screen. Resuming never restarts this
                    // instance; it builds a new timer from timeRemaining.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends while a flag is set neither whistles, speaks nor navigates, so
                // a paused or abandoned rest cannot move on by itself.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so the whistle and the spoken
                // name both play when the user has never saved those settings.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    // This announces the exercise that MainActivity10 is about to show.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the exercise screen instant.
                overridePendingTransition(0, 0);
                // This clears every activity in the task, so Back from MainActivity10 cannot return
                // to this pause screen or earlier ones.
                finishAffinity();
            }
        }.start();

        // confirm leaving the routine
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Close opens the quit confirmation and pauses the countdown. The dialog's continue button
        // only dismisses it, so the timer stays stopped until the on-screen continue button is
        // pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // buttonShare
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown because the chooser covers the screen. The
                // countdown resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView SiguienteEjercicio = (ImageView) findViewById(R.id.continuar);

        SiguienteEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless the countdown is paused. Otherwise a second timer
                // would start while the first is still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Both flags must be cleared before the new timer starts, because its first tick
                // checks them and would otherwise cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer has usually cancelled itself on a tick after the pause. This
                    // call also stops it when no tick has run since then.
                    countDownTimer.cancel();
                }
                // A fresh timer replaces the old one, which is cancelled first. It keeps the 100
                // ms tick and the same progress scale based on duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si el cronómetro está en pausa, no actualizar la interfaz de usuario
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // The same guard as in the first timer: a paused or cancelled resume timer
                        // finishes without sound or navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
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
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the GIF. The timer cancels itself on its next
                // tick, within about 100 ms, and keeps timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the running countdown on its next
                // tick. Without it, onFinish could still open MainActivity10 after this screen has
                // gone to MainActivity9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    // This announces the previous exercise, which MainActivity9 shows.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish ends only this activity, unlike the finishAffinity call in onFinish, so
                // earlier screens stay in the back stack under MainActivity9.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The running timer is stopped before jumping ahead, so MainActivity10 is not
                // started a second time by onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skipping ahead opens the same MainActivity10 as onFinish but closes only this
                // activity, whereas onFinish clears the whole task.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart restarts the GIF when the user returns from the details or share screens. The
        // countdown does not resume with it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the same quit confirmation as the close icon
        // and pauses the countdown in the same way.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A non-static inner class, so its listeners can set Pause_10's isCanceled field and call its
     * finish and startActivity. Constructing it shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){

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
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag makes the countdown cancel itself, so it won't open MainActivity10
                    // after the user has left the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish runs before startActivity, but the activity only closes after this
                    // click handler returns, so the Clase6Nivel1Entreno6 launch still goes
                    // through.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only dismisses the dialog. isPaused stays true, so the countdown
                    // remains stopped until the on-screen continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Builds an ad request tagged with DEVICE_ID and loads it into the bottom banner. The listener
     * is attached after loadAd, and both of its callbacks are empty, so load and close events
     * change nothing on this screen.
     */
    private void setUpBottomBanner() {

        // Request a generic ad.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Setup AdListener
        mBottomBanner.loadAd(adRequest2);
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
        // The null checks here and in onPause and onDestroy keep a banner lookup that returned
        // null from throwing during lifecycle calls.
        if ( mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still running from reaching onFinish and opening
        // MainActivity10 after this activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if ( mBottomBanner != null )
            mBottomBanner.destroy();
    }

}
