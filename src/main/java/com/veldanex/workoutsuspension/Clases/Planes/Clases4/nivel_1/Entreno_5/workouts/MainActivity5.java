package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One 40-second exercise screen of the routine. It shows the exercise GIF and counts down with a
 * text and a progress bar. When the time runs out it moves to Pause_6. The left arrow leads to
 * Pause_5 and the right arrow to Pause_6.
 */
public class    MainActivity5 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this id
     * are marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    private int duration; // en segundos
    /**
     * Every action that covers or leaves the screen sets isPaused. Only the continue button clears
     * it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen, by the arrows or the exit button. Continue clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written only by ticks that ran unpaused. It starts at 0, so continue
     * pressed before the first such tick starts a timer of length 0.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids the default recreate on rotation. A recreate would run onCreate
        // again and start a new 40-second timer from the beginning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //--------------------- Button información---------------
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the workout. The user must press continue to resume the
        // countdown.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(MainActivity5.this);
            }
        });
        //------------------AQUI TODOS LOS DATOS DE LOS EJERCICIOS-------------------------------------

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // ejercicioGif is a file name inside assets and is read below. ejercicioVideo is only
        // passed on to DetailActivityClases. ejercicioNext is never shown and is used only in the
        // announcements on the right arrow and at the end of the countdown.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        //----------------------- Imagen Clases---------------------
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);
        //---------------------Titulo Clases-----------------------
        TextView tituloClases = findViewById(R.id.titulo);
        tituloClases.setText(ejercicioName);

        //----------------------- Gif----------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be read, the GIF view simply stays empty and the workout still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //------------------------Parte Descripcion Ejercicios----------------------
        //datos a enviar
        final String titulo = this.ejercicioName;
        // The detail listener below captures these final copies, taken after the fields were
        // filled.
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        //---------------------------------------------------------------------------
        //Imagenes en layout
        ImageView imageView2 = (ImageView) findViewById(R.id.ejer5);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the exercise detail screen pauses this timer. The extra keys must match what
        // DetailActivityClases reads.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //abre el detalle del ejercicio
                Intent myIntent = new Intent(MainActivity5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity5.this.startActivity(myIntent);
            }

        });

        // Instanciamos el sharedPref como un SharePreferences con un getDefaultSharePreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Extraemos la duración de tiempo y lo convertimos a un numero entero
        String durationStr = "40";
        // The duration is fixed at 40 seconds. It feeds both the initial timer length and the
        // progress percentage divisor, so it must not be zero.
        duration = Integer.parseInt(durationStr);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner calls loadAd on mBottomBanner without a null check, so the layout must
        // contain av_bottom_banner.
        setUpBottomBanner();

        //**********************************************************************************************
        //--------------------------------------- Java ----------------------------------
        //**********************************************************************************************
        ImageView continuar = findViewById(R.id.continuar);
        // Continue clears both flags before starting a fresh timer. Otherwise that timer would
        // cancel itself on its first tick.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue is ignored while the timer runs, so repeated presses cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingStart = timeRemaining;
                
                // The old timer must be cancelled here because the flags were just cleared. A
                // timer that has not ticked since the pause would otherwise keep counting next to
                // the new one, and both could reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer starts from the last remaining time saved by a tick, not from
                // the full duration. That value can be up to 100 ms stale, because ticks come
                // every 100 ms.
                countDownTimer = new CountDownTimer(timeRemainingStart,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing and cancelling only set flags. The timer stops itself on its
                        // next tick, so a pause takes effect within about 100 ms. Once cancelled,
                        // onFinish never fires and no jump to the next screen happens.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizamos el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //calculamos el progreso de manera y lo actualizamos
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            // The divisor duration * 10 maps the full time onto 0..100. With 40 s
                            // it is 400, so 30000 ms left gives 75 and 40000 ms gives 100. The
                            // text shows whole seconds rounded down, so 39999 ms shows 39.
                            progressBar.setProgress(progress);
                             // This saves the position so the continue button can resume from it
                             // after a pause.
                             timeRemaining = millisUntilFinished;
                            // Actualiza el tiempo restante
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out after a pause or an exit does nothing, so only an
                        // unpaused run opens the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //----------------- Sonido on Spech ----------------------
                // Comprobamos si el sonido del ejercicio está activado en las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    // The "voz" preference counts as on when it has never been stored. ttsManager
                    // is created at the end of onCreate, before any click can arrive.
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        // Pause only stops the animation and sets the flag. The remaining time stays in
        // timeRemaining for continue to use.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //----------------- Sonido on Spech ----------------------
                // Comprobamos si el sonido del ejercicio está activado en las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
                isPaused = true;

            }
        });
        ImageView left = findViewById(R.id.left);
        // The left arrow goes back to Pause_5 and announces the current exercise name. It sets
        // both flags first so this screen's timer cannot fire onFinish after leaving.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    // The prompt and the name are joined with no separator, so any space between
                    // them has to be part of the pausa string.
                    ttsManager.initQueue(mText+nombreEjercicio);
                }
                Intent pauseIntent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(pauseIntent);
                // Passing 0 for both animations swaps screens without a transition. finish() then
                // removes this screen, so back from Pause_5 does not return to a stopped timer.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // The right arrow skips ahead to Pause_6 and announces the next exercise, matching what
        // happens when the countdown ends.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioNext;
                    ttsManager.initQueue(mText+nombreEjercicio);
                }
                Intent pauseIntent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close button pauses the workout and shows the confirmation dialog, the same as the
        // back key.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Constructing the dialog helper is enough to show it, so the reference is not
                // used.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }

        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout because the chooser covers this screen.
                isPaused = true;
                // Intent intent=copia la URI de la tienda + el id de la aplicación/
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.suspensiontraining");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated so that, as the value falls from 100 to 0, it visually drains from
        // the opposite side.
        progressBar.setRotation(180);
        //-----------------------------------✨ACTIVIDAD✨ ------------------------------------
        textView = (TextView) findViewById(R.id.timer);
        // Inicializamos el TextToSpeech
        ttsManager = new TTSManager();
        // The listeners above are registered before this line, but none of them can run until
        // onCreate has returned, so ttsManager is never null when they use it.
        ttsManager.init(this);
        // 40 seconds becomes 40000 ms. The int multiply is safe for any realistic duration.
        long durationInMillis = duration * 1000; // Convert seconds to milliseconds
        // Create the countdown timer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // This is the same flag check as the resumed timer. Any pause, info, share, close
                // or navigation action ends this first timer, and only a new one started by the
                // continue button keeps counting.
                if (isPaused || isCanceled) {
                    // Si se ha pausado o cancelado el ejercicio, se cancela el timer.
                    cancel();
                } else {
                    // Actualizamos el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //calculamos el progreso de manera y lo actualizamos
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                    // Actualiza el tiempo restante
                }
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
        // The animation follows visibility. It restarts when the screen returns and stops when it
        // is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // This does not call super, so back never leaves directly. It asks for confirmation
        // through the dialog and pauses meanwhile.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }
    //Cuadro de dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Building this object shows the dialog at once. Close and continue inside it only dismiss
         * it, and the workout stays paused until the screen's continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close button and
            // leaves the workout paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout draw its own shape instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //llamamos a la xml desde el java
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //enlace al ID del boton cerrar
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            //enlace al ID del boton Salir
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            //enlace al ID del boton continuar
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            //accion del boton cerra
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cierra el dialogo
                    dialog.dismiss();
                }
            });
            //accion del boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This stops the running timer on its next tick, so it won't open Pause_6
                    // after the exit.
                    isCanceled =true;
                    // This clears every activity in the task before reopening the workout
                    // overview, so the routine restarts from a clean stack.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));
                }
            });
            //accion del boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cierra el dialogo
                    dialog.dismiss();
                }
            });
            //Muestra el Cuadro de Dialogo Creado
            dialog.show();
        }
    }

    /**
     * The natural end of the countdown leads to the same Pause_6 screen as the right arrow. It
     * announces the next exercise, not the current one.
     */
    private void onCountdownFinish() {
        // Lógica para cuando finaliza la cuenta regresiva
        progressBar.setProgress(0);
        // Comprobamos si el pitido está activado en las preferencias y se reproduce si está habilitado
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" preference controls the whistle and counts as on when it has never been
            // stored.
            SoundPool.playWhistle(getApplicationContext());
        }
        // Comprobamos si el sonido del ejercicio está activado en las preferencias
        if (sharedPref.getBoolean("voz", true)) {
            String mText = getResources().getString(R.string.pausa);
            String nombreEjercicio = ejercicioNext;
            ttsManager.initQueue(mText+nombreEjercicio);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing here keeps workout screens from stacking up as the user moves through the
        // routine.
        finish();
    }

//-------------------------------------------Inicio Publicidad -----------------------------------------------------------------

    private void setUpBottomBanner() {
        // Crea la petición de anuncio y la configura para dispositivos de prueba
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Carga el anuncio en el objeto bottom banner
        mBottomBanner.loadAd(adRequest);

        // Configura el listener para el anuncio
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
        // The null checks guard the ad lifecycle calls in case the banner view was not found.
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
        // onDestroy sets neither flag, so this cancel is what stops a timer that is still running
        // when the activity is destroyed by other means, before it can open Pause_6.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //-------------------------------------------Fin Publicidad -----------------------------------------------------------------
}
