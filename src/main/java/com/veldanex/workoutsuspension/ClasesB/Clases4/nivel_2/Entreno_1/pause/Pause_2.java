/*
 * Shows a 40-second rest countdown between exercises, with an exercise GIF, a progress bar and
 * optional whistle and voice cues, and then opens MainActivity2. Every button and timer shares two
 * flags, isPaused and isCanceled. The buttons only set these flags, and each running timer reads
 * them on every tick and in onFinish, so it cancels itself or skips the jump. While running, the
 * countdown stores what is left in timeRemaining, and the continue button replaces the timer with
 * a new one that starts from that value. The left and right buttons jump at once to MainActivity1
 * or MainActivity2, and the close dialog can leave for Clase4Nivel2Entreno1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * ejercicio0Name is only spoken when jumping back to MainActivity1. The other four strings are
     * passed to the detail screen, and ejercicioName is also spoken before MainActivity2 opens.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TextView textView ;
    private ProgressBar progressBar;
    private int duration ;
    private SharedPreferences sharedPref ;

    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown but keeps the screen open. isCanceled marks that the screen is
     * being left. If either flag is true, a timer cancels on its next tick and its onFinish
     * returns early.
     */
    private boolean isPaused = false , isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Holds the milliseconds left at the last tick that ran while unpaused. It starts at 0, so
     * resuming before any such tick builds a timer of zero length.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);

        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the info dialog is open. Nothing here resumes it, so
                // the user has to press the continue button afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(Pause_2.this);
            }
        });

        ejercicio0Name =getResources().getString(R.string.trx_11);

        ejercicioName =getResources().getString(R.string.trx_15);
        // The description is filled from the same string resource as the name.
        ejercicioDesc =getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. An IOException is swallowed, and the
            // countdown and buttons still work without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer2 indicator red with SRC_IN, so the icon's shape keeps its alpha but takes
        // the solid colour.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image) ;
        image.setImageResource(R.drawable.clases_b_04);

        // These final copies are captured by the info listener below, which passes them as extras
        // to DetailActivityClases.
        final String titu = ejercicioName;
        final String  des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info_ejercicio = findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and it stays paused after
                // returning until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this ,DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner calls loadAd on it
        // directly.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String pausetime = "40";
        // duration is in seconds. It sets both the timer length (40 × 1000 = 40000 ms) and the
        // divisor for the progress bar, so changing it changes both.
        duration = Integer.parseInt(pausetime);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000 , 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {

                    // Shows whole seconds, truncated: 39950 ms gives 39, and the last second left
                    // gives 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 is 400, so 40000 ms gives 100, 20000 ms gives 50, and anything
                    // under 400 ms gives 0. The bar falls from 100 to 0.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only updated while running, so after a pause it keeps the last running value
                    // for the continue button.
                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {
                // Pausing or leaving can happen after the last tick, so onFinish repeats the flag
                // check to avoid opening MainActivity2.
                if (isPaused || isCanceled) return;

                // The "pito" and "voz" preferences both count as on when unset, because the
                // default passed is true.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this ,MainActivity2.class );
                startActivity(intent);
                overridePendingTransition(0 , 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity2 does not return to this pause screen.
                finishAffinity();

            }

        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first and the countdown is paused after it. If the dialog is
                // dismissed without leaving, isPaused stays true.
                new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown so that it cannot move on while the chooser is
                // open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused. Without this check, each tap during a running countdown
                // would start another timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, although after the left, right or exit buttons this
                // screen is already finishing.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer must be cancelled first. The flags are now false again, so a
                    // timer that has not yet seen the pause would go on ticking, and both timers
                    // could open MainActivity2.
                    countDownTimer.cancel();
                }
                // Restarts from the stored remainder while keeping the 40-second progress scale:
                // 15000 ms left restarts at 15000 / 400 = 37.
                countDownTimer = new CountDownTimer(timeRemaining , 100) {
                    @Override
                    public void onTick(long millisUntilFinished11) {

                        if(!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished11 / 1000));
                            int progress = (int) ((millisUntilFinished11) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished11;

                        } else {
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Applies the same guard as the first timer, so a pause or exit near the
                        // end still stops the jump.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0 , 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer notices it on its next tick and
                // cancels, and timeRemaining keeps the value to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any running timer cancels itself on its next tick and
                // cannot also open MainActivity2 after this jump.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, which is taken from trx_11, before
                    // returning to MainActivity1.
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(Pause_2.this ,MainActivity1.class );
                startActivity(intent);
                overridePendingTransition(0 , 0);
                // Uses finish rather than finishAffinity, so only this pause screen is removed
                // from the task.
                finish();

            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops before moving straight on to
                // MainActivity2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The right button speaks the same cue as a natural finish, but it skips the
                    // whistle and leaves with finish only.
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(Pause_2.this ,MainActivity2.class );
                startActivity(intent);
                overridePendingTransition(0 , 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. The countdown flags are not
        // touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Google
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is built with DEVICE_ID registered as a test device.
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
        if (mBottomBanner != null) {
            // The banner is forwarded through the activity's resume, pause and destroy callbacks.
            // The null checks cover a banner that was never found.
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
        // Cancelling here stops a countdown that is still running from opening MainActivity2 after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance inflates, wires and shows the confirmation dialog at once. No reference
     * to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside tap, which leaves the
            // countdown paused, the same as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled makes any timer still alive stop at its next tick. Then this
                    // screen finishes and Clase4Nivel2Entreno1 opens.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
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
