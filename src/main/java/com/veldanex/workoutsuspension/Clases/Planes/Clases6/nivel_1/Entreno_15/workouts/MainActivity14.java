/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's looping gif and
 * name, counts down 35 seconds with a text readout and a progress bar, then moves on to the
 * following rest screen. One shared pair of flags, isPaused and isCanceled, controls every
 * countdown. Each button that pauses, leaves or opens another screen sets them, and the running
 * timer checks them on each tick and stops itself. Resuming builds a fresh timer from
 * timeRemaining, the last value a tick saved. Voice prompts and the end whistle depend on the
 * "voz" and "pito" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    /**
     * Exercise length in seconds; every progress calculation divides by it, so it must stay above
     * zero.
     */
    private int duration;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the exercise; a tick that sees it true cancels
     * its timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the exercise, so a timer still pending cannot finish and open the
     * next rest screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick that ran; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise after this one, spoken when moving forward to the next rest screen.
     */
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Sent as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView Boton_Info = findViewById(R.id.buttonInfoClases);
        // The info button freezes the gif and pauses the countdown before the info dialog opens,
        // so time does not run out while the dialog is shown.
        Boton_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(MainActivity14.this) ;
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z102);
        ImageView _detail = findViewById(R.id.image);
        _detail.setImageResource(R.drawable.clases_06);
        TextView _title = findViewById(R.id.titulo);
        _title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            //Obtenemos el gif y desde el apk y lo convertimos a bytes:
            InputStream is = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(is);

            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }


        // Final copies so the anonymous click listener below can put them into the detail screen's
        // extras.
        final String titu = ejercicioName ;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        LinearLayout _info = findViewById(R.id.info);
        _info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Obtenemos la configuración del usuario:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtenemos el valor de la duración del ejercicio:
        String duracion= "35" ;
        // 35 seconds, which becomes 35000 ms for the first timer below.
        duration= Integer.parseInt(duracion);

        //Añadimos el Adview:
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner from the line above; it builds the ad request and loads it at once.
        setUpBottomBanner();

        //Al pulsar sobre el botón retomar se inicia el Timer otra vez:
        ImageView continuar = findViewById(R.id.continuar);
        // Resume only works after a pause. It cancels any old timer before making a new one so
        // that two timers never update the same views. The new timer counts from timeRemaining,
        // not from the full duration.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Porcentaje de la barra de progreso:
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause does not stop the timer right away; the next tick, at most
                            // 100 ms later, stops it here.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The last tick may not have seen the flags yet, so they are checked again
                        // here to keep a paused or canceled timer from moving on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Al commenzar el entrenamiento se emite una voz con el mensaje:
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken after the new timer starts, so the voice does not hold up the
                    // countdown.
                    String text_voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_voz);
                }
            }
        });

        //Al pulsar sobre el botón pausa la cuenta atras para:
            ImageView Pausar = findViewById(R.id.pausa);
        // Only sets the flag; the running timer sees it on its next tick and cancels itself, and
        // timeRemaining keeps the value needed to resume.
        Pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Al comenzar la pausa se emite una voz:
                if (sharedPref.getBoolean("voz", true)) {
                    String text_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue( text_voz);
                }
                isPaused = true;
            }
        });


        //Al pulsar sobre el botón izquierdo se vuelve a la pausa anterior al ejercicio:
        ImageView izquierda = findViewById(R.id.left);
        // Going back sets both flags, so the timer cannot finish and open the forward screen as
        // well. The voice names this exercise, because its rest screen comes before it.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                //Al comenzar a realizar una pausa se emite una voz:
                if (sharedPref.getBoolean("voz", true)) {
                    String txt_pausa = getResources().getString(R.string.pausa);
                    String txt_name_rep = ejercicioName;
                    String text = txt_pausa + txt_name_rep;
                    ttsManager.initQueue(text);
                }

                // The activity finishes after starting the rest screen, so pressing back there
                // does not come back to a stale countdown.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // FINISH is call herein Activity which we need to finish
            }
        });

        ImageView derecha = findViewById(R.id.right);
        // Skip forward: like running out of time, but with no whistle and no reset of the bar. The
        // voice names the following exercise.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //Al comenzar a realizar una pausa se emite una voz:
                if (sharedPref.getBoolean("voz", true)) {
                    String txt_pausa = getResources().getString(R.string.pausa);
                    String txt_name_rep = ejercicioNext;
                    String text = txt_pausa + txt_name_rep;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // FINISH is call herein Activity which we need to finish
            }
        });


        //Al pulsar sobre el botón cerrar se aparece la ventana para cerrar el ejercicio:
        ImageView cerrar = findViewById(R.id.buttonClose);
        // Shows the confirm-exit dialog and pauses the countdown. Choosing to keep going in that
        // dialog leaves it paused until the resume button is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir el ejercicio en otras apps:
        ImageView share = findViewById(R.id.buttonShare);
        // Pauses the workout before the share chooser opens over it.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT,  shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //La duración se la aplicamos al timer:
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a circle, so as progress falls from 100 to 0 the bar drains from the other
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
         // Set up before any click can happen, since the pause, resume and navigation listeners
         // use ttsManager.
         ttsManager = new TTSManager();
        ttsManager.init(this);

        int milis= duration*1000;

        // First countdown, with a 100 ms tick. The readout rounds down to whole seconds, so 34999
        // ms shows as 34.
        countDownTimer = new CountDownTimer(milis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Porcentaje de la barra de progreso:
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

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
    }

    @Override
    protected void onStart() {
        // Restarts the gif every time the activity comes into view, including after returning from
        // the detail or share screens.
        super.onStart();
        //Si el gifImageview se pone en marcha se animará el gif:
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Si salimos de la actividad se para la animación:
        gifImageView.stopAnimation();
    }

    // Cuando se pulsa sobre el botón de salir de dispositivo se aparece la ventana para cerrar el ejercicio:
    @Override
    public void onBackPressed() {
        // The back key does not leave the screen; it asks for confirmation through the same dialog
        // as the close button and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    //Una vez finalizado el tiempo marcado por el ejercicio la barra de progreso pone a 0:
    private void onCountdownFinish() {
        // Reached only from a timer's onFinish while neither flag is set. It empties the bar,
        // gives the optional whistle and voice prompt, then opens the rest screen before the next
        // exercise.
        progressBar.setProgress(0);
        //Cuando finaliza la cuenta atrás se emite un pitido:
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Al finalizar el ejercicio damos paso al siguiente y emitimos una voz:
        if (sharedPref.getBoolean("voz", true)) {
            String txt_pausa = getResources().getString(R.string.pausa);
            String txt_name_rep = ejercicioNext;
            String text = txt_pausa + txt_name_rep;
            ttsManager.initQueue(text);
        }
        // No entry animation, and this activity finishes, so back from the rest screen does not
        // return here.
        startActivity(new Intent(MainActivity14.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds the dialog and shows it right away, so creating the object is enough
     * to open it. No reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back closes it like the continue button, and
            // the workout stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before anything else, so a timer still pending cannot go on to the next
                    // screen while the activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes every activity in this task, then opens the plan's class screen as a
                    // new start point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                }
            });

            // Only closes the dialog; the paused state stays and the countdown waits for the
            // resume button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Built and loaded once during onCreate; the listener callbacks take no action.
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
        // Banner lifecycle follows the activity: resumed here, paused in onPause and destroyed in
        // onDestroy. Each call is checked for null.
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
        // Cancelling here stops a still-running timer from calling onCountdownFinish after the
        // activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
