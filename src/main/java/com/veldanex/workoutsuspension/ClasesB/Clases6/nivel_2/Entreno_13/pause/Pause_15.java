/*
 * Runs a ten-second get-ready countdown before the next exercise, showing the exercise name, its
 * gif, a seconds label and a draining progress bar, then opens MainActivity15. Pause and resume
 * share three fields. A handler that interrupts sets isPaused or isCanceled, the running timer
 * sees the flag on its next tick and cancels itself, and timeRemaining keeps the last ticked value
 * so the continue button can start a fresh timer from there. The arrow buttons jump to
 * MainActivity7 or MainActivity15. The close button and the back key open a confirm dialog that
 * can end the routine. A bottom ad banner follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * ejercicio0Name is spoken when going back; ejercicioName is shown as the title and spoken
     * when going forward or when the countdown ends. ejercicioGif is an asset file name.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    //Variables de control del timer
    private boolean isPaused = false;
    /**
     * Holds the latest timer started, either the one from onCreate or one from continue; onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and the exit button. Only continue clears it. It stops a running
     * timer and keeps onFinish from opening MainActivity15 after the user has already navigated
     * away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown from ten.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Stops the gif and sets isPaused before the dialog opens, so the countdown halts on its
        // next tick. It stays paused after the dialog closes until continue is tapped.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno13(Pause_15.this);
            }
        });

        // All three texts come from the same string resource. The video value is only passed to
        // the detail screen as an extra.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // A failed asset read is ignored, leaving the gif view empty while the rest of the
            // screen still sets up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Copied into final locals that the listener below captures; later changes to the fields
        // would not reach the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before opening the detail screen. When this activity is shown again,
                // onStart restarts the gif, but the countdown stays paused until continue is
                // tapped.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Carga de anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after the banner lookup above, because it loads the ad into mBottomBanner.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. The progress formula in both timers also divides by this
        // value.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer or button can call initQueue.
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms, computed in int and widened to long.
        long millisInFuture = duration * 1000;

        // Ticks are requested every 100 ms, so the label and bar are refreshed several times a
        // second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Si esta en pausa paramos el tiempo
                if (isPaused || isCanceled) {
                    // Pausing does not stop the timer directly. The flag is checked here, and the
                    // timer cancels itself on the next tick, leaving timeRemaining at the previous
                    // tick's value.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns milliseconds into a percentage. With 10 s
                    // the divisor is 100, so 10000 ms gives 100 and 4500 ms gives 45, while the
                    // label shows 4500 / 1000 = 4.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a pause or exit that lands after the last tick but before the
                // end.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the voice are on until the
                // user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from the exercise does not return to this countdown. The zero transition
                // makes the switch instant.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog's close and continue buttons only dismiss it, so the
                // countdown stays paused until continue is tapped on this screen.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the share chooser, so the countdown does not run out behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue and the gif restart happen only when resuming from a pause.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; if either stayed set, the
                // new timer would cancel itself on its first tick.
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case it has not yet reached the tick where it would
                // cancel itself, for example after a pause and continue within 100 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si esta en pausa paramos el tiempo
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops itself on its next tick. The pause cue is
                // spoken if voice is on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the current timer cancels and its onFinish cannot also open
                // MainActivity15. finish closes only this activity, unlike finishAffinity in
                // onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. Like onFinish it speaks the name and opens
                // MainActivity15, but without the whistle and using finish instead of
                // finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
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
        // Restarts the gif each time the activity becomes visible, including the first start right
        // after onCreate; the countdown is left as is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the gif stops here; the timer and its flags are not touched.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen directly; it opens the confirm
        // dialog and pauses.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Anuncio
    private void setUpBottomBanner() {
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
    /**
     * The banner's resume, pause and destroy calls follow the activity's lifecycle callbacks.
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
        // Cancels the timer so its onFinish cannot open MainActivity15 after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner, non-static class, so its listeners can set isCanceled and call finish and
     * startActivity on this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Para los bordes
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
                    // isCanceled is set before leaving, so a timer still running cancels on its
                    // next tick and its onFinish returns early instead of opening MainActivity15.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays true, so the countdown resumes
                    // only through this screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
