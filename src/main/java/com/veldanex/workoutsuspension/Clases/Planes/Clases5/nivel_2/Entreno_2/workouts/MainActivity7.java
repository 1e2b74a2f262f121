/*
 * Runs one timed exercise. It loads the exercise GIF from assets, shows the title and tool icon,
 * and counts down 40 seconds, writing whole seconds to the timer text and a percentage to the
 * rotated progress bar. The pause, info, share, close and back actions set isPaused instead of
 * touching the timer. Each tick checks isPaused and isCanceled, and continuar builds a fresh timer
 * from the saved timeRemaining. An uninterrupted countdown ends in onCountdownFinish, which opens
 * Pause_8. The left and right arrows go to Pause_7 or Pause_8 at once, and spoken cues depend on
 * default shared preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen of the workout. A 40-second countdown drives the timer text and
 * progress bar, and it ends by moving on to the Pause_8 screen. Left and right jump to Pause_7 or
 * Pause_8 straight away.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate: the name and description from string resources, the GIF
     * asset file name, and a video id that is passed to the detail screen. ejercicioNext is the
     * name spoken when leaving for Pause_8.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    /**
     * Created near the end of onCreate. The listeners call initQueue on it only when clicked, and
     * clicks arrive only after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set to true by pause, both info controls, share, close and back, and cleared only by
     * continuar. While it is true, the running timer cancels itself on a tick and onFinish does
     * nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, which all leave the screen. A timer still
     * ticking then cannot also call onCountdownFinish after the screen has moved on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled, used as the length of the timer
     * that continuar builds. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;

    /**
     * Exercise length in seconds, fixed to 40 below. It sets the first timer's length and also
     * serves as the progress divisor, which is multiplied by 10.
     */
    private int duration;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the countdown paused before creating the info dialog object,
        // which is kept only for its side effect. The timer stays stopped until continuar is
        // pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno2 dialogInfoClases5Nivel2Entreno2 = new DialogInfoClases5Nivel2Entreno2(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into a byte array and gives it to the GIF view. If the asset
        // cannot be opened or read, no animation is set and the rest of the screen is still built.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // Do nothing.
        }

        // Final copies of the exercise data, captured by the detail listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio7 = findViewById(R.id.ejer7);
        ejercicio7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the keys titulo, desc, gif and video. The countdown is
        // paused first, so it cannot run out while the detail screen is in front.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity7.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        // Only this exercise's tool icon (ejer7) is shown. Icons 11 to 15 are hidden on this
        // screen.
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 40, so the progress divisor is 40 * 10 = 400. With 40000 ms left the bar is at
        // 100, and with 20000 ms left it is at 50.
        String duracion = "40";
        this.duration = Integer.parseInt(duracion);

        this.mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming applies only while paused. A tap while the timer is running returns
                // here, so a second live timer is not created.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A local copy that shadows the field. The new timer writes its progress back
                // through MainActivity7.this.timeRemaining.
                long timeRemaining = MainActivity7.this.timeRemaining;
                // The old timer is cancelled before it is replaced, in case it has not yet
                // cancelled itself on a tick since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Inicia el CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by the full 40-second length, not the resumed length, so the
                            // bar continues from where it stopped. Resuming at 14200 ms gives
                            // 14200 / 400 = 35 on the bar and 14 in the text.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity7.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue plays unless the voz preference is stored as false.
                if (sharedPref.getBoolean("voz", true)){
                    String strMeinText2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strMeinText2);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String strMeinText2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strMeinText2);
                }
                // timeRemaining keeps the value from the last tick, and continuar resumes from
                // there.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detiene el temporizador
                isPaused = true;
                // Both flags are set, so the timer that is still ticking cancels itself and its
                // onFinish cannot open Pause_8 after this screen has gone to Pause_7.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The cue is the pausa string followed directly by the exercise name. No
                    // separator is added here.
                    String strMeinText2 = pausa + ejercicio;
                    ttsManager.initQueue(strMeinText2);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero resources remove the transition animation, and finish() takes this screen
                // off the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same handling as left, except that it speaks ejercicioNext and opens Pause_8,
                // the same target the countdown reaches on its own.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String strMeinText2 = pausa + ejercicio;
                    ttsManager.initQueue(strMeinText2);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // stopped until continuar is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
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
                // Sends a plain-text share through the system chooser. The countdown is paused
                // first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite side while it falls from 100
        // towards 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Milliseconds, 40 * 1000 = 40000. This local shadows the field, which is why onTick below
        // names MainActivity7.this.duration for the divisor.
        int duration = this.duration *1000;

        // Crea un CountDownTimer con la duración establecida
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Pausing, cancelling or leaving only sets these flags, and the running timer
                // cancels itself on its next tick, at most 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division rounds down, so 39999 ms shows 39 and the last second
                    // before the end shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // The end of the timer counts only when nothing has paused the screen or left it.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including on return from the
        // detail screen. isPaused is not changed, so the countdown still waits for continuar.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back does not leave the screen. It opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the full time has elapsed without the timer cancelling itself. It resets the bar,
     * plays the optional whistle and announces the next exercise. It then replaces this screen
     * with Pause_8 without an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the pito preference is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String pause = getResources().getString(R.string.pausa);
            String s = ejercicioNext;
            String strMeinText = pause + s;
            ttsManager.initQueue(strMeinText);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Exit dialog that is built and shown entirely in its constructor. Callers create it only for
     * that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own shape shows.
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
                    // Marks the timer cancelled for good. finishAffinity then closes this screen
                    // and the activities below it in the task that share its affinity, and
                    // Clase5Nivel2Entreno2 is started afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno2.class));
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
        // Builds the banner request with DEVICE_ID listed as a test device and loads it at once.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mBottomBanner.loadAd(adRequest);
        // Both callbacks only call the default implementation and add no behaviour.
        this.mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        // The banner follows the activity lifecycle. The null check covers a banner view that was
        // not found in the layout.
        super.onResume();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so that no tick or onFinish reaches the views or opens Pause_8
        // after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AdView adView = this.mBottomBanner;
        if (adView != null) {
            adView.destroy();
        }
    }
}
