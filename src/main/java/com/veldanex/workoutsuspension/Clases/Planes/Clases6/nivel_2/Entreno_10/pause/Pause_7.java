/*
 * Runs a ten-second rest countdown between two exercises of a workout, showing the upcoming
 * exercise's title, animated GIF, digits and a progress bar, then plays a whistle and speaks the
 * exercise name as preferences allow and opens MainActivity7. The pause, continue, back, forward,
 * info, share and close controls all steer the countdown through the shared isPaused and
 * isCanceled flags. A running timer checks those flags on each tick and cancels itself once either
 * is set. Continue starts a fresh timer from timeRemaining, the last remaining time a tick
 * recorded. Lifecycle callbacks start and stop the GIF and forward pause, resume and destroy to
 * the bottom ad banner.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it also sets the progress scale, because ticks divide the
     * remaining milliseconds by duration*10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by every control that leaves or interrupts the countdown; the next tick of a running
     * timer sees it and cancels that timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by leaving the screen (back, forward, or exit in the close dialog), so a timer
     * still ticking stops and its onFinish does not open the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent unpaused tick; continue uses it to start a new timer,
     * so a resume can lose up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif,  ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno10(Pause_7.this);
            }
        });

       // ejercicio0Name is only spoken when the back arrow returns to the previous exercise; the
       // other four describe the upcoming exercise shown here.
       ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif="z102.gif";
        ejercicioVideo="qWGC6RQJqGk";

        final TextView textoTitulo = ((TextView) findViewById(R.id.titulo));
        textoTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the GIF from the app assets by file name; on IOException the view stays empty and
        // the rest of the screen still sets up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies give the click listener below fixed values for the four extras it sends.
        final String finalEjercicioName1 = ejercicioName;
        final String finalEjercicioDesc1 = ejercicioDesc;
        final String finalEjercicioGif1 = ejercicioGif;
        final String finalEjercicioVideo1 = ejercicioVideo;
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the extras under the keys titulo, desc, gif and
                // video; the countdown stays paused until continue is pressed.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalEjercicioName1);
                intent.putExtra("desc", finalEjercicioDesc1);
                intent.putExtra("gif", finalEjercicioGif1);
                intent.putExtra("video", finalEjercicioVideo1);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The preferences pito (whistle) and voz (voice) both default to true when they have never
        // been saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees anchors its filled part at the opposite end from the
        // default.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);
        // 10 s becomes 10,000 ms, and the timer ticks every 100 ms.
        long duration2 = duration*1000;
        countDownTimer = new CountDownTimer(duration2,100) {

            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how a pause or exit reaches the running
                // timer; timeRemaining keeps its last value.
                if (isPaused && !isCanceled) {
                    cancel();
                } else if (isCanceled) {
                    cancel();

                } else {
                    // Digits drop the fraction, for example 7,300 ms shows 7; the bar gets 7,300 /
                    // (10*10) = 73, so the full 10,000 ms maps to 100.
                    textView.setText("" + millisUntilFinished / 1000);
                    final int t = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(t);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against advancing after a pause or exit that arrives after the last tick.
                if (isPaused || isCanceled) return;

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                }
                    if (sharedPref.getBoolean("voz", true)) {
                        String SpeakText = ejercicioName;
                        ttsManager.initQueue(SpeakText);
                    }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so back
                // from MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();

        //get views
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; setting isPaused stops the countdown
                // while it is open.
                DialogCerrarRutina dialog2 = new DialogCerrarRutina(Pause_7.this);
                    gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store link as plain text through the system chooser, and pauses
                // the countdown first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //get views
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts while paused, so pressing continue during a running countdown does
                    // not start a second timer.
                    if (!isPaused) return;
                    if (sharedPref.getBoolean("voz", true)) {
                        String SpeakText = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(SpeakText);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // The new timer runs for the time left at the last recorded tick; for example,
                    // a pause at 4,200 ms resumes with a 4,200 ms timer.
                    long a = timeRemaining;
                    if (countDownTimer != null) {
                        // Cancels any earlier timer before replacing the reference, so only one
                        // timer updates the views.
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(a,100) {

                        public void onTick(long millisUntilFinished) {
                            if (isPaused && !isCanceled) {
                                cancel();
                            } else if (isCanceled) {
                                cancel();


                            } else {
                                textView.setText("" + millisUntilFinished / 1000);
                                // Still divides by duration*10 rather than by the new timer's
                                // length, so the bar continues from where it stopped (4,200 ms
                                // gives 42), not from full.
                                final int t = (int) (millisUntilFinished / (duration*10));
                                progressBar.setProgress(t);
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        public void onFinish() {
                            if (isPaused || isCanceled) return;

                                // Same completion steps as the first timer: optional whistle and
                                // spoken name, reset the bar, open MainActivity7 without
                                // animation, and clear the task.
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String SpeakText = ejercicioName;
                                    ttsManager.initQueue(SpeakText);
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

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag; the running timer cancels itself on its next
                // tick, and optionally the pause phrase is spoken.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SpeakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SpeakText);
                }
            }
        });

        //get views
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels and its onFinish cannot also
                // open MainActivity7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SpeakText = ejercicio0Name;
                    ttsManager.initQueue(SpeakText);
                }
                    // Goes back to the previous exercise with finish, not finishAffinity, so the
                    // activities below this one stay in the task.
                    Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause: the same target as a finished countdown, but
                // without the whistle and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String SpeakText = ejercicioName;
                        ttsManager.initQueue(SpeakText);
                    }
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
        // Restarts the GIF each time the activity becomes visible, including after returning from
        // the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation and pauses instead of leaving the screen straight
        // away.
        DialogCerrarRutina dialog2 = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){
        // The request is marked with DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks only call through to AdListener and add no behaviour.
        mBottomBanner.setAdListener(new AdListener() {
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
        // Cancels the timer so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a transparent, title-less confirmation dialog as soon as it is constructed;
     * the instance itself is not used afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; isPaused stays true, so the
            // countdown resumes only through the continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps a timer that is still pending from opening
                    // MainActivity7 after this activity finishes and Clase6Nivel2Entreno10 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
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
}
