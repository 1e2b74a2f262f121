package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Se detiene el gifimageview
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself when it is created. Pausing here stops the countdown
                // while it is open.
                DialogInfoClases6Nivel1Entreno13 mostrarDialogo = new DialogInfoClases6Nivel1Entreno13(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_15);

        //referencia imagen dependiendo del el nombre del ejercicio
        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_06);

        //Se asigna a la etiqueta el nombre del ejercicio
        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        //GIFImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the gif asset cannot be read, the view stays empty and the exercise still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            //Se obtienen los bytes del archivo
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Se le pasa al componente GifIamgeView los bytes del gif
            gifImageView.setBytes(bytes);
            //Comienza la animación
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies used by the click handler below. They hold the values set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //referencia imagen dependiendo del el nombre del ejercicio
        ImageView ejercicioDetalle = (ImageView) findViewById(R.id.ejer2);
        ejercicioDetalle.setImageResource(R.drawable.ic_tool_8);


        //Linear Layout info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        //Evento clic
        info.setOnClickListener(new View.OnClickListener() {
            // Pauses the gif and the countdown before opening the detail screen. On return, the
            // user must press continue to resume.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pasa instancias extras al cambiar de activity
                Intent nuevoIntent = new Intent(MainActivity2.this, DetailActivityClases.class);
                nuevoIntent.putExtra("titulo", titu);
                nuevoIntent.putExtra("desc", des);
                nuevoIntent.putExtra("gif", g);
                nuevoIntent.putExtra("video", v);
                startActivity(nuevoIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. Both the timer length and the progress divisor depend on it.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //se invoca al método de pantalla bottom_banner
        setUpBottomBanner();

        ImageView btnContinue = (ImageView) findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last timeRemaining stored by an unpaused tick. Continue cancels
                // the old timer first, so this new one carries on from that point.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel is seen on the next tick, up to 100 ms later, and at
                        // the start of onFinish. The timer then cancels itself instead of being
                        // cancelled by the button.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progress is the remaining time as a share of the total. With
                            // duration 20 the divisor is 200, so 20000 ms gives 100 and 5000 ms
                            // gives 25. The bar therefore runs from 100 down to 0, and duration
                            // must never be 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only while running, so a paused timer keeps the value that
                            // continue will restart from.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Se verifica el preferences voz esta activado o no
                if (sharedPref.getBoolean("voz", true))
                {
                    //Recibe la variable y los datos son obtenidos de un archivo strings.xml
                    String contin = getResources().getString(R.string.sn_weiter);
                    // The voice prompt is queued after the timer has started, so speech does not
                    // hold up the countdown.
                    ttsManager.initQueue(contin);
                }

            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Se detiene el gifimageview
                gifImageView.stopAnimation();

                //Se verifica el preferences voz esta activado o no
                if (sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The pause takes effect on the timer's next tick, when it cancels itself.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well as isPaused so that the running timer stops on its
                // next tick. Otherwise it could still reach onFinish after this screen has moved
                // on.
                isPaused = true;
                isCanceled = true;
                //pregunta al preferences
                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                //para eliminar la animación entre actividades
                overridePendingTransition(0, 0);
                //la actividad se destruye
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but the voice announces the next exercise and the next
                // screen is Pause_3.
                isPaused = true;
                isCanceled = true;
                //pregunta al preferences
                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                //para eliminar la animación entre actividades
                overridePendingTransition(0, 0);
                //la actividad se destruye
                finish();
            }

        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Crea una instancia al dialogo clase
                DialogCerrarRutina mostrarDialogo = new DialogCerrarRutina(MainActivity2.this);
                //Se detiene el gifimageview
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Se detiene el gifimageview
                gifImageView.stopAnimation();
                // Sharing pauses the workout, because the chooser covers this screen.
                isPaused = true;
                //>>Creación de intent<<<<
                Intent i = new Intent(Intent.ACTION_SEND);
                //selecciona el tipo de dato, si puede ser
                //texto, imagénes o videos
                i.setType("text/plain");
                //envía el texto
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.suspensiontraining");
                //selecciona la app dependiendo qué aplicaciones tiene el dispositivo
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        //Se establece el valor de rotación del progressbar
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so that the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        //Declara textview que es traida por su identificación de textview
        textView = (TextView) findViewById(R.id.timer);

        // Created before the countdown starts, because onCountdownFinish and the voice prompts use
        // it. The click handlers only reach it after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is built. It runs for duration seconds
        // and ticks every 100 ms.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scale as in the continue handler: 100 at the start of the 20 s, falling
                    // to 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    //Metodo que se ejecuta cuando la actividad se inicia
    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    //Metodo que se ejecuta cuando la actividad se detiene
    @Override
    protected void onStop() {
        super.onStop();
        // The gif is stopped while the screen is hidden. The countdown's own state is not changed
        // here.
        gifImageView.stopAnimation();
    }

    //Método que sobreescribe el botón back del celular
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It asks for confirmation and pauses the gif and the
        // countdown in the meantime.
        DialogCerrarRutina mostrarDialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog cerra rutina clase
    private class DialogCerrarRutina {
        /**
         * Building the dialog shows it straight away. Callers do not need to keep the object.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //desabilita la cabecera del cuadro dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //permite cerrar el cuadro dialogo con back o tocando fuera
            dialog.setCancelable(true);
            //Deja el fondo transparente del cuadro dialogo.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Referencia al boton del cuadro_dialogo_cerrar_rutina
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Evento click buttonCerrar del cuadro dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cerrar el dialog
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before the task is cleared, so no further
                    // tick can start the next screen.
                    isCanceled = true;
                    //Destruye esta actividad y las anteriores de la tarea
                    dialog.dismiss();
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class);
                    startActivity(i);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //cerrar el dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called when the countdown reaches zero. It leads to the same Pause_3 screen as the right
     * button and speaks the next exercise's name.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //Pregunta al preferences si el pito esta activado
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Pregunta al preferences si el voz esta activado
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }

        Intent i = new Intent(this, Pause_3.class);
        startActivity(i);

        //para eliminar la animación entre actividades
        overridePendingTransition(0, 0);

        //la actividad se destruye
        finish();
    }

    private void setUpBottomBanner() {
        // The test device is added so that this device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){

            }
            @Override
            public void onAdClosed(){

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked against null because these lifecycle calls can run even if the banner was never
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner !=null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner !=null){
            mBottomBanner.destroy();
        }
    }
}
