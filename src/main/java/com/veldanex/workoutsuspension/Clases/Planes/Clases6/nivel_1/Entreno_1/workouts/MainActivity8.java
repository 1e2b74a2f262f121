/*
 * Runs the next timed exercise screen of the routine: it shows the exercise title, a looping GIF
 * and a 35-second countdown as a seconds label and a progress bar. The isPaused and isCanceled
 * flags are shared by the button handlers and both timers. A handler stops the countdown only by
 * setting a flag, and the running timer cancels itself on its next tick. Resuming creates a new
 * timer from timeRemaining, which only the live ticks update. Spoken prompts follow the "voz"
 * preference and the end whistle follows "pito", and both default to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Handed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Null until the end of onCreate; speech is only requested from click handlers and timer
     * callbacks, which cannot run before it is assigned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds, used for the timer length (duration * 1000 ms) and as the
     * progress divisor (duration * 10).
     */
    private int duration;
    /**
     * Any interruption sets isPaused, and leaving the screen also sets isCanceled; continuar
     * clears both, and both timers test them on each tick and at finish.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Updated on each live tick; continuar uses it as the length of the resumed countdown.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno1 dialog = new DialogInfoClases6Nivel1Entreno1(MainActivity8.this);
            }
        });

        // Data for this step; ejercicioNext is spoken only on the way forward, by the right arrow
        // or at the end of the countdown.
        ejercicioName   = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable GIF asset leaves the view without animation and does not stop
        // the screen from loading.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies captured by the detail listener below, equal to the fields just assigned.
        final String titulo6 = ejercicioName;
        final String desc6 = ejercicioDesc;
        final String gif6 = ejercicioGif;
        final String video6 = ejercicioVideo;


        // The layout is shared with MainActivity7, and each screen fills only its own ejer slot.
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);


        LinearLayout detalle=(LinearLayout)findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo6);
                intent.putExtra("desc",desc6);
                intent.putExtra("gif",gif6);
                intent.putExtra("video",video6);
                startActivity(intent);
            }
        });

        // Preference values are read again at each cue rather than cached.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a press during a live countdown does not swap out the
                // running timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer is cancelled first; otherwise two timers could tick at once
                // and both reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is still the full 35 s, so resuming at 14000 ms shows
                            // 14000 / 350 = 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer keeps running until its next tick notices isPaused and cancels itself;
                // timeRemaining then holds the last ticked value.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true;
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before finish() makes the live timer cancel on its next tick
                // and makes its onFinish return early.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(textoPausa+name);
                }
                // The back arrow goes to Pause_8, the pause before this exercise; the forward
                // arrow and the natural end both go to Pause_9.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(textoPausa + next);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stays paused while the dialog is open, and dismissing the dialog
                // does not resume it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir=(ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here keeps the countdown from expiring while the share chooser is
                // showing.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation puts the filled part of the bar at its opposite end.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Created after progressBar, textView and ttsManager are assigned, since its callbacks
        // touch all three.
        countDownTimer = new CountDownTimer(duration * 1000,100) {
            public void onTick(long millisUntilFinished) {
                // A timer cancelled here never calls onFinish, so leaving by the arrows or the
                // close dialog does not also open Pause_9.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 20999 ms shows 20.
                    textView.setText("" + millisUntilFinished / 1000);
                    // 35000 / 350 gives 100 at the start, and 3500 / 350 gives 10 near the end, so
                    // progress falls from 100 towards 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts here; a countdown paused by the detail or share screens waits for
        // continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor creates and shows the dialog, and the instance is not used afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or by an outside tap leaves the countdown paused, the same as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonLeave = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags the screen as left so late timer callbacks are ignored; finishAffinity
                    // clears the task's activities before the routine screen is started again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));

                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when the countdown ends without a pause: empties the bar, then whistle and spoken
     * next-exercise prompt, then goes on to Pause_9 and closes this screen.
     */
    private void onCountdownFinish() {
        // Cleared explicitly because the final tick may leave a non-zero value.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa+next);
        }
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device; onCreate calls
        // this once.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Passes the activity's resume and pause on to the AdView, as the ads library expects.
     */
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
