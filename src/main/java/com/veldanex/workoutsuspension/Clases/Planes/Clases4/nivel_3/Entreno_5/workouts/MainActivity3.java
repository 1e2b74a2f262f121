/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's title and looping
 * GIF, then counts down from 50 seconds on a progress bar and a seconds label before opening
 * Pause_4. The pause, info, share, close and navigation handlers set the shared isPaused and
 * isCanceled flags, and the running CountDownTimer cancels itself on the next tick that sees
 * either flag. The resume handler then starts a new timer from timeRemaining. Spoken cues through
 * TTSManager and the whistle depend on the "voz" and "pito" preferences, which are both on by
 * default, and a bottom banner ad follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity
{
    /**
     * Passed to the banner's AdRequest builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * isPaused stops the countdown whenever the screen is left idle. isCanceled is set only by the
     * back, forward and quit paths. Either flag blocks onCountdownFinish, and only the resume
     * handler clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Holds the millisUntilFinished of the last tick that ran unpaused. It stays 0 until the first
     * tick and is the start value of any resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Filled once in onCreate with the display name, the description, the GIF asset file name, the
     * video id passed to the detail screen, and the next exercise's name, which is spoken when
     * moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info stops the GIF and sets isPaused before building the info dialog with this activity.
        // The timer then cancels itself on its next tick.
        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Crear el diálogo personalizado
                final DialogInfoClases4Nivel3Entreno5 ventana = new DialogInfoClases4Nivel3Entreno5(MainActivity3.this);
            }
        });

        // The exercise content is fixed for this activity: string resources give the name, the
        // description and the next exercise, and an asset file name gives the GIF.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        TextView txtTitle=(TextView)findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into a byte array. If the asset cannot be opened, the
        // IOException is ignored and the rest of onCreate still runs with no GIF bytes set.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies are captured by the anonymous listener below. They travel to
        // DetailActivityClases as extras under the keys "titulo", "desc", "gif" and "video".
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView imageEjer3 = (ImageView)findViewById(R.id.ejer3);
        imageEjer3.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout infoEntrenamiento = (LinearLayout) findViewById(R.id.info);
        infoEntrenamiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opening details pauses first, so the countdown is stopped while the detail
                // screen is shown. Returning does not restart it, so resume must be tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent browserIntent;
                browserIntent = new Intent(MainActivity3.this, DetailActivityClases.class);
                browserIntent.putExtra("titulo", titu);
                browserIntent.putExtra("desc", des);
                browserIntent.putExtra("gif", gifName);
                browserIntent.putExtra("video", videoId);
                startActivity(browserIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds. It sets both the timer length (duration * 1000 ms) and the
        // progress divisor (duration * 10).
        duration = Integer.parseInt("50");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById (R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume acts only on a paused screen. Tapping it while the count runs neither
                // restarts the timer nor repeats the spoken cue.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Iniciando el countdown timer con el tiempo restante
                long remainingTime = timeRemaining;
                // A fresh timer is started from the last saved remaining time. The old timer
                // is canceled first, so only one timer keeps updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or canceled timer stops itself on its next tick. Resuming
                        // therefore always creates a new timer rather than restarting this one.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the remaining time as a percentage of the full duration. With
                            // duration 50 the divisor is 500, so 25000 ms left gives 50 and 50000
                            // ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela la cuenta regresiva
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The resume cue is spoken only when the "voz" preference is on, which is its
                // default.
                if(sharedPref.getBoolean("voz", true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById (R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value it showed.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById (R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Going back marks the timer canceled and speaks the pausa text followed by the
                // current exercise's name. It then replaces this screen with Pause_3 with no
                // transition animation, and finish() removes this activity from the back stack.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(pausa + ejerName);
                }
                Intent nextActivity = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView nextRound = (ImageView) findViewById (R.id.right);
        nextRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping to the next exercise goes to Pause_4, the same screen a finished
                // countdown opens. Closing goes to Pause_3 instead.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String nextEjer = ejercicioNext;
                    ttsManager.initQueue(pausa + nextEjer);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close shows the quit dialog and pauses the count. Dismissing the dialog without quitting
        // leaves isPaused set, so the resume button is needed to continue.
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses, then offers the app's store page as plain text through the
                // system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // These views and ttsManager are assigned after the listeners above are registered. This
        // works because the listeners read the fields only when clicked, after onCreate has
        // returned.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciando el countdown timer
        long totalTime = duration * 1000;
        // Every timer calls onCountdownFinish, which starts Pause_4 and finishes this activity. The
        // pause flags are checked in onTick and at the start of onFinish, so a timer that reaches
        // onFinish moves on only if neither flag is set.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 24950 ms left shows 24.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela la cuenta regresiva
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible again, for example after the
        // detail screen closes. isPaused is not changed, so the countdown stays stopped until
        // resume is tapped.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();

        // The GIF stops while the activity is hidden, and onStart restarts it.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It shows the same quit dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero. It resets the bar, plays the optional whistle and spoken
     * cue, then replaces this screen with Pause_4 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String nextEjer = ejercicioNext;
            ttsManager.initQueue(pausa + nextEjer);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds one banner request with DEVICE_ID as a test device, loads it, and attaches a
        // listener whose callbacks do nothing.
        AdRequest adRequestB = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestB);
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
        // The banner is resumed, paused and destroyed along with the activity. The null checks
        // cover the case where the banner view was not found.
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
        // Cancels the current timer, whether it is the first one or a resumed one, when the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows a cancelable, untitled dialog with a transparent window
     * background. Only its exit button acts on the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina );

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X button and the continue button only dismiss the dialog, so the countdown stays
            // paused.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit sets isCanceled so a later tick or onFinish cannot open Pause_4.
                    // finishAffinity then finishes this activity and the ones below it with the
                    // same affinity, and Clase4Nivel3Entreno5 is started from the application
                    // context.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
