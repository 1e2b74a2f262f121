/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name, looping
 * gif and a link to its detail screen while the time drains. onCreate wires the views and starts a
 * CountDownTimer whose ticks update the text and progress bar and record timeRemaining. When the
 * timer finishes, it plays a whistle and/or speaks according to the "pito" and "voz" preferences,
 * then opens MainActivity7. The shared flags isPaused and isCanceled coordinate the buttons with
 * the timer: setting either makes the next tick cancel the timer, and the continuar button later
 * builds a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressLint("Registered")
public class Pause_7 extends AppCompatActivity {


    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It sets the starting milliseconds and is also the divisor in the
     * progress formula, so both timers scale the bar the same way.
     */
    private int duration;
    private TextView textView ;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, share, pause and close actions and by back; ticks cancel the timer while it
     * is true. Only the continuar button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, salir). It stops ticks the same way as isPaused,
     * and onFinish returns early on it.
     */
    private boolean isCanceled = false;

    // Pause Variablen

    private long timeRemaining = 0;

    // Gif Variablen

    private GifImageView gifImageView;

    // Datos Ejercicio

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Button

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the gif and flags the pause, so the countdown stops at its next tick; the
                // dialog object is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno16 dialog = new DialogInfoClases6Nivel2Entreno16(Pause_7.this);
            }
        });

        // Ejercicio

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name, used to load the gif below and passed on to the detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // Ejercicio Name

        TextView ejercicioNombre = findViewById(R.id.titulo);
        ejercicioNombre.setText(ejercicioName);

        // Ejercicio Gif

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory. An IOException
            // is swallowed, which leaves the view without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ImageView Ejercicio

        ImageView estadoEjercicio = findViewById(R.id.ejer7);
        estadoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in the red colour.
        estadoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Image

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Info Ejercicio

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout information = findViewById(R.id.info);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                // The keys titulo, desc, gif and video must match what the receiving activity
                // looks up.
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // AdView Banner

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        //TextVie Pausa

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);


        // Preferenzen
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Progressbar - Pause

        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // ttsManager initialization
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // Countdown

        long millis = duration * 1000L;

        // A 100 ms interval refreshes the display ten times a second and keeps timeRemaining
        // within about 100 ms of the real remaining time.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millis,100) {
            @Override
            public void onTick(long millisUntilEnd) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilEnd / 1000));
                    // Maps remaining time to 100..0 for a 40-second rest: 40000 / 400 = 100, and
                    // 20000 / 400 = 50.
                    int progress = (int)(millisUntilEnd / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilEnd;
                } else {
                    // Pausing does not stop the timer at once. The next tick cancels it, and
                    // timeRemaining keeps the last value from before the pause.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a timer that runs out while paused or leaving from advancing to the next
                // exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);  // Reset Fortschrittsbalken
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Closes this activity together with the ones below it in the task, so back from
                // MainActivity7 does not return here.
                finishAffinity();
            }
        }.start();

        // Button Cerrar

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogCerrarRutina constructor shows the dialog itself, so constructing it
                // is enough.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button Share

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text store link through the system chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        // Button Continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so a tap during a running countdown does not start a
                // second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejerc = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejerc);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from the last saved remaining time, not from the
                // full duration, after cancelling the first timer.
                long millis = timeRemaining;

                // Cancelling the old timer ensures that only one timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilEnd) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilEnd / 1000));
                            // Progress still divides by the full duration, so the bar resumes at
                            // the same fraction: 20000 ms gives 50.
                            int progress = (int)(millisUntilEnd / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilEnd;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);  // Reset Fortschrittsbalken
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Button Pause

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // This local shadows the field only inside this handler and speaks the pause
                    // text. The field keeps the exercise name that onFinish uses.
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        // Button Left

        ImageView back = findViewById(R.id.left);
        // Setting both flags makes any pending tick cancel the timer before this activity leaves
        // for MainActivity6. Plain finish() leaves earlier activities in the task, unlike
        // onFinish.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setzen Sie den Pausenstatus
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Button Right

        ImageView next = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity7, cancelling the timer
        // the same way as the left button.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setzen Sie den Pausenstatus
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the activity returns to the foreground, for example from the
        // detail screen or the chooser. The countdown stays stopped until continuar is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the close dialog and pauses the gif and
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //----------------------------------------------------------------------------------BANNER INICIO

    public static final String DEVICE_ID	= "909C44E06BAB2C488046C83D2BE2CDF1";													// DEVICE ID

    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request; both listener callbacks are
        // empty.
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)																						// DEVICE ID
                .build();
        mBottomBanner.loadAd(bottomAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Wird aufgerufen, wenn der Benutzer zur App zurückkehrt
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check guards against the banner not having been assigned.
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
        // Cancelling here keeps pending ticks and onFinish from touching views or starting
        // MainActivity7 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //---------------------------------------------------------------------------------BANNER FIN

    // Diálogo cerrar Rutina

    private class DialogCerrarRutina {
        @SuppressLint({"MissingInflatedId", "LocalSuppress"})
        private DialogCerrarRutina(final Context context) {
            // Cancelable, so back or an outside tap dismisses the dialog. Like cerrar and
            // continuar, this leaves isPaused true, so the countdown restarts only through the
            // continuar button on the screen.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flagging cancellation first makes the next tick cancel the timer.
                    // startActivity after finish() still launches Clase6Nivel2Entreno16.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                }
            });

            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
