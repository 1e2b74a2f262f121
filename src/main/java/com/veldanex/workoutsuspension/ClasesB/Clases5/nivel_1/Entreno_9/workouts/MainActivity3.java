/*
 * Shows one timed suspension exercise: a looping GIF read from the assets, its title, and a
 * 35-second countdown shown as whole seconds in a text view and as a progress bar. A
 * CountDownTimer writes each unpaused tick into timeRemaining. Every pausing action only sets
 * isPaused, and leaving actions also set isCanceled. The timer checks both flags on its next tick
 * and stops itself, and continuar builds a fresh timer from timeRemaining. When a timer runs out
 * with neither flag set, onCountdownFinish whistles, speaks the next exercise and replaces this
 * screen with Pause_4. The left and right arrows jump to Pause_3 or Pause_4 instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.DialogInfoClases5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All state sits in fields because the anonymous listeners and timers created in onCreate read and
 * write it long after onCreate has returned.
 */
public class MainActivity3 extends AppCompatActivity {
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, share, the close dialog, Back and both arrows, and cleared only
     * by continuar. A running timer cancels itself on the first tick that sees it, and onFinish
     * ignores its expiry.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that this screen is being left, not just paused. Continuar clears it together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0 and becomes the length of the
     * timer that continuar creates.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds. The timer length (duration * 1000 ms) and the progress
     * divisor (duration * 10) both derive from it.
     */
    private int duration;
    /**
     * Handed to the ad request builder so that this device is registered for test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    private GifImageView gifImageView;
    /**
     * Per-exercise texts and asset names filled in onCreate. ejercicioNext is only used when
     * moving on to Pause_4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and nothing in the dialog restarts
                // it, so the user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno9(MainActivity3.this);
            }
        });

        // Name and description read the same string resource. The GIF name must match a file in
        // assets or the load below fails, and the video value is passed to the detail screen
        // unchanged.
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        // Hides the exercise slots ejer11 to ejer15 of the shared layout.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //imageView
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        //titulo
        TextView titulo = findViewById(R.id.titulo);
        String title = ejercicioName;
        titulo.setText(title);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array before handing it to the view. If opening or
        // reading throws IOException, it is swallowed and no animation is set up, while the rest
        // of onCreate and the timer still run.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copies captured by the detail listener below; they hold the values set earlier in
        // onCreate.
        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Shows the tool icon in the ejer3 slot.
        ImageView tool = findViewById(R.id.ejer3);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the detail screen opens. Returning restarts only the GIF in
                // onStart, not the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                // The extras carry title, description, GIF asset name and video value under these
                // four keys.
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed exercise length of 35 seconds, kept as text and parsed into duration.
        String pausa = "35";
        duration = Integer.parseInt(pausa);

        //initAds
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned on the line above, since setUpBottomBanner uses it
        // directly.
        setUpBottomBanner();

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause. While a timer is running this returns, so repeated
                // presses cannot start a second countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the field at press time. It shadows the field, which is why onTick
                // below writes MainActivity3.this.timeRemaining explicitly.
                long timeRemaining = MainActivity3.this.timeRemaining;
                // The previous timer is cancelled before its reference is overwritten, because
                // afterwards it could no longer be reached.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // update progress bar and text view here
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 100..0. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50, and anything under
                            // 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or after the screen was left must
                        // not navigate.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // The resume cue is spoken when voz is on, and an unset preference counts as on.
                // ttsManager is created later in onCreate, but clicks are only delivered after
                // onCreate returns.
                boolean TTS = sharedPref.getBoolean("voz", true);
                if (TTS) {
                        String sn_weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sn_weiter);

                }
            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the pause and sets the flag. The running timer stops on its next tick,
                // and timeRemaining keeps the last value for continuar.
                gifImageView.stopAnimation();
                boolean TTS = sharedPref.getBoolean("voz", true);
                if (TTS) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;
            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la cuenta atrás
                isPaused = true;
                // Canceled as well as paused, so the running timer stops and cannot call
                // onCountdownFinish after this activity has moved on to Pause_3.
                isCanceled = true;
                boolean TTS = sharedPref.getBoolean("voz", true);
                if (TTS) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The pausa text is joined directly to the current exercise name; no separator
                    // is added here.
                    ttsManager.initQueue(pausa + name);
                }
                // Opens Pause_3 with no transition animation and finishes this activity, so Back
                // from Pause_3 does not return here.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la cuenta atrás
                isPaused = true;
                // Same as the left button, but it moves on to the next step, Pause_4, which is
                // also where a natural finish goes.
                isCanceled = true;
                boolean TTS = sharedPref.getBoolean("voz", true);
                if (TTS) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // The same announcement onCountdownFinish makes, because both paths lead to
                    // Pause_4.
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView button = findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close confirmation and pauses. Only Salir leaves; the close icon and
                // Continuar just dismiss, and the countdown stays paused until continuar is
                // pressed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store link as plain text through the system chooser. The exercise is
                // paused first and is still paused on return.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that, as progress falls, the bar shrinks toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar TTS una sola vez
        ttsManager = new TTSManager();
        // A single engine per activity, reused by every spoken cue.
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms.
        long durationInMillis = 1000 * duration; // Convertir la duración en milisegundos

        if (timer != null) {
            timer.cancel();
        }
        // First countdown over the full duration, with the same tick and finish rules as the one
        // built by continuar.
        timer = new CountDownTimer(durationInMillis, 100) { // Intervalo de 100 ms
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update progress bar and text view here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. The countdown keeps whatever
        // state isPaused gives it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF animation stops here; isPaused is not changed.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Si se produce una acción de retroceder, mostrar el dialogo de cierre de rutina
        new DialogCerrarRutina(this);
        // super.onBackPressed is not called, so Back never leaves directly; the user can only exit
        // through Salir in the dialog.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer reaches zero without being paused or canceled. It plays the whistle
     * and speaks the next exercise if those preferences are on (both default to on), then replaces
     * this screen with Pause_4.
     */
    private void onCountdownFinish() {
        // Cleared explicitly because the last tick can leave a small nonzero value; for example, a
        // tick at 349 ms gives 0, but one at 700 ms gives 2.
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean TTS = sharedPref.getBoolean("voz", true);
        if (TTS) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the close confirmation from its constructor; callers use new only for this
     * effect. As an inner class it reaches the activity's isCanceled, finishAffinity and
     * startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it, the same as the close icon.
            dialog.setCancelable(true);
            // A transparent window background, so only the custom layout draws the dialog's shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button mCancelar = dialog.findViewById(R.id.buttonContinuar);

            // Botón cerrar
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Botón Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops a still-running timer from opening Pause_4 while the routine is being
                    // left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task that share its
                    // affinity, then starts Clase5Nivel1Entreno9.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno9.class));
                }
            });

            // Botón Cancelar
            mCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a bottom banner using a request that registers DEVICE_ID as a test device. Both
     * listener callbacks are empty, so load results change nothing on screen.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        // The banner is paused and resumed together with the activity.
        super.onResume();

        // Resume the ad.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the ad.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown with the activity. Otherwise it could keep updating views of a
        // destroyed screen and reach onCountdownFinish.
        if (timer != null) {
            timer.cancel();
        }

        // Destroy the ad.
        if (mBottomBanner != null) {
            // Releases the banner last.
            mBottomBanner.destroy();
        }
    }
}
