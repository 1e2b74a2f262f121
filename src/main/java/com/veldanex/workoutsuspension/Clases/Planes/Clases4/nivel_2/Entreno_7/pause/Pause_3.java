/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name, animated
 * gif and a tap-through to its detail screen. A countdown timer ticks every 100 ms, updating the
 * seconds label, the progress bar and timeRemaining. When it finishes, it may whistle and speak
 * the exercise name, depending on preferences, then opens MainActivity3. The shared flags isPaused
 * and isCanceled control the timer: every pause-like action sets isPaused, the next tick cancels
 * the timer, and onFinish does nothing. The continue button replaces the timer with a new one
 * built from timeRemaining, while the arrow buttons set both flags and jump to the next or
 * previous exercise screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.Clase4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.DialogInfoClases4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Default preferences; the "pito" and "voz" booleans, both defaulting to true, decide whether
     * the whistle and speech play.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, always 40 here; the timer length and progress scaling are both
     * derived from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True from any pause, info, share, close or back action until continue is pressed; both timer
     * implementations check it on every tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (arrow buttons or the exit dialog), so a timer that is
     * still alive cannot fire onFinish and navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until the first tick and is
     * the starting length of the timer built on continue.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    /**
     * Name of the previous exercise, spoken when the left arrow is pressed.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    ImageView ejer11;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno7(Pause_3.this); // dialogo info
            }
        });

        // The previous exercise's name comes from z15 and the upcoming exercise's name,
        // description and gif come from z23; all are fixed for this screen.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        // Sent unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "hovRGLJPQtU";

        // The extra exercise indicators ejer11 to ejer15 are hidden; ejer8 to ejer10 are declared
        // but never looked up here.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the whole gif asset into memory and hands the bytes to the view; if the asset
            // can't be read, the exception is swallowed and the view stays blank.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView imageView3 = (ImageView) findViewById(R.id.ejer3);
        imageView3.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon red using SRC_IN, so only the icon's opaque shape takes the
        // colour.
        imageView3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView header = (ImageView) findViewById(R.id.image);
        header.setImageResource(R.drawable.clases_04);

        // Final copies are needed because the anonymous click listener captures these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // El Shared preferences (ajustes del entreno)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        // el progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink toward the opposite side as the countdown
        // runs.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 is computed as an int and then widened, giving 40000 ms.
        long timerDuration = duration * 1000;

        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long l) {
                // Pausing only raises a flag; the running timer cancels itself on its next tick,
                // at most about 100 ms later, and timeRemaining keeps its last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: l = 39950 shows "39".
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is l / (duration * 10) = l / 400, so 40000 ms gives 100, 20000 ms
                    // gives 50 and 399 ms gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }
            @Override
            public void onFinish() {
                // Stops a paused or cancelled timer that still reaches its end from opening the
                // next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s2);
                }
                progressBar.setProgress(0);
                Intent a = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(a);
                Pause_3.this.overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one that share its task
                // affinity, so the workout stack is cleared before MainActivity3 takes over.
                Pause_3.this.finishAffinity();
            }
        }.start();

        //se usan como botones / una clase por cada uno en este caso
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown before the timer is paused; whichever way the dialog is
                // closed, isPaused stays true until continue is pressed.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the rest so the countdown doesn't end while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Este es el botón continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while running, so pressing continue never starts a second timer next to
                // the first.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; e.g. pausing at 23450 ms resumes a fresh
                // 23450 ms timer, which shows "23".
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming creates a new timer that starts from the saved remaining time. The old
                // timer is cancelled first.
                countDownTimer = new CountDownTimer(remaining, 100){
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l/1000));
                            // Uses the same l / 400 scaling as the first timer, so the bar
                            // continues from where it stopped rather than refilling.
                            int progress = (int) (l / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same end-of-rest sequence as the first timer: whistle, spoken name,
                        // cleared bar, then MainActivity3 with no transition animation and the
                        // affinity stack finished.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String s2 = ejercicioName;
                            ttsManager.initQueue(s2);
                        }
                        progressBar.setProgress(0);
                        Intent a = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(a);
                        Pause_3.this.overridePendingTransition(0,0);
                        Pause_3.this.finishAffinity();
                    }
                }.start();
            }
        });

        //Este es el botón de pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag is the whole pause; the timer notices it on its next tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Este es el botón siguiente / voy al siguiente ejercicio / e inicio el main activity3
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the current timer cancels at its next tick and can never
                // run onFinish after this screen has been left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s2);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural end of the countdown, this finishes only this activity, not
                // its affinity stack.
                finish();
            }
        });

        //Este es el botón anterior / voy al anterior ejercicio / e inicio el main activity2
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name, not the upcoming one.
                    String s2 = ejercicio0Name;
                    ttsManager.initQueue(s2);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    } // Final de onCreate

    @Override
    protected void onStart(){
        super.onStart();
        // The gif starts on every return to the foreground and stops in onStop; neither touches
        // isPaused or the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Inhabilita boton de retroceder
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Bottom Banner creación metodo / llamado en onCreate
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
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
        // The null checks guard lifecycle calls that could run if onCreate failed before the
        // banner was found.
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
        // Cancels the current timer so no tick or onFinish runs on a destroyed activity; only the
        // latest timer is referenced, because continue cancels the older one when it replaces it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is the whole
     * call; it has a close icon, an exit button and a continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon and leaves
            // the rest paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the session cancelled before finishing, then starts the workout's
                    // overview screen.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno7.class));
                }
            });
            dialogContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown resumes only after the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
