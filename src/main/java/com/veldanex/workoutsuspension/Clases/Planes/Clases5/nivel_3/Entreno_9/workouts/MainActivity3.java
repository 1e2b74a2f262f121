/*
 * Runs one timed exercise of a routine. It shows the exercise title and a GIF read from assets,
 * and counts 45 seconds down on a rotated progress bar and a seconds label. When the count ends,
 * it optionally whistles and speaks the next exercise, then replaces itself with Pause_4. The left
 * button goes to Pause_3 and the right button skips to Pause_4. The buttons share the isPaused,
 * isCanceled and timeRemaining fields with the CountDownTimer: pausing sets a flag the timer acts
 * on at its next tick, and continuing starts a new timer from the remaining time. A close dialog
 * clears the routine's screens and opens the plan screen, and a bottom banner ad follows the
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8,ejer9;
    ImageView ejer10;
    ImageView ejer11,ejer12,ejer13;
    ImageView ejer14,ejer15;
    /**
     * Countdown length in seconds, set to 45. It also serves as the progress divisor through
     * duration * 10 = 450.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Marks this device as a test device in the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private boolean isPaused = false; //Variable para controlar si el temporizador está en pausa
    private CountDownTimer countDownTimer;
    /**
     * Set whenever the screen is being left. Like isPaused, it is cleared only by the continue
     * button.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0; //Variable para almacenar el tiempo restante

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and sets isPaused, so the timer cancels
                // on its next tick. The user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true; // Pausar mientras tanto
                DialogInfoClases5Nivel3Entreno9 dialogInfoClases5Nivel3Entreno9 = new DialogInfoClases5Nivel3Entreno9(MainActivity3.this);
            }
        });


        //IMAGES ID ROUTINES
        ejercicioName = getResources().getString(R.string.z78);
        // ejercicioNext is not shown on screen. It is only spoken when moving on to Pause_4.
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);
        // Hides the five ejer11 to ejer15 icons of the shared layout, which this screen does not
        // use.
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

        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_05);

        TextView tvTitle = (TextView) findViewById(R.id.titulo);
        tvTitle.setText(ejercicioName);

        //Instanciamos el gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //obtenemos el gif y lo asignamos a nuestro gifImageView
        InputStream gif = null;
        try {
            // The asset stream is read fully into a byte array, which setBytes needs before
            // startAnimation can play it.
            gif = getAssets().open(ejercicioGif);
            byte[] bytes = null;
            bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Locals captured by the info listener below. They hold the exercise data as it is at this
        // point.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video = ejercicioVideo;


        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar mientras tanto
                // The detail screen receives these four extras. On return, onStart restarts the
                // GIF but the timer stays paused until the continue button.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 45 seconds for this exercise.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts after a pause. A press while the countdown runs leaves the current
                // timer alone and starts no second one.
                if (!isPaused) return;
                // Reanuda la animación
                gifImageView.startAnimation();
                isPaused = false; // Reanudar la cuenta regresiva
                isCanceled = false;
                // Crea un nuevo temporizador con el tiempo restante
                long newDurationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDurationMillis, 100L) {
                    public void onTick(long millisUntilFinished) {
                        // Flags are checked only on a tick, so a pause or cancel takes effect up
                        // to 100 ms late. The tick that sees the flag is not stored in
                        // timeRemaining.
                        if (isPaused || isCanceled) {
                            // Pausar o cancelar la cuenta regresiva
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000L));
                        // With the divisor 450: 45000 ms gives 100, 9000 ms gives 20 and 449 ms
                        // gives 0. The bar shows the share of time left.
                        int j = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(j);
                        timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                    }
                    public void onFinish() {
                        // A finish that arrives after a pause or cancel must not move on to
                        // Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Obtiene la preferencia de voz del usuario
                boolean voz = sharedPref.getBoolean("voz", true);
                // Verifica si la voz está activada
                if (voz) {
                    // Anuncia la reanudación en voz alta
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // Skipped when the "voz" preference is false. The preference defaults to true.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la animación
                gifImageView.stopAnimation();
                // Obtiene la preferencia de voz del usuario
                boolean voz = sharedPref.getBoolean("voz", true);
                // Verifica si la voz está activada
                if (voz) {
                    // Anuncia la pausa en voz alta
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only a flag. The running timer sees it on its next tick and cancels itself.
                isPaused = true; // Pausar mientras tanto
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the old timer's callbacks cannot also open
                // Pause_4. The cue joins the pausa string with this screen's own exercise name,
                // and Pause_3 replaces this screen.
                isPaused = true; // Pausar el contador
                isCanceled = true; // Cancelar el contador
                // Obtiene la preferencia de voz del usuario
                boolean voz = sharedPref.getBoolean("voz", true);
                // Verifica si la voz está activada
                if (voz) {
                    // Lee la información del ejercicio en voz alta
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(pausa + nombreEjercicio);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead sets both flags first, speaks the pausa string with the next
                // exercise name, and opens Pause_4, the same screen a natural finish opens.
                isPaused = true; // Pausar el contador
                isCanceled = true; // Cancelar el contador
                // Obtiene la preferencia de voz del usuario
                boolean voz = sharedPref.getBoolean("voz", true);
                // Verifica si la voz está activada
                if (voz) {
                    // Lee la información del ejercicio en voz alta
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + nombreEjercicio);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                // A zero transition switches screens instantly, and finish keeps this exercise off
                // the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSalir = (ImageView) findViewById(R.id.buttonClose);
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button pauses the timer and asks through the close dialog before
                // anything is left.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar mientras tanto
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar mientras tanto
                // Sharing pauses the GIF and the timer before the chooser opens, and the countdown
                // waits for the continue button afterwards.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //COUNTDOWN
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager, the progress bar and the label are ready before the first timer starts,
        // because its callbacks and onCountdownFinish use them.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 * 1000 = 45000 ms, ticking every 100 ms.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100L) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausar o cancelar la cuenta regresiva
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000L));
                int j = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(j);
                timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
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
        // Only the GIF restarts here. The countdown resumes only through the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the timer and asks through the close dialog.
        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausar mientras tanto
    }

    /**
     * Called only from onFinish when neither flag is set. It empties the bar, plays the whistle if
     * "pito" is on, speaks the next exercise if "voz" is on (both default true), and replaces this
     * screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Pito
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String pausa = getResources().getString(R.string.pausa);
            String nombreEjercicio = ejercicioNext;
            ttsManager.initQueue(pausa + nombreEjercicio);
        }
        //PASAMOS A LA NUEVA ACTIVITY
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        // Both listener callbacks are empty, so banner events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here keeps later ticks from updating views of a destroyed activity.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers just create it. As an
         * inner class, its buttons can reach isCanceled and the activity's own methods.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like continue, and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set so no late timer callback opens a pause screen.
                    // finishAffinity then closes this activity and those below it in the task with
                    // the same affinity, before the plan screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses. The countdown stays stopped until the screen's continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
