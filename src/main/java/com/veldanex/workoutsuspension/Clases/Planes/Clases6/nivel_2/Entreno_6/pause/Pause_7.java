/*
 * Runs a 40-second rest countdown that shows the next exercise's title and animated GIF, then
 * opens MainActivity7 when it ends. The countdown is a CountDownTimer that ticks every 100 ms and
 * is controlled through the shared isPaused and isCanceled flags. Every control that stops the
 * countdown sets isPaused, and the continuar button resumes it with a new timer that starts from
 * timeRemaining. The left and right arrows and the exit dialog also set isCanceled, so a timer
 * still running cannot open MainActivity7 on its own. Preference keys "pito" and "voz" decide
 * whether a whistle or spoken text goes with each step, and both default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.Clase6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.DialogInfoClases6Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds all its state in fields, so the click listeners and both timer instances read and write
 * the same flags, countdown and views.
 */
public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, used both to build the timer and to scale the progress bar.
     */
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private boolean isPaused = false; // Variable para controlar si el temporizador está en pausa
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Variable para controlar si el temporizador se ha cancelado
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante cuando se pausa

    /**
     * Passed as a test device to both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView iconoInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses the countdown; the countdown stays paused after the
        // dialog closes until the continuar button is pressed.
        iconoInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
                new DialogInfoClases6Nivel2Entreno6(Pause_7.this);

            }
        });

         // ejercicio0Name is spoken when going back to MainActivity6, and ejercicioName is spoken
         // on finishing or skipping ahead to MainActivity7.
         ejercicio0Name = getResources().getString(R.string.z11); // ejercicio anterior
         ejercicioName = getResources().getString(R.string.z15);
         ejercicioDesc = getResources().getString(R.string.Desc_z15);
         ejercicioGif = "z15.gif"; // gif
        ejercicioVideo = "SzlE8B9SV6U";

        // Asignar el valor al TextView
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        String titulo0 = ejercicioName;
        String desc0 = ejercicioDesc;
        String gif0 = ejercicioGif;
        String video0 = ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset can't be read, the exception is ignored and the screen shows no
        // animation, but the countdown below still starts.
        try {
            byte[] data = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(data);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //Otro ejercico mas de la lista
        ImageView otroEjer = findViewById(R.id.ejer7);
        otroEjer.setImageResource(R.drawable.ic_ejercicios);
        otroEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Foto ejercicios
        ImageView fotoEjercicios = findViewById(R.id.image);
        fotoEjercicios.setImageResource(R.drawable.clases_06);
        // descripcion ejercicios
        LinearLayout desc = findViewById(R.id.info);
        final String titulo1 = titulo0;
        final String desc1 = desc0;
        final String gif1 = gif0;
        final String video1 = video0;
        // Pauses the countdown before opening the detail screen with the title, description, GIF
        // asset name and video id as extras.
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Leer ajustes
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds gives totalTimeInMillis = 40000 below.
        duration = Integer.parseInt("40"); //Duracion
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction in which it fills and drains as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //----------------------------------------------------Duracion

        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);
        // duration * 1000 is computed as an int before it is widened to long, which is fine for 40
        // (40000).
        long totalTimeInMillis = duration * 1000;
        // The timer does not stop itself when the flags change; the next onTick notices isPaused
        // or isCanceled and calls cancel(). Until then timeRemaining keeps the value from the last
        // unpaused tick, at most about 100 ms old.
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la UI y almacenar el tiempo restante cuando el temporizador no está en pausa ni se ha cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) maps the remaining time onto a 0 to 100 scale, for
                    // example 40000 / 400 = 100 at the start, 20000 / 400 = 50 halfway and 399 /
                    // 400 = 0 near the end. The seconds label truncates, so 39999 ms shows as 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacena el tiempo restante solo cuando el temporizador no está en pausa ni se ha cancelado
                } else {
                    // Si está en pausa o ha sido cancelado, cancelar el temporizador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a timer that reached its end after a pause or cancel from starting
                // MainActivity7 anyway.
                if (isPaused || isCanceled) return;
                // The whistle plays and the next exercise name is spoken before the activity
                // changes.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String attentionText = ejercicioName;
                    ttsManager.initQueue(attentionText);
                }
                progressBar.setProgress(0);

                Intent intent;
                intent = new Intent(Pause_7.this, MainActivity7.class); // Ejercicio
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task, so the rest screen is
                // gone once the exercise starts.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog shows itself from its constructor, and the countdown is paused
                // while it is open. Choosing to continue in the dialog does not resume it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
            }
        });
        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Add data to the intent, the receiving app will decide what to do with it.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Omitir Pausa
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) { //Voz RUTINAS
                    String resumeText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumeText);
                }
                // Reanudar el temporizador y actualizar el tiempo restante antes de pausar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Asegúrate de que no se ha cancelado el temporizador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Building a new timer from timeRemaining is how resume works, since a cancelled
                // CountDownTimer is not restarted. For example, a pause at 25300 ms resumes as a
                // 25300 ms timer, and duration still scales progress against the full 40 s, so the
                // bar continues from 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la UI y almacenar el tiempo restante cuando el temporizador no está en pausa ni se ha cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is divided by the full duration, not by timeRemaining, so
                            // the bar picks up where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacena el tiempo restante solo cuando el temporizador no está en pausa ni se ha cancelado
                        } else {
                            // Si está en pausa o ha sido cancelado, cancelar el temporizador
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String attentionText = ejercicioName;
                            ttsManager.initQueue(attentionText);
                        }
                        progressBar.setProgress(0);

                        Intent intent;
                        intent = new Intent(Pause_7.this, MainActivity7.class); // Ejercicio
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity clears this task's stack, so going back from
                        // MainActivity7 will not return to this pause screen.
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF. The running timer cancels itself on its next
        // tick, and timeRemaining keeps the point at which to resume.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String attentionText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(attentionText);
                }
            }
        });

        //Atras row
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes any running timer stop on its next tick, so it cannot go on to
                // launch MainActivity7 after this activity has closed.
                isPaused = true; // Pausar el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String attentionText = ejercicio0Name;
                    ttsManager.initQueue(attentionText);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class); // Abrir MainActivity6
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // Cerrar la actividad actual
            }
        });
        //Siguiente row
        ImageView buttonRight = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity7 right away, announcing the exercise
        // name if voice is on.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown before jumping ahead. This keeps its
                // onFinish from starting MainActivity7 a second time.
                isPaused = true; // Pausar el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String attentionText = ejercicioName;
                    ttsManager.initQueue(attentionText);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class); // Abrir MainActivity7
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // Cerrar la actividad actual
            }
        });

        //Interstisial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial each time one is closed, so a later show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts here, while the rest timer is running.
        requestNewInterstitial();
    }
//-----------------------------------------------------------------------fin creador
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible. The countdown is not affected by this.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; like the close icon, it pauses the countdown and asks for
        // confirmation through the dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el temporizador
    }

    /**
     * Inner class so its buttons can reach the activity's fields and methods. Creating an instance
     * builds and shows the dialog in one step, and no reference to it is needed afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Create custom dialog object
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog the same as the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set values for custom dialog components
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
                    dialog.dismiss();
                    // Clears this task, then opens the Clase6Nivel2Entreno6 screen and shows the
                    // interstitial.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));
                    mInterstitialAd.show();
                    // Marks the countdown as cancelled so a timer tick or onFinish that still
                    // arrives will not open MainActivity7.
                    isCanceled = true;
                }
            });

            // Only closes the dialog. Resuming the countdown still needs the continuar button,
            // because isPaused stays true.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // now that the dialog is set up, it's time to show it
            dialog.show();
        }
    }

    /**
     * Builds a request that names DEVICE_ID as a test device and loads it into the shared
     * interstitial. It is called once at creation and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // Null checks keep these lifecycle calls safe if the banner view was not found in the
        // layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
       // Pauses banner ad activity while the screen is in the background, matching the resume call
       // above.
       if (mBottomBanner != null) {
            mBottomBanner.pause();
           }
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer here means no tick or onFinish arrives after destruction.
        // Only the latest instance is referenced, since resume cancels the previous one before
        // replacing it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
       if (mBottomBanner != null) {
           mBottomBanner.destroy();
        }
    }
//--------------------------------------------------------------------------- fin codigo
}
