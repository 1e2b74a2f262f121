/*
 * Drives one 40-second exercise step: it loads the exercise's name, description, GIF and
 * next-exercise label, animates the GIF, and shows the seconds left on a label and a right-to-left
 * progress bar. Pause-type actions only raise isPaused or isCanceled, and the live timer reacts on
 * its next tick by cancelling itself, leaving timeRemaining at the last value it showed. Continue
 * restarts counting from there. A finished count and the Right button both move to Pause_6 and the
 * Left button to Pause_5, each with an optional spoken cue. The bottom banner ad is tied to the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Label for whole seconds left, assigned only near the end of onCreate just before the first
     * timer starts.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Seconds in the step, set to 40. The tick code divides by duration*10 to turn milliseconds
     * into a percentage.
     */
    private int duration;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    // Pausar y Reiniciar el CountDownTimer
    private boolean isPaused = false;
    /**
     * The live timer. Continue swaps it for a new one and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Raised when the step is being left for good, by Left, Right or the exit dialog's leave
     * button, and cleared only by Continue.
     */
    private boolean isCanceled = false;
    /**
     * Last unpaused tick value in milliseconds, 0 until the first tick. It is the start length of
     * each resumed timer.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, used only in the spoken cue for Right and for a finished
     * count.
     */
    String ejercicioNext;


    //Anuncios al final de la vista
    private AdView mBottomBanner;

    /**
     * Test device id handed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Sets up the step in a fixed order: views and exercise data first, then listeners, then the
     * bar, label and speech engine, and last the first timer. The tick code needs progressBar and
     * textView, so they must be assigned before countDownTimer starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set contentView
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialogo InfoClases circuito Inicial
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The next tick of the live timer sees this flag and cancels, so the count stays
                // frozen while the info dialog is open.
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(MainActivity5.this);
            }
        });


        //Inicio bloque TEXTO
        int stringResId = R.string.z38; //haciendo referencia a strings.xml
        // Resource lookups run once per creation. The resolved text is what the title label and
        // the spoken cues use.
        String resultado = getResources().getString(stringResId);
        ejercicioName = resultado;

        //Inicia bloque Descripcion
        int IdDesc = R.string.Desc_z38; //haciendo referencia a strings.xml
        String resultadoDesc = getResources().getString(IdDesc);
        ejercicioDesc = resultadoDesc;

        //Inicio bloque GIF
        String StrGif = "z38.gif";
        ejercicioGif = StrGif;

        //Inicio bloque Video
        String VideoIds = "qcRAk5ydfu0";
        ejercicioVideo = VideoIds;
        // Fin Bloque Video

        //Inicio bloque Siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.z73);

        //Inicio bloque Imagen
        ImageView image = findViewById( R.id.image);
        // Both this step and the other steps of this plan set the same header image here.
        image.setImageResource(R.drawable.clases_04);
        // Fin Bloque Imagen

        //Llamar TEXTO
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName); //llamado al string correspondiente

        //------------------------------------------

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The asset is read fully into a byte array for GifImageView. An IOException is
            // ignored, which leaves the GIF area blank without stopping the countdown.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Boton a la descripcion del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Marks the fifth slot of the layout's exercise strip with the active-step icon.
        ImageView Ejercicio_5 = findViewById(R.id.ejer5);
        Ejercicio_5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens means the count is held while the user
                // reads. Coming back does not resume it until Continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif); //gif
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing "40" yields 40. The value becomes 40,000 ms for the first timer below.
        duration = Integer.parseInt("40");

        //Anuncios al final de la vista
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is looked up, because setUpBottomBanner calls loadAd on
        // it.
        setUpBottomBanner();

        // Pausar y Reiniciar
        ImageView btn_weiter = findViewById(R.id.continuar);
        btn_weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping Continue during a running count has no effect.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;



                // After both flags are cleared, an old timer that has not ticked since the pause
                // would pass its checks again. Cancelling it here leaves only the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The same checks as the first timer. A tick with either flag raised
                        // cancels this timer instead of updating the display.
                        if (!isPaused && !isCanceled) {
                            // Hacer algo con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // With duration 40 the divisor is 400, so 12,000 ms left gives 30,
                            // meaning 30 percent of the full step remains.
                            int posicion=(int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(posicion);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish after a pause or exit is dropped, so only an uninterrupted
                        // count advances to Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Anunciar que se continua el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when "voz" is on, which is its default when unset.
                    String instruccions = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(instruccions);
                }
            }
        });

        //PAusa
        ImageView btn_pause = findViewById(R.id.pausa);
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF stops immediately. The timer stops on its next tick once isPaused
                // is set below.
                gifImageView.stopAnimation();


                // Anunciar la pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccions = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instruccions);
                }

                // Setting the flag last is fine, since the tick that reads it runs after this
                // click handler returns.
                isPaused = true;
            }
        });

        //Regresar Anterior
        ImageView btn_left = findViewById(R.id.left);
        // Going back cancels the timer so it cannot fire onCountdownFinish after this activity has
        // finished, then opens Pause_5 with no transition animation.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The cue joins the pausa string and this exercise's name directly, so any
                    // spacing must come from the string resource.
                    String instruccions = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(instruccions + ejerName);
                }


                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // No transition animation, and finish removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();





            }
        });

        //Aplicar siguiente ejercicio
        ImageView btn_right = findViewById(R.id.right);
        // Skipping ahead cancels the timer and goes to Pause_6, the same destination as a normal
        // finish.
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                // Decir el siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise with the same wording onCountdownFinish
                    // uses.
                    String instruccions = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(instruccions + nextExercise);
                }
                // Fin Decir el siguiente ejercicio

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();



            }
        });

        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and holds the count. Dismissing the dialog leaves
                // the step paused.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store link as plain text through a chooser titled "Share with".
                // The count stays paused meanwhile.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                MainActivity5.this.startActivity(shareIntent);
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side.
        progressBar.setRotation(180);



        textView = findViewById(R.id.timer);

        //MANEJO DE CONFIGURACION DE TTS
        ttsManager = new TTSManager();
        // Speech is ready from here on, and all speaking handlers run only on later clicks or
        // ticks.
        ttsManager.init(this);

        // 40 * 1000 gives 40,000 ms. Ticks every 100 ms update the label and bar until the count
        // reaches zero.
        final long durationMillis = duration*1000; // convertimos a milisegundos

        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Hacer algo con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int posicion=(int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(posicion);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that happened before the finish fires makes this return without
                // advancing.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        
        
    }

    /**
     * Shared end of both timers: clears the bar, plays the whistle if enabled, announces the next
     * exercise if voice is on, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        // The final tick may stop short of zero, so the bar is zeroed explicitly.
        progressBar.setProgress(0);

        //PIPITO
        if (sharedPref.getBoolean("pito",true)){
            // The whistle plays only when "pito" is on, which is its default when unset.
            SoundPool.playWhistle(getApplicationContext());
        }
        //Decir la siguiente Rutina
        if (sharedPref.getBoolean("voz",true)){
            String instruccions = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(instruccions + nextExercise);
        }

        // Pause_6 is also where Right leads, so a completed count and a skip continue identically.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Restarts the GIF each time the screen becomes visible again. isPaused is left as it is, so
     * the count waits for Continue.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
    }

    /**
     * Hiding the screen stops only the animation. The timer is controlled by the flags and by
     * onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It asks through the exit dialog and pauses like the close
     * button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialogo de advertencia al cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds, wires and shows the dialog, and callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog the same way X and Continue do, keeping
            // the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the halted timer from finishing. finishAffinity then closes
                    // this task's activities before the plan screen Clase4Nivel2Entreno6 is
                    // started.
                    isCanceled = true;

                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    // Anuncios en Main Activity

    //Anuncios al final de la vista
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads it. The listener
        // callbacks below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //solicitudDeAnucio
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner. The null check covers a call before onCreate has assigned
        // it.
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
        // Cancelling here keeps ticks from running after the activity is destroyed, for example
        // after finishAffinity from the exit dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
