/*
 * Runs a ten-second rest countdown before the next exercise, showing that exercise's name, a GIF
 * from the app assets and a link to its detail screen. A CountDownTimer ticks every 100 ms and
 * writes three things: the whole seconds left to a text view, the percent left to a progress bar,
 * and the milliseconds left into timeRemaining. At zero it may whistle and speak the exercise
 * name, then opens MainActivity2 and calls finishAffinity. All handlers share isPaused and
 * isCanceled: Pause, Info, Share, Close and Back raise isPaused, the running timer cancels itself
 * on its next tick, and Continue builds a fresh timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in fields because the anonymous listeners and timers created in onCreate keep
 * reading and writing it after onCreate returns.
 */
public class Pause_2 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Raised by Pause, Info, Share, Close and Back, and cleared only by Continue; while it is true
     * each tick cancels the timer and onFinish returns without moving on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrow buttons and by the exit dialog's Salir, so a leftover timer can neither
     * update the screen nor open an activity after the user has left; Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, which is where Continue resumes from;
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining = 00;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; duration*10 is the number of milliseconds in one percent of the
     * rest, 100 ms for the 10 s set below.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is only spoken when the back arrow leaves for MainActivity1; the other four
     * fields describe the exercise that follows this rest and feed the title, the GIF and the
     * detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and restart the countdown from 10 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF is stopped and isPaused raised before the info dialog is constructed, so
                // the countdown halts on its next tick; the dialog object itself is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(Pause_2.this);
            }
        });

        //Text Ejercicios Name
        ejercicio0Name = Pause_2.this.getResources().getString(R.string.z11);
        ejercicioName = Pause_2.this.getResources().getString(R.string.z15);
        ejercicioDesc = Pause_2.this.getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //Text Title Ejercicios Rutina
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Imagen Gif & Logo Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory for GifImageView; if the asset cannot be
            // opened the IOException is swallowed and the screen runs on without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo, highlighting the
        // ejer2 marker for this rest.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // The anonymous info listener captures these final locals, which carry the four exercise
        // values into the detail intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens DetailActivityClases with the keys titulo, desc, gif and video; this
                // screen stays underneath, paused, until Continue is pressed.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Default shared preferences hold the switches "pito" (whistle) and "voz" (speech) that
        // are read below, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn from the opposite end as its value falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created once here and used by every spoken prompt on this screen: the timer finish,
        // Continue, Pause and the arrows.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so the long literal makes the product a long: 10 * 1000L = 10000 ms.
        long timeInMilliseconds = duration * 1000L;

        // First timer over the full rest, with 100 ms passed as the tick interval.
        countDownTimer = new CountDownTimer(timeInMilliseconds,100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so with 7300 ms left the text shows 7, and it
                    // shows 0 throughout the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // percentage of the countdown still left
                    int progress = (int) (millisUntilFinished/(duration*10));
                    // Worked example: with 7300 ms left, 7300 / (10*10) = 73, so the bar stands at
                    // 73.
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it still holds the last value
                    // shown on screen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // On the first tick after a pause or cancel the timer stops itself, leaving
                    // the text and bar frozen.
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or cancelled rest never advances on its own; only Continue, the arrows
                // or the exit dialog move on from here.
                if (isPaused || isCanceled) return;

                        // Each prompt plays unless the user switched it off; the whistle is given
                        // the application context.
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)){
                            String ejercicioActual = ejercicioName;
                            // Speaks the upcoming exercise's name, the same string shown as the
                            // title.
                            ttsManager.initQueue(ejercicioActual);
                        }

                progressBar.setProgress(0);
                // Opens MainActivity2 with no transition animation, since both
                // overridePendingTransition arguments are 0.
                Intent intent = new Intent(Pause_2.this,MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes every activity of this task below this one too, so back
                // from MainActivity2 does not return into the workout stack.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; if the user dismisses it or picks
                // Continuar, the rest stays paused until the Continue button.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, then offers a plain-text share chooser while another app
                // may come to the front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause, and it clears isCanceled together with
                // isPaused.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemainingMilliSeconds = timeRemaining;

                // The old timer is cancelled before it is replaced, so two timers never write to
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved milliseconds: paused at 4300 ms left, the new timer's
                // first tick shows 4 and a bar of 43.
                countDownTimer = new CountDownTimer(timeRemainingMilliSeconds,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration rather than the resumed
                            // length, so the bar continues from where it stopped instead of
                            // refilling.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String resting = Pause_2.this.ejercicioName;
                            ttsManager.initQueue(resting);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this,MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and raises the flag; the timer itself stops on its next
                // tick through cancel in onTick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String pause = Pause_2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //Botones Anterior & Siguiente
        ImageView buttonAnt = findViewById(R.id.left);
        buttonAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving, so the running timer cancels itself and
                // its onFinish cannot open a second activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The back arrow announces ejercicio0Name rather than the upcoming exercise.
                    String ejercicioActual = ejercicio0Name;
                    ttsManager.initQueue(ejercicioActual);
                }
                // Back goes to MainActivity1 and next to MainActivity2, the same target the
                // countdown reaches on its own; both use finish, not finishAffinity.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSig = findViewById(R.id.right);
        buttonSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forward arrow skips whatever remains of the countdown and goes straight to
                // the activity the timer would have opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(ejercicioActual);
                }
                Intent intent = new Intent(Pause_2.this,MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    //region >>>>>>>>>>>>>>>>>> Dialog Cerrar Rutina <<<<<<<<<<<<<<<<<<<<<<
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation; every caller raises isPaused right after
         * constructing it, so the countdown is halted while it is open.
         */
        private DialogCerrarRutina(Context context) {
            Button buttonSalir,buttonContinuar;
            ImageView buttonCerrar;
            final Dialog dialog = new Dialog(context);
            // FEATURE_NO_TITLE has to be requested before setContentView, and the transparent
            // window background lets the layout's own shape show through.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside it dismisses it just as
            // Cerrar and Continuar do, leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the countdown so that its onFinish cannot open
                    // MainActivity2 after the user has left for Clase4Nivel2Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    // This screen is finished before Clase4Nivel2Entreno3 is opened, so the rest
                    // screen is no longer on the back stack.
                    finish();
                    startActivity(new Intent(Pause_2.this.getApplicationContext(), Clase4Nivel2Entreno3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //endregion

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including on return from the
        // detail or share screens, even though the countdown stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: super is not called, and instead the exit dialog opens and
        // the countdown pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //region Add Banners
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    //  and be sure to call AdView's resume() in Activity's resume() and AdView's pause() in Activity's pause()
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

    // and also call AdView's destroy() in Activity's destroy()
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, either the first one or one built by Continue, as
        // the activity goes away.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion

}
