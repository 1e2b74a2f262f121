/*
 * Runs a ten-second get-ready countdown before the next exercise of a workout, showing that
 * exercise's title and looping GIF, then starts MainActivity3 with an optional whistle and spoken
 * exercise name. All state lives in the activity. The flags isPaused and isCanceled are checked by
 * every timer callback, and timeRemaining keeps the last ticked value so Continue can build a
 * fresh timer from it. Pause, both info controls, share, close and back each set isPaused and stop
 * the GIF alongside their own action, and the running timer then cancels itself on its next tick.
 * Left and right set both flags before leaving, so a pending finish cannot navigate as well.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * ejercicioName is the shown title and is spoken on finish or on right. ejercicio0Name is
     * spoken only on left. Name, description, GIF and video are also handed to
     * DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * isPaused freezes ticks and blocks onFinish until Continue clears it. isCanceled is raised
     * when leaving the screen (left, right, Salir).
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    /**
     * Holds the last millisUntilFinished seen by an unpaused tick, and stays 0 until the first
     * tick. If the countdown is paused before any tick, Continue passes 0 as the new duration.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused makes the running timer cancel itself on its next tick. Nothing
                // in this handler resumes it, so the countdown stays frozen until Continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno4(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_09);

        ejercicioName = getResources().getString(R.string.trx_03);

        // The description reads the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_03);

        ejercicioGif = "trx_03.gif";

        ejercicioVideo = "71elshiqis0";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view. If opening or
        // reading throws, the exception is ignored and no animation is set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView imageView = (ImageView) findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        // Final copies let the anonymous listener capture them. Its click parameter is named v2
        // because v is already taken here.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds: 10, so the first timer spans 10 * 1000 = 10,000 ms and the
        // progress divisor below is 10 * 10 = 100.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the fill is drawn from the opposite end as it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Speech later goes only through initQueue on this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown, built with a 100 ms tick argument, then started right away.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While running, each tick shows whole seconds and progress. For example, at 7,350
                // ms left the text reads 7 and progress is 7350 / 100 = 73, and timeRemaining
                // keeps 7,350 for Continue. Once either flag is set, the tick cancels this timer
                // instead, leaving the last values on screen.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard stops a paused or left countdown from whistling, speaking or
                // navigating, even if the finish arrives after the flag was set.
                if (isPaused || isCanceled) return;

                // Both cues default to on when the "pito" or "voz" preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity3 does not return here. Passing 0, 0 above suppresses the
                // transition animation.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finishAffinity();
            }
        };
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cerrar and Continuar in this dialog only dismiss it and leave isPaused set, so
                // counting restarts only through the Continue control.
                new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text message through a chooser, and the countdown stays paused
                // while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it during a running countdown changes
                // nothing.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeakWeiter);
                }

                // The GIF resumes and both flags are cleared before the new timer exists, because
                // its callbacks check them on every tick.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // If paused at 4,200 ms left, the new timer spans 4,200 ms. Progress still divides
                // by duration * 10 = 100, so the bar continues from 42 rather than restarting at
                // 100.
                long newDuration = timeRemaining;

                // The old timer is cancelled explicitly in case it has not yet ticked since the
                // pause.
                if (timer != null) {
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                CountDownTimer newTimer = new CountDownTimer(newDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and end path as the first timer: whistle, spoken name, then
                        // MainActivity3 with finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                };
                newTimer.start();
                // Storing it lets a later Continue and onDestroy cancel this timer rather than the
                // first one.
                timer = newTimer;
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pause only raises the flag; the spoken cue follows when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeakPause);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before speaking and leaving, so the current timer cancels on
                // its next tick and its onFinish returns at once. The spoken text is
                // ejercicio0Name, the trx_09 string.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakLeft = ejercicio0Name;
                    ttsManager.initQueue(toSpeakLeft);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Speaks the upcoming exercise name, as a finished countdown does. Unlike that
                // path, it closes only this activity with finish rather than finishAffinity.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakRigth = ejercicioName;
                    ttsManager.initQueue(toSpeakRigth);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from details or share, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows the close dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the dialog, and the instance itself is not kept. As an
     * inner class it can set isCanceled and call the activity's finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like Cerrar, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set first so the running timer stops and cannot navigate. The
                    // activity then finishes and Clase5Nivel2Entreno4 is started.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno4.class);
                    startActivity(intent);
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
        // Registers DEVICE_ID as a test device on the request before loading it into the banner.
        // Both listener callbacks are empty.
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
        // Forwards resume and pause to the banner, guarded against it being absent from the
        // layout.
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
        // Cancels whichever timer is current, which after a Continue is the one it created.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
