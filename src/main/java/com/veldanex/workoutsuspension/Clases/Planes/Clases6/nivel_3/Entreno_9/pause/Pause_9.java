/*
 * An Android screen for the rest interval before one exercise of a training circuit. It shows the
 * exercise's title and GIF and counts down 50 seconds, updating a number and a progress bar every
 * 100 ms. When the countdown ends, it can whistle and speak the exercise name, depending on
 * preferences, and then opens MainActivity9 in place of every activity in the task. The buttons
 * and dialogs share the isPaused and isCanceled flags with the timer callbacks. A tick that sees
 * either flag cancels its timer, and the continue button builds a new timer from the saved
 * timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Indicator icons for circuit positions; only 11 to 15 are looked up here, to hide them, while
     * position 9 is highlighted through a local view in onCreate.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Spoken when the back button leaves for MainActivity8, while ejercicioName is the title, the
     * detail-screen title and the phrase spoken on finish or next.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    /**
     * Length of the pause in seconds; it sets the first timer's length and is also the progress
     * divisor for every timer, including resumed ones.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick and onFinish; setting either one makes the running timer cancel itself
     * on its next tick and keeps onFinish from navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds, the starting length for the timer built by the continue
     * button.
     */
    private long timeRemaining = 0; // add a member variable to save the remaining time

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Modo vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before opening the dialog stops the countdown; it stays stopped after
                // the dialog closes until continue is pressed.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(Pause_9.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z37); // Nombre del ejercicio
        ejercicioName = getResources().getString(R.string.z32); // Nombre del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z32); // Descripción del ejercicio
        ejercicioGif = "z32.gif"; // Nombre del gif
        ejercicioVideo = "PCZJbQdYpsI"; // Nombre del video


        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF ANIMACION DE ABAJO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets into a byte array; if reading fails, the exception
        // is caught and the screen continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Resalta el indicador del ejercicio 9 del circuito
        ImageView ejer9name = findViewById(R.id.ejer9);
        ejer9name.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red colour, marking the
        // current position.
        ejer9name.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN); // Cambiar el color de la imagen

        //CARGA LA IMAGEN DEL EJERCICIO INFERIOR
        ImageView imagen2 = findViewById(R.id.image);
        imagen2.setImageResource(R.drawable.clases_06);

        //Datos para la pantalla de detalle del ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets the exercise data as string extras under the keys titulo,
                // desc, gif and video; opening it also pauses the countdown.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //CARGA EL BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textTitulo = (TextView) findViewById(R.id.textPausa);
        textTitulo.setText(R.string.preparate); // cambiar texto para pausas

        // Preferencias de sonido y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so the pause is always 50 seconds.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180); //rotacion de pause

        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 × 1000 gives 50000 ms, ticking every 100 ms.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) { // cuenta atras con milisegundos
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // muestra segundos restantes

                    // The divisor is duration × 10 = 500, so 50000 ms left gives 100, 25000 gives
                    // 50 and 400 gives 0, a 0–100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // progreso 0-100
                    progressBar.setProgress(progress); // fluido
                    timeRemaining = millisUntilFinished; // save the remaining time
                } else {
                    // Once a flag is set, this timer stops for good; resuming always makes a new
                    // timer.
                    cancel();
                }
            }

            public void onFinish() {
                // Prevents the whistle, the voice and a second navigation when the user has paused
                // or already left through back, next or exit.
                if (isPaused || isCanceled) return;

                // Both the whistle and the voice default to on when the preference has never been
                // saved.
                if (sharedPref.getBoolean("pito", Boolean.TRUE)) {
                    SoundPool.playWhistle(getApplicationContext());
                }//play whistle

                if (sharedPref.getBoolean("voz", Boolean.TRUE)) {
                    String sayText3 = ejercicioName;
                    ttsManager.initQueue(sayText3);//say sentense
                }//say sentense

                progressBar.setProgress(0); // reset progress bar
                Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike back and next, which only finish this activity, the natural end clears
                // the whole task so MainActivity9 is the only screen left.
                finishAffinity();
            }

        }.start();

        //CARGA EL BOTON DE CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cuadro de dialogo
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //CARGA EL BOTON DE COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //CARGA EL BOTON DE CONTINUAR SI SE PAUSA LOS EJERCICIOS
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resuming clears both flags before the new timer starts, so its first tick is not
                // treated as a paused state.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", Boolean.TRUE)) {
                    String sayText2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sayText2);//say sentense
                }//say sentense
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // inicializar un nuevo temporizador para contar el tiempo restante desde la pausa
                long remainingTime = timeRemaining; // set the remaining time to the saved value
                if (countDownTimer != null) {
                    // The old timer may still be scheduled if no tick has seen the pause yet;
                    // cancelling it keeps two timers from updating the view and navigating.
                    countDownTimer.cancel();
                }
                // The new timer runs only the saved remaining time, but progress still divides by
                // the full duration, so the bar resumes where it stopped. For example, 20000 ms
                // left gives 20000 / 500 = 40.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save the remaining time
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sayText3 = ejercicioName;
                            ttsManager.initQueue(sayText3);//say sentense
                        }

                        progressBar.setProgress(0); // reset progress bar
                        Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });


        //BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer keeps its schedule until its next tick, at
                // most 100 ms later, sees the flag and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", Boolean.TRUE)) {
                    String sayText2 = getResources().getString(R.string.sn_pause);//pause

                    ttsManager.initQueue(sayText2);//say sentense
                }
            }
        });


        //BOTON EJERCICIO ANTERIOR
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set too, so the running timer's next tick cancels it and onFinish
                // cannot open another screen after this one closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", Boolean.TRUE)) {
                    String sayText4 = ejercicio0Name; // Nombre del ejercicio
                    ttsManager.initQueue(sayText4);//say sentense
                }// voice

                //SALTAR A LA ACTIVIDAD ANTERIOR DEL ENTRENAMIENTO
                Intent myIntent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON EJERCICIO POSTERIOR
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", Boolean.TRUE)) {
                    String sayText4 = ejercicioName; // Nombre del ejercicio
                    ttsManager.initQueue(sayText4);//say sentense
                }// voice

                // Skips the rest of the pause and goes to the same screen the countdown would
                // reach, but without the whistle and by finishing only this activity.
                Intent myIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; this does not change
        // isPaused or the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() { // el boton atras del movil muestra el cuadro de dialogo de cierre
        // Cuadro de dialogo
        new DialogCerrarRutina(Pause_9.this);

        gifImageView.stopAnimation();
        // Same pause as the close button: the countdown stays stopped even if the dialog is
        // dismissed, until continue is pressed.
        isPaused = true;
    }

    //METODOS BANNER
    //configura el banner inferior
    private void setUpBottomBanner()
    {
        //Insertar codigo de prueba de Admob para asegurar el buen afuncionamiento de la aplicacion.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request includes the DEVICE_ID test device. The listener's callbacks are empty, so
        // loading only fills the banner.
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

    //cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Built and shown in the constructor, so creating an instance is all that is needed to
         * show the dialog; callers create one and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissing through the close icon or the continue button leaves isPaused
                    // set, so the countdown does not resume by itself.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the countdown canceled before finishing stops its remaining ticks
                    // and keeps onFinish from opening MainActivity9 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Started with the application context, so this launch does not come from this
                    // activity, which finish has already closed.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class)); //vuelve al menu del entrenamiento actual
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Resumes a loaded AdView.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guarded against null because the banner view could be missing if onCreate stopped before
        // finding it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses a loaded AdView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys a loaded AdView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from updating views or starting activities after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
