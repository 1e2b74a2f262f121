/*
 * Runs one timed exercise screen within a sequence of steps. A GIF from assets loops while a
 * 40-second countdown drives a text readout and a reversed progress bar. Buttons pause, resume,
 * open info or detail, share, or close. The left button goes to Pause_3, while the right button
 * and a completed countdown both announce the next exercise and go to Pause_4. The timer shares
 * isPaused and isCanceled with the buttons, checks them on each tick and stops itself when either
 * is set. timeRemaining holds the milliseconds a resume restarts from. A bottom banner ad follows
 * the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. onTick divides by duration * 10 to get a percentage, so it must
     * be set and non-zero before the timer starts.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Loads the banner with a request tagged by DEVICE_ID. It dereferences mBottomBanner, so
     * onCreate calls it only after that field is found.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, detail, share, close and back. The running timer cancels itself on the
     * first tick that sees it true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the left button, the right button or exit, and cleared
     * by resume. Together with isPaused it keeps onFinish from moving on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick. Resume restarts the countdown from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise announced when moving to Pause_4, either from the right button or when
     * the countdown ends.
     */
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so that rotation cannot recreate the activity and start a fresh 40-second
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno14(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        // Slots ejer11 to ejer15 of the shared layout are hidden on this screen.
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

        ImageView imagenDia = findViewById(R.id.image);
        imagenDia.setImageResource(R.drawable.clases_06);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole GIF into a byte array for the view. An IOException is swallowed,
            // leaving the view with no animation bytes.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies are needed because the anonymous click listener below can capture only
        // final locals.
        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        // Only ejer3 is given a tool icon here.
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The 'voz' and 'pito' preferences read below both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is always 40 seconds. A non-numeric string here would throw
        // NumberFormatException in onCreate.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume acts only while the screen is paused.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el temporizador con el tiempo restante
                long timeRemaining = MainActivity3.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer so that it stops driving the display before the new
                    // one starts.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is relative to the full 40 seconds even on a resumed timer.
                            // For example, 10000 ms / 400 = 25 percent.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) { // Verificar si la opción 'voz' está habilitada
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause never cancels the timer directly. The timer sees isPaused on its next tick
                // and cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) { // Verificar si la opción 'voz' está habilitada
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that neither the tick nor onFinish acts after this
                // activity is finished.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // Verificar si la opción 'voz' está habilitada
                    String string = getResources().getString(R.string.pausa);
                    String pause = MainActivity3.this.ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator added
                    // here.
                    ttsManager.initQueue(string + pause);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animations make the switch instant, and finish removes this screen from the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // Verificar si la opción 'voz' está habilitada
                    String string = getResources().getString(R.string.pausa);
                    // The right button announces the next exercise, not the current one.
                    String nextExercise = MainActivity3.this.ejercicioNext;
                    ttsManager.initQueue(string + nextExercise);
                }

                // This is the same target as onCountdownFinish, so skipping ahead and finishing
                // the countdown lead to the same screen.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. The pause takes effect on
                // the timer's next tick.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //link
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the end opposite its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is ready before any click runs, because clicks arrive only after onCreate returns.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed as an int and widened to long. At that value the text
        // would read 40 and the progress 40000 / 400 = 100.
        long millisInFuture = duration * 1000; // Convertir los segundos a milisegundos
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // This timer stops itself on the first tick after isPaused or isCanceled is set, so
                // it can run up to 100 ms past a pause. Cancelling here also keeps onFinish from
                // firing.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el progreso actualizado
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when the user returns from the detail screen, so the animation
        // restarts even though isPaused stays true until resume is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        // Back never leaves directly. Like the close button, it opens the confirmation dialog and
        // pauses.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only when a timer runs to zero without being paused or cancelled. It moves on to
     * Pause_4 just like the right button.
     */
    private void onCountdownFinish() {
        // Unlike the right button, this path sets neither isPaused nor isCanceled before leaving.
        // The screen ends through finish, and onDestroy cancels the timer.
        progressBar.setProgress(0);

        // The whistle plays unless the 'pito' preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); // Reproducir el sonido al finalizar el temporizador
        }

        if (sharedPref.getBoolean("voz", true)) { // Verificar si la opción 'voz' está habilitada
            String string = getResources().getString(R.string.pausa);
            String nextExercise = MainActivity3.this.ejercicioNext;
            ttsManager.initQueue(string + nextExercise);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish is called after startActivity so that pressing back from Pause_4 does not return
        // to this screen.
        finish();
    }

    /**
     * A close-confirmation dialog that is built, wired and shown entirely in its constructor.
     * Callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key just dismisses it and the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so a pending tick cancels its timer instead of
                    // updating views while the screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity finishes this activity and the activities below it in the
                    // task that share its affinity, so the plan screen started next does not sit
                    // above the earlier steps.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog. The timer does not restart until resume is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // The banner is resumed and paused with the activity, and destroyed in onDestroy.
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
            // Cancelling the timer here stops ticks from touching views of a destroyed activity.
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
