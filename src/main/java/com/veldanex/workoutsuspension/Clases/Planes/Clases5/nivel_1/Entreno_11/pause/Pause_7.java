/*
 * Runs a 45-second "get ready" countdown before the next exercise and shows that exercise's title,
 * a looping GIF loaded from assets, and a progress bar that drains as time runs out. When the
 * countdown ends, it can whistle and speak the exercise name, then opens MainActivity7. The timer
 * callbacks and the click handlers share isPaused, isCanceled and timeRemaining. Pausing or
 * leaving only sets the flags, and resuming replaces the timer with a new one started from
 * timeRemaining. Side arrows jump to MainActivity6 or MainActivity7, and the close control or back
 * key opens a confirm dialog that can leave for Clase5Nivel1Entreno11.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each screen owns one CountDownTimer at a time. Resuming cancels the current one before starting
 * its replacement, and onDestroy cancels whichever is current.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds. It scales both the timer's total (duration * 1000 ms)
     * and the progress divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when the left arrow moves back to MainActivity6, while ejercicioName is spoken when
     * moving forward.
     */
    String ejercicio0Name;
    /**
     * Set by pause, info, share, the close dialog and both arrows. Only the continuar control
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this screen is being left. It keeps a timer that has not yet seen the flag
     * from whistling, speaking or navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Resuming builds the new
     * timer from this value, so it starts from the last shown time rather than from 45 seconds.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner's request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created in onCreate before the timer starts, so every timer callback and click handler that
     * speaks has an initialized manager.
     */
    private TTSManager ttsManager = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Freezes the GIF and, through isPaused, makes the next tick cancel the countdown.
                // It stays stopped until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                // The constructor is expected to display the info dialog itself, since the
                // returned object is not used.
                DialogInfoClases5Nivel1Entreno11 cdd=new DialogInfoClases5Nivel1Entreno11(Pause_7.this);
            }
        });

        this.ejercicio0Name = getResources().getString(R.string.z49);
        this.ejercicioName = getResources().getString(R.string.z52);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // Asset file name, read below as raw bytes and also passed in the "gif" extra to
        // DetailActivityClases.
        this.ejercicioGif = "z52.gif";
        this.ejercicioVideo = "E0H8ps7zvb8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. On an IOException the catch
            // does nothing, so the view stays blank and the countdown still runs.
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(this.ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView doneImage = (ImageView) findViewById(R.id.ejer7);
        doneImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo, marking this step's
        // indicator.
        doneImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first so the countdown does not finish and navigate away while the detail
                // screen is on top. The four extras carry title, description, GIF name and video
                // id.
                Intent intent = new Intent(Pause_7.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Obtenemos las preferencias del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtenemos el tiempo que dura el ejercicio
        duration = Integer.parseInt("45");

        //Obtenemos la barra que queremos para la medicion de tiempo .. ponemos su posición
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer ticks every 100 ms. Pause, cancel and navigation only set the flags, and the
        // next tick calls cancel() on itself.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates. At 44 999 ms left this shows 44, and at 999 ms
                    // it shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps remaining time to a 0 to 100 scale by dividing by duration * 10 (450
                    // here). For example, 45 000 / 450 = 100 at the start and 22 500 / 450 = 50
                    // halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on running ticks, so after a pause it holds the value shown last.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that was cancelled from onTick should not reach here. This guard still
                // keeps a paused or abandoned screen from whistling or navigating.
                if (isPaused || isCanceled) return;
                // cuando finalice el contador se ejecutara lo qeu hay aqui

                //hacemos que al finalizar el tiempo suene un pitido
                if (sharedPref.getBoolean("pito", true)) {
                    // The "pito" and "voz" preferences both default to true, so sound and speech
                    // are on until the user turns them off.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //decimos que el movil lea en voz alta lo siguiente..
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that MainActivity7 is about to show, queued before
                    // the activity switch.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds and shows the confirm dialog in its constructor. Setting isPaused makes
                // the running timer cancel itself on its next tick.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is this fixed store link. Pausing first keeps the countdown from
                // moving on while the chooser is open.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so a second timer cannot be started over one that is
                // still running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer here in case it has not yet ticked since the pause and
                // cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The body matches the first timer but runs for timeRemaining. For example,
                // pausing at 30 000 ms resumes a 30-second timer whose first tick sets progress 30
                // 000 / 450 = 66.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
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
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag and the GIF change here. The timer cancels itself on its next
                // tick, within about 100 ms, and timeRemaining keeps the last running value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the timer cancels on its next tick and its onFinish
                // returns early even if it fires before this activity is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen is removed.
                finish();
            }
        });


        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the remaining countdown and goes to the same screen that onFinish opens.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, including after DetailActivityClases or the
        // share chooser returns. The GIF animates again even while isPaused is still set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the activity is hidden. The countdown is governed only by the
        // flags, not by this.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. Back opens the same confirm dialog as the close
        // control and pauses the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Cancelling here stops a still-running timer from calling back into a destroyed activity,
        // which would start MainActivity7 after the user has left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Only the constructor exists. It builds, wires and shows the dialog, and callers do not keep
     * the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable means back or a tap outside also dismisses it, and the countdown then
            // stays paused until continuar is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Marks the countdown abandoned before finishing, so no pending timer callback
                    // can open MainActivity7 after the exit to the routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    Intent intent = new Intent(getApplicationContext(),
                            Clase5Nivel1Entreno11.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only closes the dialog. isPaused stays set, so the countdown resumes only
                    // through the continuar control.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
