/*
 * Runs a 50-second rest countdown in 100 ms steps that updates a seconds label and a flipped
 * progress bar. When it finishes, it can whistle and speak the next exercise's name, depending on
 * preferences, and then opens MainActivity10. Two shared flags, isPaused and isCanceled, control
 * the timer: pausing or leaving sets them, each tick cancels the timer once it sees them, and
 * timeRemaining keeps the point to resume from. The continue button builds a new timer from
 * timeRemaining. Info, share, close and back all pause first, and the bottom banner follows the
 * activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise MainActivity10: a 50-second countdown that speaks and whistles
 * at the end and then opens MainActivity10. The left and right arrows jump to MainActivity9 or
 * MainActivity10 at once.
 */
public class Pause_10 extends AppCompatActivity {


    /**
     * ejercicioName is the upcoming exercise: it is the title and is spoken when the rest ends or
     * the right arrow is pressed. ejercicio0Name is spoken on the left arrow.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    /**
     * Asset file name and video id forwarded to DetailActivityClases when the info row is tapped.
     */
    String ejercicioGif;
    String ejercicioVideo;



    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick, and by the continue button, which does nothing unless this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer cdt;
    /**
     * Set when leaving the screen (either arrow, or exit in the close dialog). Like isPaused it
     * stops the timer and blocks onFinish, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; resume restarts from this value. It stays 0 until a tick
     * has run, in which case resume builds a 0 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * Total rest in seconds; it scales the progress value in both timers.
     */
    private int duration;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, which also avoids rotation recreating the activity and starting a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // This only pauses by setting the flag: the running timer cancels itself on its next tick,
        // and after the dialog closes the user resumes with the continue button.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(Pause_10.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the main GIF view stays empty and the rest of onCreate
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN fills the icon's shape with solid colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final locals captured by the listener; the detail screen receives them under the keys
        // titulo, desc, gif and video.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Inicialización:

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed duration parsed from text: seconds is 50, so the first timer runs 50 * 1000 =
        // 50000 ms.
        final String durationText = "50";
        final int seconds = Integer.parseInt(durationText);
        duration = seconds;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so the falling progress value drains it from the
        // other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer because onFinish and several buttons queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        cdt = new CountDownTimer(seconds * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the timer cancels itself on this tick instead of
                // updating, leaving timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division: 49999 ms shows 49, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 500 for 50 seconds, so 50000 ms gives 100, 25000 gives 50,
                    // and anything under 500 gives 0. Because the divisor scales with duration,
                    // the value always runs from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else this.cancel();
            }

            public void onFinish() {
                // A finish that arrives while paused or cancelled does nothing, so pausing or
                // leaving never triggers the jump to MainActivity10.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true when never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity10 does not return to this rest screen. The arrow buttons only
                // call finish.
                finishAffinity();
            }
        };
        cdt.start();

        // Botones:

        ImageView cls = findViewById(R.id.buttonClose);
        cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. Its close and continuar buttons only dismiss
                // it and leave isPaused true, so the countdown stays stopped until the continue
                // button here is pressed.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before showing the share chooser; coming back does not resume the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the timer is running, so repeated taps cannot stack timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts from the last recorded remaining time, not from the full
                // duration. Any earlier timer is cancelled first.
                long remaining = timeRemaining;
                if (cdt != null) {
                    cdt.cancel();
                }
                // Same tick and finish logic as the first timer, with the remaining time as its
                // total. Progress still divides by duration * 10, so resuming at 30000 ms shows
                // 60, the same point where the bar stopped.
                cdt = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else this.cancel();
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                cdt.start();
            }
        });

        ImageView pau = findViewById(R.id.pausa);
        pau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the timer stops at its next tick, about 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView lef = findViewById(R.id.left);
        lef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer cancels itself on its
                // next tick. Without this its onFinish could still open MainActivity10 after
                // navigating away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                // The left arrow goes back to the previous exercise screen and speaks that
                // exercise's name.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rig = findViewById(R.id.right);
        rig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                // The right arrow skips the rest of the countdown and opens the next exercise at
                // once.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Iniciar / detener animación al mostrar u ocultar la actividad:
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, for example after the detail
        // or share screens, while the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    // Detener animación y pausar el cónteo al pulsar el botón de back:
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; it pauses and opens the
        // exit dialog, the same as the close icon.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner(){

        // The request is marked with DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // Callback when ad loads, closes, etc.
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    // Reanudar / Pausar / Destruir anuncios:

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
        // Cancels whichever timer is current, so none can fire onFinish after the activity is
        // gone.
        if (cdt != null) {
            cdt.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Diálogo finalizar:

    private class DialogCerrarRutina {

        /**
         * An inner class, so its buttons can set isCanceled and call finish and startActivity on
         * the enclosing activity.
         */
        private DialogCerrarRutina(Context context){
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
                    // isCanceled is set before finish so a pending timer cannot open
                    // MainActivity10 after leaving; the user is then sent to Clase5Nivel3Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the activity's continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
