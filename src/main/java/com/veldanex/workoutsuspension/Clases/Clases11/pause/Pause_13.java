/*
 * Runs a 40-second get-ready countdown before an exercise in a class routine, with the exercise's
 * GIF loaded from assets, a seconds counter, a progress bar and a banner ad. Every handler and
 * timer shares two flags: a tick that sees isPaused or isCanceled set cancels its own timer, and a
 * finish that sees either does nothing. Pause, info, share, close and back set isPaused, and
 * Continue builds a fresh timer from timeRemaining. An unpaused end signals according to the
 * "pito" and "voz" preferences and opens MainActivity13; the arrows jump to MainActivity12 or
 * MainActivity13 at once.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running countdown at its next tick and lets Continue resume it.
     * isCanceled marks that the screen is leaving, so a late tick or finish cannot navigate a
     * second time.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer cdt;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Holds the remaining milliseconds from the last unpaused tick. A resume continues from this
     * value, not from the exact moment of the pause.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicioName is the coming exercise, shown and spoken on finish or skip. ejercicio0Name is
     * spoken when the left arrow goes back.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioGif = "z28.gif";
        TextView eName = findViewById(R.id.titulo);
        eName.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes the GIF as a byte array, so the whole asset is read into memory
        // first; the countdown runs whether or not this succeeds.
        try {
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the gif stays empty if the asset can't be read
        }
        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_11);
        // These are effectively final copies, so the anonymous info listener can capture them and
        // pass them as extras to DetailActivityClases.
        String titulo = ejercicioName,
                desc = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and it stays paused until
                // Continue is pressed back here.
                isPaused = true;
                Intent a = new Intent(Pause_13.this, DetailActivityClases.class);
                a.putExtra("titulo",titulo);
                a.putExtra("desc",desc);
                a.putExtra("gif",gif);
                a.putExtra("video",video);
                startActivity(a);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. The progress formula divides by duration * 10, so changing
        // it rescales both the timer and the bar.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill and empty from the opposite end of the view.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // ttsManager must be set up here, before any handler or timer passes it text through
        // initQueue.
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, computed in int before widening to long.
        long milliseconds = duration * 1000;
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused after this, until Continue is pressed.
                new DialogInfoClases11NoEquip(Pause_13.this);
            }
        });
        // First timer: 40000 ms counted down in 100 ms steps.
        cdt = new CountDownTimer(milliseconds, 100) {
            // 100 para poder contar por milisegundos

            public void onTick(long millisUntilFinished) {
                // On a paused or canceled screen the timer cancels itself instead of updating, so
                // timeRemaining keeps the last saved value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so progress is 100 at 40000 ms, 50 at 20000 ms and 0
                    // in the last 400 ms. It stays a share of the full 40 seconds even for a
                    // resumed timer.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // Stops a finish that arrives after a pause or a navigation from opening
                // MainActivity13 again.
                if (isPaused || isCanceled) return;
                // Both preferences count as on when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent a = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(a);
                overridePendingTransition(0,0);
                // finishAffinity ends this screen and the screens below it in the task that share
                // its affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        };
        cdt.start();
        ImageView buttonSalirRutina = findViewById(R.id.buttonClose);
        buttonSalirRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks through the dialog and pauses the countdown meanwhile; the routine
                // only ends if the dialog's exit button is chosen.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser while the countdown is
                // paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts while paused, and resumes from whatever timeRemaining the
                // last unpaused tick stored.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, so its first tick is not
                // canceled.
                isCanceled = false;
                long l = timeRemaining; // tiempo restante del countdown
                // isPaused is already false at this point, so an old timer that has not reached
                // its next tick would otherwise resume counting alongside the new one.
                if (cdt != null) {
                    cdt.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                cdt = new CountDownTimer(l, 100) {
                    // 100 para poder contar por milisegundos

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent a = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(a);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                cdt.start();
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not canceled here. It cancels itself at its next tick, at most 100
                // ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView buttonR = findViewById(R.id.left);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the scheduled timer cancels at its next
                // tick and its finish cannot also open MainActivity13.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the natural end, this uses plain finish, so screens below this one stay
                // in the task.
                finish();
            }
        });
        ImageView buttonS = findViewById(R.id.right);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: it announces the coming exercise and opens it
                // at once, with the same flag setup as the left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks through the close-routine
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less dialog with a transparent background as soon as it is
     * constructed, and callers keep no reference to it. Close and Continue only dismiss it, which
     * leaves the countdown paused until the screen's own Continue button is pressed. Exit sets
     * isCanceled so the paused timer cannot finish, then returns to Clase11Activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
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
        // Requests a banner ad with DEVICE_ID registered as a test device.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Canceling here stops ticks from touching the views of a destroyed screen and stops a
        // late finish from starting MainActivity13.
        if (cdt != null) {
            cdt.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
