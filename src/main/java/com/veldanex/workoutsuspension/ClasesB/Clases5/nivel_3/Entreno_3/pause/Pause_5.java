/*
 * Runs a ten-second countdown before an exercise, showing its animation, title and a draining
 * progress bar, then opens MainActivity5 when the count ends. The isPaused and isCanceled flags
 * tie the buttons to the timer: any handler that sets them makes the next tick cancel the running
 * timer, and Continuar builds a new timer from timeRemaining, the value saved at the last tick.
 * Left and Right jump straight to MainActivity4 or MainActivity5. The close button and Back open a
 * dialog that can leave for Clase5Nivel3Entreno3. Whistle and spoken cues follow the "pito" and
 * "voz" preferences, both on when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set once in onCreate. ejercicioName is the title, is spoken at the end of the count and by
     * Right, and is passed to the detail screen. ejercicio0Name is spoken only by Left.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds. It also scales the progress formula, so the bar still runs from
     * 100 down to 0 if this value changes.
     */
    private int duration;

    /**
     * isPaused stops the timer but allows a resume. isCanceled marks the screen as being left, so
     * a late onFinish cannot navigate.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; Continuar uses it as the length of the new timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // INFORMACION EJERCICIOS CLASES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the info dialog opens; the dialog object is not
                // kept.
                DialogInfoClases5Nivel3Entreno3 dialogInfoClases5Nivel3Entreno3 = new DialogInfoClases5Nivel3Entreno3(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // ejercicioGif names an asset file that is read below through AssetManager. ejercicioVideo
        // is only passed on as an intent extra.
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        // From bytes:
        gifImageView = findViewById(R.id.gifImageView);

        AssetManager am = this.getAssets();
        try {
            // The whole GIF is read into memory and handed to the view as bytes. If the asset
            // cannot be opened, the view stays empty and onCreate carries on.
            InputStream inputStream = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Image Ejercicio
        ImageView imageEjercicio = findViewById(R.id.ejer5);
        imageEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imageEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Image Clase
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Titulo Desc Gif Video
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the count, and it stays stopped after returning
                // until Continuar is pressed.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class); //Call activity
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // Banner Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Set up the ad view.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text into 10 seconds.
        duration = Integer.parseInt("10"); // Tiempo descanso antes de comenzar el ejercicio

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty toward the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Inicializamos los objetos del servicio a Text To Speech
        ttsManager = new TTSManager();
        // The TTS manager is set up before the timer starts, because onFinish and the buttons
        // queue speech through it.
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened: 10 gives 10000 ms, with a tick
        // every 100 ms.
        long duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing takes effect here. The next tick cancels the timer without updating
                // timeRemaining, so timeRemaining keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel(); // Detenemos el contador si está en pausa o cancelado
                    return;
                }
                // Integer division cuts off the fraction: 9950 ms shows 9, and the display reads 0
                // during the last second.
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Maps remaining time to 0–100. With duration 10 the divisor is 100, so 10000 ms
                // gives 100 and 4560 ms gives 45.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Ignores a finish that comes after a pause or a cancel, so nothing plays or
                // navigates.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String theText = ejercicioName;
                    ttsManager.initQueue(theText);
                }
                // Ponemos barra de progreso a cero
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        // Boton Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exiting is handled by the dialog, and the countdown stays paused while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends plain text through the system chooser. The count is paused first.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Boton Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only while paused; a press during a running count does nothing.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String theText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(theText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick. If the count was paused at 6300 ms left, the new
                // timer runs 6300 ms and the bar restarts at 63. If no tick has run yet,
                // timeRemaining is still 0 and the new timer starts with zero length.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from driving the same views. It
                    // may already have cancelled itself on its last tick.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Detenemos el contador si está en pausa o cancelado
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Uses the original duration, so the bar continues from where it stopped
                        // and does not jump back to 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // Same guard and end sequence as the first timer, including
                        // finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String theText = ejercicioName;
                            ttsManager.initQueue(theText);
                        }

                        // Ponemos barra de progreso a cero
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only raises the flag; the timer stops at its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String theText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(theText);
                }
            }
        });

        // Boton Left
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the timer and keeps its onFinish from opening a second
                // screen. finish() closes only this screen, unlike the timer's finishAffinity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String theText = ejercicio0Name;
                    ttsManager.initQueue(theText);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Right
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String theText = ejercicioName;
                    ttsManager.initQueue(theText);
                }
                // Goes to the same screen the countdown would reach, but with no whistle and
                // without closing earlier activities.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // GIF startAnim
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the activity becomes visible, including after returning
        // from the detail or share screens, even though the countdown stays paused.
        gifImageView.startAnimation();

    }

    // GIF stopAnim
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Dialog Cerrar Rutina botón back
    public void onBackPressed() {
        // Back never leaves directly; it pauses the count and opens the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /** Dialog Cerrar Rutina **/
    private class DialogCerrarRutina{
        /**
         * The dialog is built and shown inside the constructor. Only Salir leaves the screen. The
         * other two buttons just dismiss, leaving isPaused true, so the count waits for Continuar.
         */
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
                    // isCanceled is set before finish so no pending timer callback can navigate
                    // after this screen closes.
                    isCanceled = true; // Para detener el contador y evitar que cuente los segundos
                    dialog.dismiss();
                    finish();
                    // Clase5Nivel3Entreno3 opens in place of this screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno3.class)); // Cambia a la nueva activity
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


    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Forwards the resume event to the banner so it resumes with the activity.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner together with the activity.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops ticks and keeps onFinish from starting an activity after this
        // one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Set up bottom ad banner.
     */
    private void setUpBottomBanner() {

        // Builds the request with DEVICE_ID registered as a test device and loads it into the
        // banner. The listener does nothing when an ad loads or closes.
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

}
