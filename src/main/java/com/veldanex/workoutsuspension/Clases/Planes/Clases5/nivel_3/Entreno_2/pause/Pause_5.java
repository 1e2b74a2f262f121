/*
 * Runs a 40-second get-ready countdown before an exercise. It shows the exercise's animated GIF
 * from assets, and updates a seconds label and a reversed progress bar every 100 ms. When the
 * countdown ends it whistles and speaks the exercise name, depending on preferences, then opens
 * MainActivity5 and finishes the task's activities. All controls share the isPaused and isCanceled
 * flags: setting either makes the running timer cancel itself on its next tick, and timeRemaining
 * keeps the last value so the continue button can start a fresh timer from there. The previous and
 * next buttons leave at once for MainActivity4 or MainActivity5, and a close dialog can return to
 * Clase5Nivel3Entreno2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen that shows the upcoming exercise and counts down to it, driven by a single CountDownTimer
 * field that the continue button replaces.
 */
public class Pause_5 extends AppCompatActivity {

    //Voz---------------------------------
    private TTSManager ttsManager = null;
    /**
     * True while the user has stopped the countdown through pause, info, share, close or back;
     * onTick then cancels the timer, and onFinish skips navigation.
     */
    private boolean isPaused = false;
    /**
     * Holds the timer currently counting, so continue can cancel it before replacing it and
     * onDestroy can cancel whatever is left.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through previous, next or the dialog's exit, so no timer
     * callback updates views or navigates afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value, so
     * up to 100 ms of a paused tick is lost.
     */
    private long timeRemaining =0L;

    // Instanciar el GifImageView
    private GifImageView gifImageView;

