/*
 * Runs a 40-second rest countdown between two exercise screens, showing the upcoming exercise's
 * name, an animated GIF from assets and a timer with a progress bar, then opens MainActivity11. A
 * CountDownTimer ticks every 100 ms and shares the isPaused, isCanceled and timeRemaining fields
 * with the button handlers: pausing and leaving only set flags, and continuing builds a fresh
 * timer from timeRemaining. The left and right buttons jump to MainActivity10 or MainActivity11 at
 * once, while the close button and Back open a dialog that can leave for Clase6Nivel2Entreno19.
 * Voice prompts and a whistle depend on the "voz" and "pito" preferences, and a bottom banner ad
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Set by the pause, info, detail, share and close buttons and by Back; only the continue
     * button clears it, and that button is also the only path that starts a new countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the left or right buttons or the exit dialog; it stops
     * the running timer and makes onFinish return without navigating, and the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Holds millisUntilFinished from the last tick that ran unpaused, so a resumed countdown
     * restarts from that value; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Metodo para abrir el cuadro dialog informacion sobre la rutina
        ImageView imageButtonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown, and only the continue button resumes it.
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno19 dialog = new DialogInfoClases6Nivel2Entreno19(Pause_11.this);
            }
        });

        // ejercicio0Name is spoken by the left button; ejercicioName is the title and is spoken by
        // the right button and when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z65);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);

        // The GIF file name is opened from the app's assets below and is also passed to the detail
        // screen.
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        // Asigna el nombre del ejercicio al TextView
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        //Ponemos el gif que corresponde a este ejercicio
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory because GifImageView takes a byte array; an
        // IOException is swallowed, leaving the view empty while the rest of the screen still
        // works.
        InputStream gifInputStream = null;
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicioIndicador = findViewById(R.id.ejer11);
        ejercicioIndicador.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        ejercicioIndicador.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView roundedImageView = findViewById(R.id.image);
        roundedImageView.setImageResource(R.drawable.clases_06);

        //ENVIAMOS DIFERENTES INFORMACIONES DEL EJERCICIO para abrir la activity detalles desde el enlace al setOnClickListener
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout linearLayoutEjercicio = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown so the rest does not run out while it is
        // shown.
        linearLayoutEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);

                intent.putExtra("video", v);

                startActivity(intent);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner); //ANUNCIO
        setUpBottomBanner(); //ANUNCIO


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Duración fija de la pausa en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; it is also the divisor base for the progress value in both
        // timers.
        duration = Integer.parseInt(String.valueOf("40"));

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rota la barra de progreso en sentido horario en 180 grados

        textView = findViewById(R.id.timer);

        // The TTS manager is set up before the timer starts so onFinish and the buttons can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int and widened to long afterwards; 40 seconds gives
        // 40000 ms.
        long milis = duration * 1000;
        countDownTimer = new CountDownTimer(milis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Every pause, skip or exit only sets these flags. The timer checks them here and
                // cancels itself on its next tick, which comes at most 100 ms later.
                if (isPaused == false && isCanceled == false) {//cuando está continuar

                    // Actualiza el texto del TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualiza la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Actualiza cada 100ms
                    // Dividing by duration * 10 maps the remaining time to 0..100: with 40 s,
                    // 40000 / 400 = 100 at the start and 20000 / 400 = 50 halfway. The text above
                    // truncates, so 39999 ms shows 39.
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Returns without sound or navigation if the screen was paused or left, so a
                // finish that comes after a flag change does nothing.
                if (isPaused || isCanceled) return;

                // Both preferences default to true, so the whistle and voice are on unless the
                // user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String txt; // texto a leer
                    txt = ejercicioName;

                    /////voz al leer en pantalla el nombre del ejercicio < start
                    ttsManager.initQueue(txt);
                }
                progressBar.setProgress(0);

                // Create an intent to start the next activity
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                // Reached only by a countdown that ran out uninterrupted; finishAffinity then
                // closes this activity and those below it with the same affinity, so Back cannot
                // return to the rest screen.
                startActivity(intent);
                overridePendingTransition(0, 0); // disable transition animation (0 duration)
                finishAffinity(); // close all activities in the app

            }
        }.start();

        // Close asks for confirmation and pauses the countdown while the dialog is up; dismissing
        // the dialog does not resume it.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /**AÑADIMOS EL SHARE**/
        ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown before the chooser opens.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear el intent y agregar los datos necesarios
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                // Crear una intención para mostrar todas las opciones de compartir de Android
                Intent shareIntent = Intent.createChooser(intent, "Share with");
                // Iniciar la intención
                startActivity(shareIntent);
            }
        });


        /**BOTONES INFERIORES**/
        ImageView button_continuar = findViewById(R.id.continuar);
        button_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so a second timer is never started alongside
                // the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Añade la cadena a la cola
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Reanuda la cuenta atrás con el tiempo que quedaba
                long remainingMillis = timeRemaining;
                // The old timer has normally cancelled itself on a paused tick already; cancelling
                // again ensures that only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's logic with remainingMillis as its length; progress
                // still divides by the full duration, so the bar continues where it stopped, e.g.
                // 20000 ms left gives 50.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused == false && isCanceled == false) {//cuando está continuar

                            // Actualiza el texto del TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Actualiza cada 100ms
                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt; // texto a leer
                            txt = ejercicioName;


                            /////voz al leer en pantalla el nombre del ejercicio < start
                            ttsManager.initQueue(txt);
                        }

                        progressBar.setProgress(0);

                        // Create an intent to start the next activity
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // disable transition animation (0 duration)
                        finishAffinity(); // close all activities in the app

                    }


                }.start();

            }


        });


        // Pause only sets the flag; the running timer cancels itself on its next tick, and
        // timeRemaining keeps the value from the last active tick.
        ImageView button_pause = findViewById(R.id.pausa);
        button_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    /////voz < start
                    String text = getResources().getString(R.string.sn_pause);
                    // Añade la cadena a la cola
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView button_left = findViewById(R.id.left);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Setting both flags makes the current timer cancel and keeps its onFinish from
                // opening the next screen after this one is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String txt; // texto a leer
                    // Speaks ejercicio0Name rather than the upcoming exercise's name.
                    txt = ejercicio0Name;

                    /////voz al leer en pantalla el nombre del ejercicio < start
                    ttsManager.initQueue(txt);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable transition animation (0 duration)
                // Uses finish rather than finishAffinity, so activities lower in the stack stay
                // open.
                finish();

            }

        });

        ImageView button_right = findViewById(R.id.right);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String txt; // texto a leer
                    txt = ejercicioName;

                    /////voz al leer en pantalla el nombre del ejercicio < start
                    ttsManager.initQueue(txt);
                }

                // Skips the rest of the countdown and opens the same screen the countdown would.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable transition animation (0 duration)
                finish();

            }

        });

    }

    //GIF
    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts whenever the activity becomes visible, but the countdown does not, so a
        // paused rest stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of calling super, so it never closes the screen
        // directly.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner; //ANUNCIO


    /**
     * Builds and shows the exit dialog entirely in its constructor, so creating an instance is
     * enough. Only Salir leaves; the close icon, Continuar and the back key just dismiss it, and
     * the countdown stays paused.
     */
    private class DialogCerrarRutina {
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
                    // Sets isCanceled before leaving so the countdown's finish handler cannot open
                    // the next exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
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


    /***************************************************BANNER********************************************************/
    private void setUpBottomBanner() {
        // Requests the banner as soon as the screen is created; both listener callbacks are empty,
        // so loading or closing the ad changes nothing on screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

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
        // The banner is paused and resumed with the activity; the null checks cover lifecycle
        // calls made before it is assigned.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running countdown from ticking into views of a destroyed
        // activity or opening the next screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
