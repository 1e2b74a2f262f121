/*
 * Runs the 55-second rest placed before the exercise that MainActivity8 shows in this class
 * routine. It shows that exercise's title and GIF and counts down on a text timer and a progress
 * bar. At zero it can whistle and speak the name, then MainActivity8 replaces the whole task. The
 * fields isPaused and isCanceled coordinate the click listeners and the timers: once either is
 * set, ticks cancel their timer and onFinish does nothing. Continue works only after a pause and
 * builds a new timer from timeRemaining. The left arrow goes back to MainActivity7, the right
 * arrow skips ahead to MainActivity8, and the exit dialog leaves for Clase5Nivel1Entreno2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest step of the routine; its fields hold the state shared by the listeners,
 * the exit dialog and each timer it creates.
 */
public class Pause_8 extends AppCompatActivity {

    /////////////////////////////////Publicidad////////////////////////////
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set in onCreate, then loaded, resumed, paused and destroyed along with the activity.
     */
    private AdView mBottomBanner;

    /////////////////////////////////////////////////////////
    //////////////////////Gif/////////////////////////////////
    /////////////////////////////////////////////////////////
    private GifImageView gifImageView;

    /////////////////////////////////////////////////////////
    //////////////////////Timer/////////////////////////////////
    /////////////////////////////////////////////////////////
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, written by each running tick.
     */
    private TextView textView;
    /**
     * Set by the info, detail, share, pause, close and back actions and by both arrows; only
     * continue clears it. Ticks and onFinish check it.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer, either the one from onCreate or the latest created by continue;
     * onDestroy cancels whatever it holds.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button, each of which leaves the screen; continue clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Read only for the "pito" and "voz" booleans, both defaulting to true when the key is
     * missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds; also the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from it, and it is 0
     * until that first tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken only by the left arrow; the others describe the exercise that
     * follows this rest.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ////////////////////////////////////////////////
        ///////////////////Info///////////////////////
        ////////////////////////////////////////////////
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog opens with isPaused already set, so the countdown stops on its
                // next tick.
                DialogInfoClases5Nivel1Entreno2 dialogClases = new DialogInfoClases5Nivel1Entreno2(Pause_8.this);
            }
        });

        ////////////////////////////////////////////////
        ///////////////////Nombre del ejercicio///////////////////////
        ////////////////////////////////////////////////
        ejercicio0Name = getResources().getString(R.string.z102);

        // These four describe the exercise after the rest and feed the title, the GIF, the final
        // announcement and DetailActivityClases.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        ////////////////////////////////////////////////
        ///////////////////GIF///////////////////////
        ////////////////////////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into bytes because setBytes takes raw bytes; an IOException from
        // open or read leaves the GIF unset and onCreate carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ////////////////////////////////////////////////
        ///////////////////Marcar ejercicio actual///////////////////////
        ////////////////////////////////////////////////
        ImageView imageView8 = findViewById(R.id.ejer8);
        // Marks ejer8 by tinting it colorRojo; SRC_IN keeps the icon's shape and replaces its
        // colour.
        imageView8.setImageResource(R.drawable.ic_ejercicios);
        imageView8.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ////////////////////////////////////////////////
        ///////////////////Imagen clase///////////////////////
        ////////////////////////////////////////////////

        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_05);

        ////////////////////////////////////////////////
        ///////////////////Todos los Ejercicios///////////////////////
        ////////////////////////////////////////////////

        final String titulo = ejercicioName;
        // Final copies, so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses first, so the rest does not run out behind it.
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ///////////////////////////////////////////////////////////////////
        ////////////////Ocultar imagenes ejercicios no hay///////////////////
        ///////////////////////////////////////////////////////////////////
        ImageView imageView11 = findViewById(R.id.ejer11);
        // Only ejer11 to ejer15 are hidden; the icons before them stay as the layout defines them.
        imageView11.setVisibility(View.GONE);
        ImageView imageView12 = findViewById(R.id.ejer12);
        imageView12.setVisibility(View.GONE);
        ImageView imageView13 = findViewById(R.id.ejer13);
        imageView13.setVisibility(View.GONE);
        ImageView imageView14 = findViewById(R.id.ejer14);
        imageView14.setVisibility(View.GONE);
        ImageView imageView15 = findViewById(R.id.ejer15);
        imageView15.setVisibility(View.GONE);

        ///////////////////////////////////////////////////////////////////
        ////////////////Publicidad///////////////////
        ///////////////////////////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Has to follow the findViewById above, since setUpBottomBanner loads into mBottomBanner.
        setUpBottomBanner();

        ///////////////////////////////////////////////////////////////////
        ////////////////Pausa Timer///////////////////
        ///////////////////////////////////////////////////////////////////
        TextView texPause = findViewById(R.id.textPausa);
        texPause.setText(R.string.preparate);

        ///////////////////////////////////////////////////////////////////
        ////////////////Timer///////////////////
        ///////////////////////////////////////////////////////////////////

        // Obtener los datos guardados de la aplicación
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Inicializar la duración del temporizador solo una vez
        String duracionPausa = "55";

        // Always 55: the string is a constant rather than a saved setting, although sharedPref was
        // loaded just above.
        duration = Integer.parseInt(duracionPausa);

        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation draws the bar flipped while its value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager = new TTSManager();
        // This single TTSManager speaks for both timers and for every button of the activity.
        ttsManager.init(this);

        // Crear y iniciar la cuenta regresiva
        long initialTimeInMillis = duration * 1000;

        // Starts from 55 * 1000 = 55000 ms, with a tick every 100 ms. With 27450 ms left, the text
        // shows 27450 / 1000 = 27 and the bar gets 27450 / (55 * 10) = 49 after integer division.
        // At 55000 ms the bar gets 100.
        countDownTimer = new CountDownTimer(initialTimeInMillis, 100) {
            @Override
            public void onTick(long remainingTime) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del temporizador
                    textView.setText(String.valueOf(remainingTime / 1000));

                    // Actualizar la progressBar
                    int progress = (int) (remainingTime / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only running ticks store the time, so after a pause it keeps the last
                    // displayed moment.
                    timeRemaining = remainingTime;
                } else {
                    // Once a flag is set, this tick cancels the timer and timeRemaining keeps its
                    // earlier value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Ends silently while paused or after the screen was left, so only an
                // uninterrupted countdown advances the routine.
                if (isPaused || isCanceled) return;
                // A missing key counts as true, so the whistle plays until the user turns it off.
                if (sharedPref.getBoolean("pito", true)) {
                    // Reproducir el silbato
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar en voz el siguiente ejercicio
                    String ejercicioEntrenoActual = ejercicioName;
                    // Announces the exercise that follows this rest, which is the one
                    // MainActivity8 shows.
                    ttsManager.initQueue(ejercicioEntrenoActual);
                }

                // Restablecer la progressBar
                progressBar.setProgress(0);
                // finishAffinity closes this activity and every one below it in the task, leaving
                // MainActivity8 as the only screen so back cannot return here.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // Counting starts as soon as onCreate runs; the listeners below only pause, replace or
        // abandon this timer.
        countDownTimer.start();

        ///////////////////////////////////////////////////////////////////
        ////////////////Botones click///////////////////
        ///////////////////////////////////////////////////////////////////

        ////////////////////////////////////////////////
        ////////Cerrar rutina//////////////////
        ////////////////////////////////////////////////
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing along with the exit dialog keeps the countdown from running out while
                // the dialog is up; closing the dialog does not resume it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ////////////////////////////////////////////////
        ////////Compartir//////////////////
        ///////////////////////////////////////////////
        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses, so the chooser cannot hide the end of the rest.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ////////////////////////////////////////////////
        ////////Continuar//////////////////
        ////////////////////////////////////////////////
        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a pause there is nothing to resume, so the tap is ignored and no voice
                // plays.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar en voz que se continúa
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;

                // With 31200 ms left at the pause, the new timer runs 31200 ms. Progress still
                // divides by 550, so the bar resumes at 31200 / 550 = 56 instead of refilling to
                // 100.
                long initialTimeInMillis = timeRemaining;
                // Cancelled outright because isPaused was just cleared: a timer paused less than a
                // tick ago would otherwise resume counting beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is started on every tap. An earlier one still running is cancelled
                // first.
                countDownTimer = new CountDownTimer(initialTimeInMillis, 100) {
                    @Override
                    public void onTick(long remainingTime) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del temporizador
                            textView.setText(String.valueOf(remainingTime / 1000));

                            // Actualizar la progressBar
                            int progress = (int) (remainingTime / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer's finish; after a pause or a departure,
                        // navigation is left to the user.
                        if (isPaused || isCanceled) return;
                        // Anunciar en voz el siguiente ejercicio
                        String ejercicioEntrenoActual = ejercicioName;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioEntrenoActual);
                        }

                        // Restablecer la progressBar
                        progressBar.setProgress(0);
                        // Same ending as the first timer: MainActivity8 replaces the whole task.
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ////////////////////////////////////////////////
        ////////Pausa//////////////////
        ////////////////////////////////////////////////
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused is the pause itself; the voice line below only reports it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Anunciar en voz la pausa
                    String textPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
            }
        });

        ////////////////////////////////////////////////
        ////////Left//////////////////
        ////////////////////////////////////////////////
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and its onFinish cannot also open MainActivity8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is the exercise before this rest, matching the MainActivity7
                    // screen opened below.
                    String ejercicioEntrenoShuffle = ejercicio0Name;
                    ttsManager.initQueue(ejercicioEntrenoShuffle);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the countdown's finishAffinity(), so
                // screens below stay in the task.
                finish();
            }
        });

        ////////////////////////////////////////////////
        ////////Right//////////////////
        ////////////////////////////////////////////////
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reason as the left arrow: the timer must stop before this screen opens
                // MainActivity8 itself.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioEntrenoShuffle = ejercicioName;
                    ttsManager.initQueue(ejercicioEntrenoShuffle);
                }
                // Goes to the screen the countdown would open, without waiting for it.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen is visible again, for example after the detail
        // screen; isPaused is untouched, so the countdown still waits for continue.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF; the countdown is not touched here and runs on unless a flag was set.
        gifImageView.stopAnimation();
    }

    ////////////////////////////////////////////////
    ////////Cerrar////////////////////////
    ////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // No call to super, so back opens the exit dialog and pauses instead of closing the
        // activity.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shows the exit dialog from its constructor, so callers only write new. Its close and
     * continue buttons just dismiss it, and because it is cancelable, back dismisses it too. In
     * each case isPaused stays set.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background, so only the dialog layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCancel = dialog.findViewById(R.id.buttonCerrar);
            Button buttonOk = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // ACCION BOTON CERRAR
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown on its next tick, so it cannot also open
                    // MainActivity8 after the user quits.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() only schedules the close; the code after it still runs and opens
                    // Clase5Nivel1Entreno2.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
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


    //////////////////////////////////////
    /////////Publicidad/////////////////
    //////////////////////////////////////
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Attached after loadAd was called; both overrides are empty, so ad events trigger nothing
        // here.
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
        // Forwards resume to the banner; onPause and onDestroy forward pause and destroy the same
        // way.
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
        // Cancels whatever countDownTimer holds now, the first timer or the latest from continue;
        // each earlier one was cancelled when it was replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
