/*
 * Runs a 40-second rest countdown before the next exercise in a fixed workout sequence, showing
 * that exercise's name and looping GIF and driving a progress bar and seconds label from a
 * CountDownTimer. The two flags isPaused and isCanceled are the shared state: every button that
 * interrupts the screen sets one or both, and each running timer checks them on every tick and on
 * finish. Pausing lets the timer stop itself while timeRemaining keeps the last value it reported,
 * and continuing starts a fresh timer from that value. When a timer runs out uninterrupted it
 * plays optional sounds, opens MainActivity15 with no transition and closes the task's stacked
 * activities, while the left and right arrows jump to MainActivity14 or MainActivity15 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * The name of the upcoming exercise is shown in the title and spoken when the countdown ends
     * or the right arrow is pressed; ejercicio0Name is spoken only by the left arrow, which goes
     * to MainActivity14.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Rest length in seconds, also the divisor base that maps milliseconds left onto the progress
     * bar.
     */
    private int duration;

    /**
     * Set by pause, info, detail, share, close and back, and cleared only by the continue button,
     * so a timer stopped for any of those reasons resumes only from there.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this is set when the screen is being left (arrows, or exit in the close
     * dialog), so any timer still running neither updates the UI nor starts the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; the continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced before the layout is set, which also rules out rotation recreating
        // the activity and restarting the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation is stopped and the countdown flagged as paused before the info
                // dialog is built, so the timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno19 mInfo = new DialogInfoClases6Nivel3Entreno19(Pause_15.this);
            }
        });

        //SELECCIONO LOS EJERCICIOS PARA EsTA PÁGINA
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name read into the GIF view below and also passed to the detail screen as the
        // "gif" extra.
        ejercicioGif  ="z38.gif";
        ejercicioVideo ="8XToAM3I8YE";

        //ID
        TextView ejercicioTV = findViewById(R.id.titulo);
        gifImageView = findViewById(R.id.gifImageView);
        ImageView e15 = findViewById(R.id.ejer15);
        ImageView image = findViewById(R.id.image);

        //ESTABLEZCO EL GIF PARA ESTA PÁGINA
        ejercicioTV.setText(ejercicioName);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if the
            // asset cannot be opened the exception is swallowed and the view stays empty while the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These locals copy the four field values as they are now, so the detail screen always
        // gets the values set above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        e15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolors every opaque pixel of the exercises icon with colorRojo while keeping
        // its shape.
        e15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXTO PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SONIDOS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // TIMER PAUSE
        String time = "40";
        // The rest length is parsed from a string literal, giving duration = 40.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain in the opposite direction, so it
        // empties from the far side as time runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //SONIDO -> tiempo...
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //TIMER 40 SEGUNDOS
        long total = 1000*duration;
        // Total is 1000 * 40 = 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // When a flag is set this tick calls cancel() on this timer and skips the update,
                // so timeRemaining keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps milliseconds left onto 0 to 100: with
                    // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50 and
                    // 399 gives 0 after the int cast.
                    double progress = ((double) millisUntilFinished / (duration * 10));
                    progressBar.setProgress((int) progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Guards against a timer that reaches its end while paused or after leaving, so it
                // neither plays sounds nor opens the next screen.
                if (isPaused || isCanceled) return;

                //SONIDO --pito...
                if ( sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                //SONIDO --tiempo..
                if ( sharedPref.getBoolean("voz",true)){
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the task with
                // the same affinity, so Back from MainActivity15 does not come back here.
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown from its constructor; the countdown stays paused
                // even if the dialog is dismissed, until the continue button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //BOTON SHARE
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND intent is offered through the system chooser; the
                // countdown stays paused when the user returns.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        //CONTINUAR
        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once unless something paused the countdown.
                if (!isPaused) return;

                //SONIDO...
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume from the time left when paused
                long millisInFuture = timeRemaining;

                // The old timer is cancelled before it is replaced, so at most one timer keeps a
                // reference that could still tick or finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            double progress = ((double) millisUntilFinished / (duration * 10));
                            progressBar.setProgress((int) progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: whistle, the name of the next
                        // exercise, bar to 0, then MainActivity15 replaces the stacked activities.
                        if (isPaused || isCanceled) return;
                        //SONIDO
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView outline_pause = findViewById(R.id.pausa);
        outline_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other pausing actions, only this one announces the pause by voice.
                gifImageView.stopAnimation();
                isPaused = true;

                //SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        //ANTERIOR -------------------------------------------------------------------------------
        ImageView icon_left = findViewById(R.id.left);
        icon_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick and its onFinish does nothing.
                isPaused = true;
                isCanceled = true;

                //SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        //--NEXT ----------------------------------------------------------------------------------
        ImageView icon_next = findViewById(R.id.right);
        icon_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to the same screen the timer
                // would open.
                isPaused = true;
                isCanceled = true;

                //SONIDO
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, including while the
        // countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {

        // Back never leaves directly; it pauses and asks through the close dialog instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOGO CERRAR RUTINA --------------------------------------------------------------------
    private class DialogCerrarRutina{

        /**
         * Builds, wires and shows the dialog in its constructor, so creating an instance is enough
         * and no reference needs to be kept.
         */
        private DialogCerrarRutina(final Context mContext){

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by Back or a touch outside,
            // which, like close and continue, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes the stopped timer ignore any later continue-free
                    // finish, and the activity is finished before the workout's overview screen is
                    // started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, then the banner loads it; the listener
        // callbacks do nothing.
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
        // The banner may still be null if onCreate failed before findViewById, hence the checks in
        // each lifecycle callback.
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
        // Cancelling here stops a running timer from opening MainActivity15 after this activity
        // has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
