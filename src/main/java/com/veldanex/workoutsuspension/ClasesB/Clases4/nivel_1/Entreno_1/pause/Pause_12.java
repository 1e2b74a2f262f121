/*
 * Counts down a 45-second rest before the exercise shown by MainActivity12, showing the seconds
 * left, a draining progress bar and the upcoming exercise's GIF and title. Every control that
 * covers or leaves the screen sets isPaused, and leaving also sets isCanceled. Each timer checks
 * both flags on every 100 ms tick and cancels itself, and its onFinish skips the whistle, voice
 * and navigation when either is set. Continue clears both flags, cancels the old timer and starts
 * a new one from timeRemaining, which only unpaused ticks update. A timer that finishes unpaused
 * speaks the exercise name if "voz" is on, whistles if "pito" is on, and opens MainActivity12 with
 * finishAffinity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause;

import android.app.Dialog;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    //********    AdMob    ********
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * ejercicioDesc gets the same string resource as ejercicioName; desc, gif and video go only to
     * DetailActivityClases.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Previous exercise name (trx_09), spoken only by the left arrow, which returns to
     * MainActivity11.
     */
    String ejercicio0Name;

    /**
     * Countdown text field; inside onCreate a local of the same name hides it, so it is reached
     * there as this.textView or Pause_12.this.textView.
     */
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * True while the countdown is halted; only Continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a timer still alive must not navigate.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is written only by unpaused ticks; Continue hands it straight to the new
     * timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //************   Control y bloqueo de orientación portrait   ************
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageButtonInfoClases = findViewById(R.id.buttonInfoClases);
        imageButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the info dialog is open; it resumes only through
                // Continue.
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        //ESCRBIBIR EN EL TEXTO DEL MAIN
        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, and the screen still shows without GIF
        // bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView imageViewClase = findViewById(R.id.ejer12);
        imageViewClase.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the ejer12 icon entirely in colorRojo while keeping its shape.
        imageViewClase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        //*************   botón info, para ir a una nueva actividad con fotografía, vídeo y texto *************
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before DetailActivityClases covers the screen, so the countdown cannot
                // finish behind it.
                isPaused = true;
                Intent detailIntent = new Intent(Pause_12.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        //********    AdMob    ********
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // This local hides the textView field for the rest of onCreate.
        TextView textView = (TextView) findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        //Temporizador de 45 segundos interno ==> ejercicio++
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String valorTiempoFijoString = "45";
        // duration becomes 45, so the first timer runs 45 * 1000 = 45000 ms.
        duration = Integer.parseInt(valorTiempoFijoString);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite end of the bar.
        progressBar.setRotation(180);

        this.textView = (TextView)findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        // One TTS instance serves every spoken cue on this screen through initQueue.
        this.ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // The qualified name reaches the timer field, not the textPausa local from
                    // onCreate.
                    Pause_12.this.textView.setText(""+millisUntilFinished / 1000);
                    // Integer division by 45 * 10 = 450: 31000 ms gives 68, and the value falls to
                    // 0 in the last 450 ms.
                    int mProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick ends this timer for good; resuming always
                    // builds a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A flag set just before the end suppresses the whistle, the voice and the move to
                // MainActivity12.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                //Voz el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent clase = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                // Closes the activities below this one in the task as well, so Back from
                // MainActivity12 does not lead to earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView imageButtonClose = findViewById(R.id.buttonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the helper shows the exit dialog at once; the countdown is then paused
                // and stays paused after a dismiss.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The share chooser covers the screen, so the countdown is paused first.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //***************   CONTINUAR   ***************
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while counting cannot start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Continúa la temporización y las animaciones
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared before the new timer exists, so its first tick counts instead of
                // cancelling.
                isCanceled = false;

                // Continúa la temporización
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // remainingTime is 0 if no tick has run yet.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            Pause_12.this.textView.setText(""+millisUntilFinished / 1000);
                            // Divides by the full pause, not by remainingTime, so the bar
                            // continues where it stopped: 20000 ms left gives 44 before and after
                            // a pause.
                            int mProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // From here on it matches the first timer's finish: whistle, voice, empty
                        // bar, then MainActivity12.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Voz el nombre del ejercicio
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent clase = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(clase);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //***************   PAUSA   ***************
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raises the flag; the live timer cancels itself on its next tick and
                // timeRemaining keeps its last value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //***************   BARRA BAJO   ***************
        //****   Ejercicio anterior / Ejercicio siguiente   ****
        ImageView buttonSwipeLeft = findViewById(R.id.left);
        buttonSwipeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags stop any pending timer before the screen is left for MainActivity11,
                // so the timer cannot also open MainActivity12.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    // Speaks the previous exercise, to match the screen the left arrow opens.
                    ttsManager.initQueue(text);
                }

                Intent clase = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSwipeRight = findViewById(R.id.right);
        buttonSwipeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Skips the remaining rest: both flags neutralise the timer and MainActivity12
                // opens at once.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent clase = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                // Plain finish here, whereas the end of the countdown uses finishAffinity.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible; the pause state is left as it
        // is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    // ******    DIALOG  CERRAR  RUTINA    ******
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of leaving.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Uses the outer activity as the dialog's context, so it takes no argument; the constructor
     * builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            final Dialog dialog = new Dialog(Pause_12.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Outside taps and Back dismiss it without touching the flags, so the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar =   dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =       dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =   dialog.findViewById(R.id.buttonContinuar);
            // The close icon, like buttonContinuar, only dismisses; the screen stays paused until
            // its own Continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dialog.dismiss(); } });
            buttonSalir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                // Keeps a timer that is still alive from opening MainActivity12 after the user
                // leaves for Clase4Nivel1Entreno1.
                isCanceled = true;
                dialog.dismiss();
                finish();
                Intent salir = new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class);
                startActivity(salir); } });
            buttonContinuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dialog.dismiss(); } });
            dialog.show();
        }
    }

    //************   AdMob   BANNER / BANNER INFERIOR   *************
    private void setUpBottomBanner() {
        // Solicite sus banners
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner with the activity; onPause and onDestroy do the matching pause
            // and destroy.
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
            // Cancels the current timer, first or rebuilt, so no tick touches views after
            // destruction.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
