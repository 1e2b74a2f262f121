/*
 * Runs a 40-second get-ready countdown before the exercise whose name, description, GIF and video
 * id are loaded in onCreate, showing its title and looping GIF. The countdown shows whole seconds
 * and a progress bar, and when it ends uninterrupted it optionally whistles and speaks the
 * exercise name, then opens MainActivity6 and calls finishAffinity. Pause, info, share, close and
 * back set isPaused and stop the GIF, while left, right and the exit button also set isCanceled.
 * Each tick of the running timer checks both flags, and continue starts a fresh timer from
 * timeRemaining. Left opens MainActivity5 and right opens MainActivity6 without waiting for the
 * countdown.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.Clase4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.DialogInfoClases4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 40 in onCreate; it is also the divisor in the progress
     * formula, so a resumed timer still scales its progress against the full length.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    private TextView textView;
    /**
     * Set by pause, info, share, close and back, and cleared only by the continue button; any
     * running timer cancels itself on its next tick while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, exit in the dialog) so neither onTick nor onFinish
     * can still update views or navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * ejercicio0Name is spoken only by the left button; the other four strings describe the
     * exercise shown and spoken on this screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    @SuppressWarnings("all")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);

        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created and discarded here; the countdown stays paused after it
                // closes until continue is pressed.
                new DialogInfoClases4Nivel1Entreno7(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        // The shared layout carries more indicator views than this screen uses, so ejer11 to
        // ejer15 are hidden.
        ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened the exception is swallowed, setBytes is never reached and
        // the activity carries on.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer6= findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the whole icon with colorRojo, keeping only its shape.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        // Final copies are needed so the anonymous click listener below can read them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; with the timer below this becomes 40 000 ms ticking every 100 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);


        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The first timer starts at once when the screen is created, with no press of continue
        // needed.
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag, and the timer stops itself on its next tick, at most
                // 100 ms later. timeRemaining therefore keeps the last value seen while running,
                // and that value is where a resume restarts.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39 999 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time to a percentage of 40 s: 40
                    // 000 ms gives 100, 20 000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit pressed just before the end may not have cancelled the timer
                // yet, so this check keeps the whistle, speech and navigation from firing.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the earlier activities of this task, so back from
                // MainActivity6 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog opens before the flag is set, but both happen in the same click, so
                // no tick runs in between.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Opening the chooser pauses the countdown, and it stays paused after returning
                // until continue is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resume the countdown
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Continue works only after a pause, so pressing it while the timer runs cannot
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may not have reached its self-cancelling tick yet, so it is
                // cancelled here before it is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 12 300 ms left, the new timer starts at 12 300, shows 12
                // and progress 30, then counts on as the first one did.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Back to previous exercise
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both flags are set before leaving so the running timer stops on its next tick
                // and its onFinish cannot open MainActivity6 as well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The announced name comes from ejercicio0Name, not from the exercise shown on
                    // this screen.
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                    }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        // Skip to next activity
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, for example after returning from
        // the detail or share screens; the countdown itself is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; no reference is kept, and its listeners reach
     * the activity's fields through the enclosing instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown resumes only through
                    // the continue button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any timer callback before this activity finishes and the
                    // training overview screen Clase4Nivel1Entreno7 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno7.class));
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

    // Ads
    private void setUpBottomBanner() {
        // DEVICE_ID is registered with the builder through addTestDevice before the banner request
        // is built and loaded.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // The banner is paused and resumed with the activity lifecycle; the null checks cover a
        // lookup that found no view.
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
        // Cancelling here keeps timer callbacks from touching views or starting activities after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
