/*
 * Runs the rest screen that counts down 55 seconds before the fifth exercise, showing that
 * exercise's name and looping gif, then opens MainActivity5. The two flags isPaused and isCanceled
 * are shared by every button and by the timer: a button sets them, the next tick cancels the
 * running timer, and onFinish returns early so no navigation happens. Continue rebuilds a timer
 * from the last recorded timeRemaining. Left and right leave the screen at once, close and back
 * open an exit dialog, and the bottom ad banner follows the activity's resume, pause and destroy
 * calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Rest length in seconds, set once in onCreate and used both for the starting total and as the
     * divisor that turns remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    /**
     * isPaused stops the countdown until continue is pressed. isCanceled also marks that the
     * screen is being left, so a finishing timer must not open the next activity.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Remaining milliseconds saved on the last tick that ran unpaused; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * ejercicio0Name is the name spoken when going back with left; ejercicioName is the upcoming
     * exercise, spoken when the rest ends or when right is pressed.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Passed to the ad request builder in setUpBottomBanner as its test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Botón info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the gif and setting isPaused makes the next tick cancel the countdown;
                // only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno5(Pause_5.this);

            }
        });//Cierre botón info

        //Asignación de los ejercicios

        ejercicio0Name = getResources().getString(R.string.z01);

        ejercicioName = getResources().getString(R.string.z38);

        ejercicioDesc = getResources().getString(R.string.Desc_z38);

        // Asset file name that the block below reads into the gif view and that is also passed to
        // the detail screen.
        ejercicioGif = "z38" + ".gif";

        ejercicioVideo =  "8XToAM3I8YE";

        //Cambiar el nombre del ejercicio
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        //Referencia al gif imageview
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory because the gif view takes raw bytes; if the file
        // cannot be opened, the IOException is caught and the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but fills it with the solid red colour.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);



        //Botón de imagen del ejercicio abre la actividad con el gif grande

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before opening the detail screen, so the rest does not run out while the
                // user is away; continue must be pressed on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_5.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }

        });//cierre botón abrir gif grande

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Cambiar el mensaje de pausa del ejercicio
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        //Temporizador pausa entre ejercicios

        //Obtener el tiempo de duración
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest time is fixed here as the text "55", parsed to 55 seconds.
        String tiempo = "55";
        duration = Integer.parseInt(tiempo);

        //Referencia a la barra de progesos y lo empiezo llenando
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction it empties in as progress goes down.
        progressBar.setRotation(180);

        //Referencia al texto del timer
        textView = findViewById(R.id.timer);

        //Función para el sonido al empezar
        ttsManager = new TTSManager();
        // The speech manager is initialised once here and reused by every initQueue call on this
        // screen.
        ttsManager.init(this);

        //El countdown timer para el temporizador
        long duracion = duration * 1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled screen stops the timer from inside the tick instead of
                // refreshing the display.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 54999 ms shows "54".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 550, so 55000 ms gives 100, 27500 ms gives
                    // 50, and values under 550 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // A pause or cancel that happens after the last tick still has to stop the screen
                // from advancing.
                if (isPaused || isCanceled) return;

                //Silbato al finalizar
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Audiio con el nombre del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(name);
                }


                //Al finalizar dejo la barrita vacía
                progressBar.setProgress(0);

                //Abro el activy del timer
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so MainActivity5 is left as the base of the
                // workout.
                finishAffinity();

            }
        }.start();//Temporizador pausa entre ejercicios

        //Botón cerrar abre cuadro de salida de la rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown; choosing continue in the
                // dialog only dismisses it, and the timer stays paused until the continue button
                // is pressed.
                new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing counts as a pause, because the chooser takes the user away from the
                // countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");//Metadata
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //Botón continuar
        //Vuelve a iniciar el timer de la vuelta
        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the screen is paused.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The resumed timer runs only for what was left, for example 30400 ms if the last
                // tick reported that value; progress still divides by the full duration, so the
                // bar continues from about 55 instead of refilling.
                long dur = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any previous timer so two countdowns do not both update the views or
                    // both open MainActivity5.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(dur, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Same tick logic as the first timer; it must stay in step with it, since
                        // either one may be the timer that is running.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // Same ending as the first timer: whistle, voice, empty bar, then
                        // MainActivity5 with the back stack cleared.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Audio con el nombre del ejercicio
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        //Al finalizar dejo la barrita vacía
                        progressBar.setProgress(0);

                        //Abro el activy del timer
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });//Botón continuar

        //Botón pausar
        //Pausa el timer de la pausa con los botones repetir saltar etc
        ImageView botonPausar = findViewById(R.id.pausa);
        botonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only pauses; timeRemaining keeps its last value so that continue can resume from
                // it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });//cierre botón pausar

        //Botón left el ejercicio anterior mainactivity4
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags keeps the timer from ticking or finishing while the previous
                // exercise's activity opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this rest screen is removed
                // before MainActivity4 takes over.
                finish();

            }
        });//cierre botón left

        //Botón right el ejercicio siguiente mainactivity5
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest early; the flags stop the countdown, so MainActivity5 is opened
                // only by this click.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();

            }
        });//cierre botón right

    }//CierreonCreate

    //Al iniciar la actividad
    protected void onStart(){
        super.onStart();

        // Restarts the gif whenever the activity becomes visible again; the countdown is not
        // resumed here.
        gifImageView.startAnimation();

    }

    //Al detener la actividad
    protected void onStop(){
        super.onStop();

        // Stops the gif while the screen is hidden; the countdown itself is not paused by this.
        gifImageView.stopAnimation();

    }

    //Al presionar hacia atrás del teléfono
    public void onBackPressed() {
        // The back key does not leave directly; it shows the exit dialog and pauses like the close
        // button.
        new DialogCerrarRutina(Pause_5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }//cierre hit back

    private void setUpBottomBanner() {

        // Builds an ad request that lists DEVICE_ID as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad does not change the
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    //Ciclo de vida de la publicidad
    @Override
    public void onResume(){
        super.onResume();
        // Null check so a banner reference that was never set does not crash the lifecycle calls.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels the active countdown so its onFinish cannot open MainActivity5 after this
        // activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    //classe que construye el cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed, so callers only need new;
         * the instance itself is not kept.
         */
        private DialogCerrarRutina(Context ctx) {

            //Cargo el layout del cuadro de dialogo
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which behaves the
            // same as the close icon and leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own background and shape show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Obengo los objetos del dialogo
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Boton cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Botón salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the screen as cancelled so a pending timer finish returns early
                    // instead of continuing the workout.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    // Returns to the Clase4Nivel2Entreno5 screen after this activity has been told
                    // to finish.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                }
            });

            //Boton continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; isPaused stays true, so the user still has to press continue
                    // to resume the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}//cierre activity