    /**
     * Total countdown length in seconds; it also sets the progress divisor (duration * 10), which
     * maps the remaining milliseconds onto 0 to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Default shared preferences; the keys "pito" (whistle) and "voz" (speech) are read at each
     * use and default to true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Name spoken when the previous button returns to MainActivity4.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Banner
    private AdView mBottomBanner;
    /**
     * Device id registered as a test device in every banner ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Pantalla Vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Boton de información
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog object shows it; the countdown stops within one 100 ms tick
                // because isPaused is now set.
                DialogInfoClases5Nivel3Entreno2 dialogInfo = new DialogInfoClases5Nivel3Entreno2(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // Passed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without an animation.
        try {
            // Obtener el InputStream del archivo GIF desde los activos
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Reads the whole GIF into memory, because GifImageView takes its input as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // Asignar los bytes del GIF al GifImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //Poner imagen de musculo sin fondo y cambiar color
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Cambiar imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //Boton de más información
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen, so the countdown does not run out and
                // navigate away while the user reads it.
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Ocultar imagenes coachs
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        //Inicializar el anuncio del banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Editar When finisch
        TextView textPausa = findViewById(R.id.textPausa);
        // Labels this screen as the preparation phase rather than an exercise.
        textPausa.setText(R.string.preparate);

        //Preferencias para voz y pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);

        //Tiempo de entrenamiento
        duration = Integer.parseInt("40");

        //ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        //TextView
        textView = findViewById(R.id.timer);

        // Inicializar la clase TTSManager
        ttsManager = new TTSManager();
        // Initialized here, before any listener or timer callback can queue speech through it.
        ttsManager.init(this);

        //Contador
        long timerDuration = duration * 1000L;
        // Ticks every 100 ms. For example, at 40000 ms the label shows 40 and progress is 40000 /
        // 400 = 100; at 19950 ms the label shows 19 because of integer division, and progress is
        // 49.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {

                // The timer cannot be suspended, so a pause is carried out by cancelling it here;
                // timeRemaining is not updated on that tick.
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular el progreso como un valor entre 0 y 100
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Actualizar el progreso del ProgressBar
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Detener el temporizador si se pausa el display
                    cancel();
                }

            }

            public void onFinish() {
                // onFinish can still arrive after a pause or exit was requested, so it leaves the
                // screen alone in that case.
                if (isPaused || isCanceled) return;

                //Pitido fuerte
                if (sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                //Voz Siguiente
                if (sharedPref.getBoolean("voz", true)){
                    String nextExercise = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(nextExercise);
                }
                //Reiniciar ProgressBar
                progressBar.setProgress(0);

                //Intent para ir al siguiente ejercicio

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity rather than finish clears this activity and the ones below it in
                // the task, so back from MainActivity5 does not return into this workout.
                finishAffinity();
            }
        }.start();

        //Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the close dialog and pauses; closing the dialog without exiting leaves the
                // countdown paused until continue is pressed.
                DialogCerrarRutina dialogOK = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused so the countdown does not end while the chooser is open.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Button Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue only works after a pause; when isPaused is false, a timer is already
                // counting.
                if (!isPaused) return;
                //Voz Continuar

                if (sharedPref.getBoolean("voz", true)){
                    // Spoken cue confirming that the countdown resumes.
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }

                gifImageView.startAnimation();
                // Reanudar el temporizador
                isPaused = false;
                // Flags are cleared before the new timer starts, so its first tick is not treated
                // as paused.
                isCanceled = false;

                //Contador
                long timerDuration1 = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer in case it has not yet seen the pause flag on a
                    // tick.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timerDuration1, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcular el progreso como un valor entre 0 y 100
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Actualizar el progreso del ProgressBar
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            // Detener el temporizador si se pausa el display
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // Same exit guard and finish sequence as the first timer, so a resumed
                        // countdown ends the same way.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Voz Siguiente
                        if (sharedPref.getBoolean("voz", true)){
                            String nextExercise = ejercicioName;
                            ttsManager.initQueue(nextExercise);
                        }

                        //Reiniciar ProgressBar
                        progressBar.setProgress(0);

                        //Intent para ir al siguiente ejercicio
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Button Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops within one tick, and the spoken cue confirms the pause.
                isPaused = true;
                //Voz Pausa

                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        //Button Atras
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Sets both flags before leaving, so a late tick or finish callback from this
                // screen neither updates views nor starts MainActivity5.
                isCanceled = true;

                //Voz Anterior

                if (sharedPref.getBoolean("voz", true)){
                    String ejerName = ejercicio0Name;
                    ttsManager.initQueue(ejerName);
                }

                //Intent para ir al ejercicio anterior
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so earlier activities in the
                // task stay on the back stack.
                finish();

            }
        });

        //Button Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown; the flags stop the old timer from opening
                // MainActivity5 a second time.
                isCanceled = true;

                //Voz Siguiente
                if (sharedPref.getBoolean("voz", true)){
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }


                //Intent para ir al siguiente ejercicio
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the activity becomes visible again, including after the
        // detail or share screens return.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: it shows the close dialog and pauses the countdown.
        DialogCerrarRutina dialogOK = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //Barra Cerrar rutina
    private class DialogCerrarRutina{

        /**
         * Builds and shows the dialog in the constructor, so callers only construct the object.
         * Its cancelable setting lets touches outside or back dismiss it, and as with the close
         * and continue buttons, the pause stays in effect.
         */
        private DialogCerrarRutina(Context context) {
            //Opciones q se muestran
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Marks the screen as cancelled before finishing, so a timer callback that is
                    // still pending cannot start MainActivity5.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Returns to Clase5Nivel3Entreno2 after this activity is finished.
                    Intent i = new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class);
                    startActivity(i);

                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}});


            dialog.show();
        }
    }


    /**
     * Bottom Banner myAdView
     */
    private void setUpBottomBanner() {
        // Requests an ad for the bottom banner, with DEVICE_ID registered as a test device; the
        // listener callbacks take no action.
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
        // The AdView is set in onCreate; the null check covers lifecycle calls made before it is
        // assigned.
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
        // Cancelled so that no tick or finish callback touches views or starts activities after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }

}
