/*
 * Runs one rest step of a workout sequence: it shows the upcoming exercise with its title, GIF and
 * detail link, a 40-second countdown on a text and a progress bar, and a banner ad. All listeners
 * and the timer share two flags, isPaused and isCanceled; pausing actions only set isPaused, and
 * the running timer cancels itself on its next tick, leaving the last value in timeRemaining. The
 * play button builds a fresh timer from that value. When a countdown ends while neither flag is
 * set, it whistles and speaks according to preferences and opens MainActivity10, closing the
 * task's earlier screens. The close button and back open a confirmation dialog that can leave for
 * Clase5Nivel2Entreno1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise of MainActivity10. It counts down a fixed pause, then moves
 * on to that exercise by itself, while the arrows jump to the previous (MainActivity9) or next
 * screen at once.
 */
public class Pause_10 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds; the timer runs for duration * 1000 ms and the progress formula
     * divides by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is spoken when going back to MainActivity9, and ejercicioName when moving on
     * to MainActivity10.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * Set by every action that stops the countdown and cleared only by the play button; while
     * true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left; besides stopping ticks it keeps onFinish from opening
     * MainActivity10 after another screen was chosen; only the play button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick shown, starting at 0; the play button uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Codigo para que se quede siempre con la pantalla inicial en vertical
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pausing here stops the GIF and lets the timer cancel on its next tick; the dialog gives
        // no way to resume, so the user has to press play afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(Pause_10.this);
            }
        });

        // Exercise data for this step; the GIF asset name and the detail extras below come from
        // these values.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Stored in a field because the listeners and onStart/onStop all start or stop this same
        // view.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is ignored and the view simply shows no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView = findViewById(R.id.ejer10);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN colors only the icon's own pixels with colorRojo and leaves its transparent parts
        // untouched.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_05);

        // Final local copies fix the values read at this point for the listener below.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; when this screen comes back onStart
        // restarts the GIF, but the timer stays stopped until play is pressed.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the exercise under the keys "titulo", "desc",
                // "gif" and "video".
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Codigo configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant string, so duration is always 40 here.
        duration = Integer.parseInt("40");

        progressBar = this.findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so as progress falls it shrinks from the other
        // end.
        progressBar.setRotation(180);
        textView = this.findViewById(R.id.timer);

        //Codigo para reproducir Voz en pantalla
        ttsManager = new TTSManager();
        // Speech is initialised before the timer starts, since onFinish may queue text on it.
        ttsManager.init(this);

        // Counts down 40 * 1000 = 40000 ms with 100 passed as the tick interval.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause is handled lazily: nothing stops the timer at once, and this check
                // cancels it on the first tick after a flag is set, so timeRemaining keeps the
                // last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms left shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 100..0: 40000 / (40 * 10) = 100 at the start,
                    // 20000 ms left gives 50 and 0 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused or canceled must not whistle, speak or open the next
                // screen.
                if (isPaused || isCanceled) return;
                //Codigo para reproducir sonido pitido final
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                //Codigo para reproducir Voz en pantalla
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that MainActivity10 is about to start.
                    String contenido = ejercicioName;//Siguiente ejercicio
                    ttsManager.initQueue(contenido);
                }
                // The bar is set to 0 explicitly, since the last tick can leave it slightly above.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                // To prevent flickering
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity of this task under this one, not only this
                // screen, so back from MainActivity10 does not return to earlier workout steps.
                finishAffinity();
            }
        }.start();

        // Closing asks for confirmation first; the countdown is paused while the dialog is open.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> {
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown in the same way, and play has to be pressed to go on.
        buttonShare.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "Share with"));
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        // Resumes from timeRemaining with a new timer; the old one is canceled first so two timers
        // never tick or finish at the same time.
        buttonPlay.setOnClickListener(v -> {
            //Codigo para reproducir Voz en pantalla
            if (sharedPref.getBoolean("voz", true)) {
                String siguiente = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(siguiente);
            }
            gifImageView.startAnimation();
            // Both flags are cleared before the new timer starts, or its first tick would cancel
            // it again.
            isPaused = false;
            isCanceled = false;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Uses the same tick and finish logic as the first timer, but starts from the saved
            // remaining time instead of the full duration.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // The divisor still uses the full duration, so the bar carries on from
                        // where it stopped; 20000 ms left still gives 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }
                @Override
                public void onFinish() {
                    if (isPaused || isCanceled) return;
                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    //Codigo para reproducir Voz en pantalla
                    if (sharedPref.getBoolean("voz", true)) {
                        String contenido = ejercicioName; //Siguiente ejercicio
                        ttsManager.initQueue(contenido);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                    startActivity(intent);
                    // To prevent flickering
                    overridePendingTransition(0, 0);
                    // Same as the first timer: the task's earlier screens are closed so back from
                    // MainActivity10 cannot return to them.
                    finishAffinity();
                }
            }.start();
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        // Only stops the GIF and sets the flag; the timer cancels itself on its next tick.
        buttonPause.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            //Codigo para reproducir Voz en pantalla
            if (sharedPref.getBoolean("voz", true)) {
                String parado = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(parado);
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(v -> {
            isPaused = true;
            // isCanceled is set together with isPaused so the running timer cancels on its next
            // tick. Its onFinish then cannot open MainActivity10 a second time after this screen
            // has left.
            isCanceled = true;
            //Codigo para reproducir Voz en pantalla
            if (sharedPref.getBoolean("voz", true)) {
                // Speaks the previous exercise's name because this arrow goes back to
                // MainActivity9.
                String anterior = ejercicio0Name;
                ttsManager.initQueue(anterior);
            }
            Intent intent = new Intent(Pause_10.this, MainActivity9.class);
            startActivity(intent);
            // To prevent flickering
            overridePendingTransition(0, 0);
            // finish() closes only this screen, unlike the timer's finishAffinity, so the screens
            // below it stay in the task.
            finish();
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(v -> {
            isPaused = true;
            // Set for the same reason as on the left arrow, so the pending countdown cannot open
            // MainActivity10 a second time.
            isCanceled = true;
            //Codigo para reproducir Voz en pantalla
            if (sharedPref.getBoolean("voz", true)) {
                String siguiente = ejercicioName;
                ttsManager.initQueue(siguiente);
            }
            Intent intent = new Intent(Pause_10.this, MainActivity10.class);
            startActivity(intent);
            // To prevent flickering
            overridePendingTransition(0, 0);
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible; the timer is left as it is.
        gifImageView.stopAnimation();
    }

    //DialogCerrarRutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing with the close or continue button leaves isPaused set, so the
                    // countdown stays stopped until play is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the current timer from finishing and opening MainActivity10
                    // after the user chose to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens the screen for this training session in place of the closed one.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class)); //Destino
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

    @Override
    public void onBackPressed() {
        // Back is replaced by the confirmation dialog, so it never leaves the screen directly and
        // it pauses the countdown like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The ad request registers DEVICE_ID as a test device before loading into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener reacts to load and close events with empty callbacks, so ad events change
        // nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause so it follows the screen's
        // lifecycle.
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
        // Canceling here keeps timer callbacks from updating views or starting MainActivity10
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
