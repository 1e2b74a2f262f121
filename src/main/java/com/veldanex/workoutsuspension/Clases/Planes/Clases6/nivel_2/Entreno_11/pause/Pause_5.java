/*
 * Runs a 40-second rest countdown before the next exercise. While it runs, the screen shows that
 * exercise's title and looping GIF, a link to its detail screen, and an ad banner at the bottom.
 * The countdown depends on the shared flags isPaused and isCanceled: each button that interrupts
 * the rest sets them, and the running timer cancels itself on its next tick. timeRemaining keeps
 * the last shown time, so the continue button can start a new timer from there. When a timer runs
 * out unpaused, it plays the whistle and speaks the exercise name if the preferences allow, then
 * opens MainActivity5 and closes this activity and those below it with finishAffinity. The left
 * and right arrows go to MainActivity4 or MainActivity5 at once, and back or close asks through a
 * dialog whether to leave for Clase6Nivel2Entreno11.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause;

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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only by the left arrow; the other four describe the upcoming
     * exercise and are passed to the detail screen.
     */
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    //google adds
    private AdView mBottomBanner;
    /**
     * True after any interruption (info, detail, share, pause, close, back, arrows); each timer's
     * onTick cancels itself when it sees this, and onFinish then does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button so that no timer can still fire onFinish and open
     * MainActivity5 after the screen has been left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continue builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Establecemos la orientación portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and marks the rest as paused before the info dialog opens, so the
                // countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is created only for what its constructor does; no reference is
                // kept.
                DialogInfoClases6Nivel2Entreno11 dialogInfo = new DialogInfoClases6Nivel2Entreno11(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        //Mostramos en pantalla el titulo del ejercicio
        TextView tt_title_ejercicio = findViewById(R.id.titulo);
        tt_title_ejercicio.setText(ejercicioName);

        //Definimos el gifImageView
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;

        //cogemos la imagen de la carpeta asets y la mostramos con el gif
        try {
            // If the asset can't be read, the IOException is swallowed and setBytes and
            // startAnimation are skipped, so the screen still opens without the animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints the view with id ejer5 red with SRC_IN.
        final ImageView button = findViewById(R.id.ejer5);
        button.setImageResource(R.drawable.ic_ejercicios);
        button.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //foto clases
        ImageView imageEjercicio = findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //hacemos el layout de info clickable
        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
                // The detail screen opens on top, and the rest is paused so the countdown does not
                // finish behind it.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Google AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Texto Pausa
        TextView t = (TextView) findViewById(R.id.textPausa);
        t.setText(R.string.preparate);

        //Define el objeto SharePreferences para traer la configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Define la variable duracion que sera el tiempo de la cuenta reguresiva.
        String duracion = "40";
        // Parses the fixed string, giving 40 seconds; the timer below is built with 40 * 1000 =
        // 40000 ms.
        duration = Integer.parseInt(duracion);

        // Obtener una referencia de los objetos en los ficheros de diseno.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //TTS
        ttsManager =  new TTSManager();
        // The same TTSManager serves every spoken prompt on this screen: the next exercise,
        // continue, pause and the previous exercise.
        ttsManager.init(this);

        //Define el CountDownTimer y sus metodos.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Checking the flags here is what stops the timer, since the pause and other
                // buttons never call cancel themselves.
                if (!isPaused && !isCanceled) {
                    // Muestra la cuenta regresiva y muestra el tiempo restante.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Sincroniza el progressbar con el tiempo restante.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detiene el contador si está pausado o cancelado
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a pause that lands between the last tick and the finish, which
                // would otherwise still advance to the next exercise.
                if (isPaused || isCanceled) return;
                //Reproducir el silbato.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //texto ejercicio
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                //barra de progreso vacia
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                // Unlike the arrows, which use finish, this also closes the activities below this
                // one in the task before MainActivity5 takes over.
                finishAffinity();
            }
        }.start();

        //boton cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog appears and the rest is paused; closing the dialog without exiting leaves
        // isPaused true, so the user must press continue to resume.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //boton compartir
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first, so the countdown does not run out while the share chooser is in
                // front.
                gifImageView.stopAnimation();
                isPaused = true;

                //Abrir menu compartir
                Intent sendIntent = new Intent();
                // Sends one plain-text message through the system chooser.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        //Icono continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                //texto continuar
                if (sharedPref.getBoolean("voz",true)) {
                    // Speaks the sn_weiter string as the countdown resumes.
                    String textoContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoContinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before the field is replaced, so no timer is left running
                // once the reference is lost.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar el contador desde el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Muestra la cuenta regresiva y muestra el tiempo restante.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Sincroniza el progressbar con el tiempo restante.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detiene el contador si está pausado o cancelado
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same finish as the first timer: nothing happens if it was interrupted,
                        // otherwise whistle, voice and a move to MainActivity5.
                        if (isPaused || isCanceled) return;
                        //Reproducir el silbato.
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        //texto ejercicio
                        if (sharedPref.getBoolean("voz",true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        //barra de progreso vacia
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        Pause_5.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Icono Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer stops on its next onTick, and
                // timeRemaining keeps the time last shown.
                gifImageView.stopAnimation();
                isPaused = true;
                //texto pausa
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the sn_pause string even though the local variable is named
                    // textoContinuar.
                    String textoContinuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoContinuar);
                }

                }
        });
        //Icono izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets both flags so the running timer stops and its onFinish can't open
                // MainActivity5 after the move back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Speaks the previous exercise's name before MainActivity4 opens.
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        //Icono derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to MainActivity5, the same
                // screen the countdown would open, but with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio2 = ejercicioName;
                    ttsManager.initQueue(ejercicio2);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Al volver, reanudar el gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    //Al irnos de la app, detener el gif
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }

    /**
     * Builds, wires and shows the exit-confirmation dialog entirely in its constructor; callers
     * just instantiate it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            // definir parametros de ventana y mostrarla.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Can be dismissed by tapping outside or pressing back, which behaves like the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // button que cerrar la ventana del dialogo.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the rest stays paused.
                    dialog.dismiss();
                }
            });
            // button que cerrar la dialogo y la actividad.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so that a timer that has not yet stopped cannot still
                    // fire onFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class);
                    startActivity(intent);
                }
            });
            // button que cerrar la dialogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses without resuming; the continue icon on the screen restarts the
                    // countdown.
                    dialog.dismiss();
                }
            });
            // mostrar la ventana del dialogo.
            dialog.show();
        }
    }

    //Al pulsar atras, pausar y preguntar si cerrar la rutina
    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves the screen directly; it pauses and asks
        // through the dialog instead.
        Pause_5.DialogCerrarRutina dialog = new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Google Adds
    private void setUpBottomBanner() {
        //Google Adds
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both callbacks are left empty.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The null checks keep these callbacks safe if the banner view was not found.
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
            // Cancels any timer still scheduled so that it can't tick or open MainActivity5 after
            // the activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
