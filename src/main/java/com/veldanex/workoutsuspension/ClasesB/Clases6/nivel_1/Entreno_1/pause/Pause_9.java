package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref; //Ponemos sonido
    private int duration; //Ponemos tiempo

    String ejercicioName;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;
    String ejercicioDesc;
    
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //If the screen rotates it will go to vertical and it won't rotate again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo;
        buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Nos quedamos donde estábamos
                gifImageView.stopAnimation();
                isPaused = true;
                //Nos abre la ventana
                new DialogInfoClases6Nivel1Entreno1(Pause_9.this);
            }
        });

        //Aqui añadimos nombre, descripcion y ejercicio
        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        //Título
        TextView tituloTextView = (TextView)findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Load the gif from assets directory and show it on GifImageView
        InputStream inputStream;
        // If the asset cannot be read, the exception is ignored and the gif view stays empty while
        // the countdown still runs.
        try {
            //Load the gif from assets directory and show it on GifImageView
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Highlights the ninth icon in the exercise strip to mark the current position in the
        // routine.
        ImageView iconoEjercicios = (ImageView)findViewById(R.id.ejer9); //Modificar número
        iconoEjercicios.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView pauseImage = (ImageView)findViewById(R.id.image);
        pauseImage.setImageResource(R.drawable.clases_b_06); //Cambiar

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Aqui hacemos que se inicie una nueva ventana si pulsamos en les informaciones
        LinearLayout layoutInfo;
        layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Nos quedamos donde estábamos
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen so the countdown does not expire and
                // move on while the user is reading.
                isPaused = true;
                //Cambiamos de actividad a DetailActivity
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                //Pasamos información a la siguiente actividad con el nombre de la variable seguido de donde viene para saber luego de donde cogerla
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                //Nos abre la ventana
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Cambiamos el idioma, tanto de "Preparate" como de Entrenamiento
        TextView texto;
        texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is kept as a string of whole seconds; changing it also rescales the
        // progress formula, since both read duration.
        String segundosPausa = "45"; //(Cambiar el XX por los segundos que quieras)
        duration = Integer.parseInt(segundosPausa);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as the countdown runs.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        if (ttsManager == null) {
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }

        //Aqui hacemos un temporizador con los segundos de arriba y luego hace lo del segundo final
        countDownTimer = new CountDownTimer(
                /*T. Final*/ duration * 1000, //*Si quieres más cambia*
                /*Milisegundos*/  100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and cancel flags are read here and at the start of onFinish, so a click
                // stops this timer at its next tick, at most 100 ms later. The last value written
                // to timeRemaining is where the continue button resumes from.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress runs from 100 down to 0 whatever the pause length: with 45 s, 45000
                    // ms / (45 * 10) = 100 at the start and 22500 / 450 = 50 halfway.
                    int progressbar = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressbar);
                    // Kept in milliseconds because it is passed straight back as the length of the
                    // resumed timer.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once cancelled, this timer never reaches onFinish, so a paused or abandoned
                    // pause screen does not jump to the next exercise by itself.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                //sonar
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //voz
                 if (sharedPref.getBoolean("voz", true)) {
                     String speech = ejercicioName;
                     ttsManager.initQueue(speech);
                 }
                //Cerrar el contador
                progressBar.setProgress(0);
                //ir al MAINACTIVITY siguiente
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                // Zero animations make the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's stack, so pressing back in the next exercise
                // does not come back to this pause screen.
                finishAffinity();
            }
        }.start();

        //Boton cerrar
        ImageView buttonCerrar;
        buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_9.this);
                //Paramos pause y no seguimos
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView buttonShare;
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pause
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so the countdown does not run out in the
                // background.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView botonImagen;
        //We get the ImageView, set an OnClickListener
        //Para continuar donde estabamos
        botonImagen = findViewById(R.id.continuar);
        botonImagen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;

                //voz
                 if (sharedPref.getBoolean("voz", true)) {
                 String speech = getResources().getString(R.string.sn_weiter);
                 ttsManager.initQueue(speech);
                 }

                //Continuar:
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //Aqui hacemos un temporizador con los segundos de arriba y luego hace lo del segundo final
                countDownTimer = new CountDownTimer(
                        /*T. Final*/ timeRemaining, //*Si quieres más cambia*
                        /*Milisegundos*/  100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the same
                            // level it stopped at rather than starting again from full.
                            int progressbar = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressbar);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        //Cerrar el contador
                        progressBar.setProgress(0);
                        //ir al MAINACTIVITY siguiente
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton para pausar los ejercicios
        ImageView buttonPausa;
        buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //em modo pause
                gifImageView.stopAnimation();
                // Only pauses; the timer stops at its next tick and timeRemaining keeps the point
                // to resume from.
                isPaused = true;

                //partir
                 if (sharedPref.getBoolean("voz", true)) {
                     String speech = getResources().getString(R.string.sn_pause);
                     ttsManager.initQueue(speech);
                 }
            }
        });

        //Boton izquierdo para pasar a anterior ejercicio desde el principio
        ImageView buttonLeft;
        buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Cerramos la vista actual
                //em modo pause
                isPaused = true;
                // Set before leaving so the running timer cancels itself instead of later opening
                // MainActivity9 on top of MainActivity8.
                isCanceled = true;

                //Partir
                 if (sharedPref.getBoolean("voz", true)) {
                     // Announces the previous exercise, since that is where the left button goes.
                     String speech = ejercicio0Name;
                     ttsManager.initQueue(speech);
                 }

                //Cerrar el contador
                //ir al MAINACTIVITY anterior
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton derecho para pasar a siguiente ejercicio desde el principio
        ImageView buttonRight;
        buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Cerramos la vista actual
                //em modo pause
                isPaused = true;
                // Same as the left button: the timer must stop so its own onFinish does not start
                // MainActivity9 a second time.
                isCanceled = true;

                //Continuar
                 if (sharedPref.getBoolean("voz", true)) {
                     String speech = ejercicioName;
                     ttsManager.initQueue(speech);
                 }

                //Cerrar el contador
                //ir al MAINACTIVITY siguiente
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The gif animation follows the activity's visibility: it restarts when the screen is shown
     * again and stops when it is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it asks for confirmation through the close-routine dialog and
     * pauses the countdown while the dialog is shown.
     */
    public void onBackPressed() {
        //Queremos que si vuelvo atrás en esta ventana ale mande a la de cerrar rutina
        new DialogCerrarRutina(Pause_9.this);
        //Paramos pause y no seguimos
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * The banner is paused, resumed and destroyed together with the activity; the null checks
     * cover the case where the view was never found.
     */
    @Override
    public void onResume() {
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the dialog from its constructor, so creating an instance is all a caller
     * does. Both the close icon and the continue button only dismiss it, leaving the countdown
     * paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, just like the continue
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button aceptar = dialog.findViewById(R.id.buttonSalir);
            Button cancelar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Finalizar actividad actual y volver a la rutina
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the routine overview rather than to whatever activity came before
                    // this one.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class);
                    startActivity(intent);
                }
            });

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
