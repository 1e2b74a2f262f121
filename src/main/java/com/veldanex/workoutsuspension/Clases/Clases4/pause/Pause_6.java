/*
 * Runs a 40-second rest countdown before the exercise shown by MainActivity6, displaying that
 * exercise's title, an animated GIF read from assets, a progress ring and a bottom ad banner. A
 * CountDownTimer ticks every 100 ms, updating the seconds label and progress and saving the
 * remaining milliseconds in timeRemaining. When it finishes, it plays a whistle and speaks the
 * exercise name if those preferences allow, then opens MainActivity6. The pause, info, share and
 * close actions set isPaused. The continue button rebuilds a timer from timeRemaining. The left
 * and right arrows also set isCanceled and jump straight to MainActivity5 or MainActivity6.
 */
package com.veldanex.workoutsuspension.Clases.Clases4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Clases.Clases4.DialogInfoClases4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Passed only to addTestDevice in setUpBottomBanner, so ad requests from that device are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Shared by both timers and every click handler: while true, a tick shows nothing and calls
     * cancel, and onFinish skips navigation; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, nothing on this screen clears this once it is set; only the continue button
     * resets it. It is set when the user leaves through the arrows or the exit button of the close
     * dialog, so a finishing timer cannot also start the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running, written only in onTick; the continue button
     * uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen runs with an
        // empty GIF view; the countdown is unaffected.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer6.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView image_ej5 = findViewById(R.id.image);
        image_ej5.setImageResource(R.drawable.clases_04);
        // Final copies for the info click handler below, which passes them as extras to
        // DetailActivityClases.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif_ej = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown; it resumes only through the continue
                // button, not by returning to this screen.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif_ej);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; with 40 the timer starts at 40 * 1000L = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn from the opposite side as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long long_duration = duration * 1000L;
        ImageView info_button = findViewById(R.id.buttonInfoClases);
        info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del GifImageView
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is expected to show it; the countdown stays paused
                // afterwards.
                new DialogInfoClases4NoEquip(Pause_6.this);
            }
        });
        countDownTimer = new CountDownTimer(long_duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the final partial
                    // second shows 0.
                    long seconds_remaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds_remaining));
                    // Scales milliseconds to 0..100 for a 40-second rest: millis / (40 * 10) =
                    // millis / 400, so 40000 gives 100, 20000 gives 50 and 399 gives 0.
                    int progreso_segundos = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso_segundos);
                    // Almacena el valor de millisUntilFinished en una variable adicional
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancela el temporizador
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or cancel must not play sounds or open
                // the next screen.
                if (isPaused || isCanceled) return;
                boolean sonido_pito = sharedPref.getBoolean("pito", true);
                if (sonido_pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean sonido_voz = sharedPref.getBoolean("voz", true);
                if (sonido_voz) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so MainActivity6 is the only one left.
                finishAffinity();
            }
        }.start();
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instance is never used; building it shows the dialog. Pausing here holds the
                // count while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the count like the other overlays; the chooser title and text are
                // fixed strings.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while already running, so repeated taps cannot stack timers.
                if (!isPaused) return;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String tt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tt);
                }
                // Volver a iniciar la animación del GifImageView
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the flags change or a new timer starts, so it holds the last value
                // saved by the timer that was paused.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so only one instance writes textView and
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because the paused one called cancel on itself. Its
                // length is the saved remainder, for example 23400 ms, while the progress formula
                // still divides by the full 40-second scale, so the bar continues from 58 (23400 /
                // 400) instead of refilling.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds_remaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds_remaining));
                            int progreso_segundos = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso_segundos);
                            // Almacena el valor de millisUntilFinished en una variable adicional
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancela el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: guarded by the flags, sounds are
                        // optional, then MainActivity6 replaces the whole affinity stack.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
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
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar temporizador
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer notices it on its next tick and
                // cancels itself, while timeRemaining keeps the value from the last running tick.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String tt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tt);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set along with isPaused, so any timer still running stops on its
                // next tick. Without this it would keep counting after this activity finishes and
                // could open MainActivity6 itself.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Speaks the name from string z43 before opening MainActivity5.
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike finishAffinity in onFinish, so activities below this one in
                // the task stay in place.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer neither updates the view nor opens
                // MainActivity6 a second time after this click does.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    ttsManager.initQueue(ejercicioName);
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
        // Runs whether or not the count is paused, so after returning from another screen the GIF
        // can animate while the timer stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its handlers can set the activity's isCanceled and call finish and
     * startActivity on it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it just like the close and continue
            // buttons; in all three cases isPaused stays true until the continue button is
            // pressed.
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
                    // Set before finishing so a timer still running cannot open MainActivity6
                    // after the user chose to exit to Clase4Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Activity.class));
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

    /**
     * Builds one ad request and loads it into the bottom banner. The listener's callbacks are
     * empty, so load and close events change nothing on this screen.
     */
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that could arrive before onCreate assigned the
        // banner.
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
        // Cancels whichever timer the field currently holds, the original one or the one rebuilt
        // by continue, so no tick runs after the views are gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
