/*
 * Runs a 40-second rest screen before the next exercise. It shows the exercise's GIF, its title, a
 * countdown number, a progress bar and a banner ad. A CountDownTimer ticks every 100 ms, updates
 * the number and the bar, and stores the milliseconds left in timeRemaining. If it ends
 * undisturbed, it may whistle and speak the exercise name (following the "pito" and "voz"
 * preferences), opens MainActivity4 and clears this task. Taps stop it through the shared isPaused
 * and isCanceled flags, which the next tick checks. Continue then builds a new timer from
 * timeRemaining, and the left and right arrows jump to MainActivity3 or MainActivity4.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    //Sonidos
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every spoken prompt on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;


    //GIF
    private GifImageView gifImageView;

    //Barra de progreso
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, fixed at 40 in onCreate. It sizes the first timer and is the divisor
     * of every progress value, including after Continue, so the bar always reads as a share of the
     * full 40 seconds.
     */
    private int duration;

    //Publicidad
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so the device with this ID
     * is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //PAUSA
    private boolean isPaused = false;
    /**
     * Holds the most recent timer, so Continue can cancel the old one and onDestroy can stop
     * whichever one is live.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog. Once true, the running timer cancels itself on its
     * next tick, and its onFinish returns without starting MainActivity4.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick of a running timer. A halted timer stops updating
     * it, and Continue starts the next timer from this value.
     */
    private long timeRemaining = 0L;


    /**
     * Spoken only when the left arrow goes back to MainActivity3. ejercicioName below is the title
     * and the detail extra, and it is the prompt spoken when this rest ends or the right arrow is
     * tapped.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialogo de información
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused halts the countdown on the next tick. It stays
        // halted after the info dialog closes, until Continue is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(Pause_4.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_17);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        // Asset file name read below and passed on as the gif extra to the detail screen.
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        //Toolbar
        TextView toolbarTitulo = (TextView) findViewById(R.id.titulo);
        toolbarTitulo.setText(ejercicioName);


        //Setup GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        //Setup Gif
        try {
            // The whole asset is read into memory for setBytes. If it cannot be opened, the
            // IOException is dropped and the view has no frames, but the rest of onCreate still
            // runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}




        //ic_ejercicios
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints all of it in the red colour, marking ejer4
        // among the exercise icons.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Imagen
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);


        //Logo de info
        final String titulo = ejercicioName;
        // Final copies let the anonymous listener below capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout logo = (LinearLayout) findViewById(R.id.info);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen opens on top of this one. The countdown was halted just above,
                // so on return it waits for Continue.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });





        //BOTTOM
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //Extras
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duration
        String currentDuration = "40";
        duration = Integer.parseInt(currentDuration);

        //Barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar half a turn draws its filled part from the opposite end, so it shrinks
        // toward that end as the value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();//VOZ
        ttsManager.init(this);//VOZ

        //Timer
        long duration = this.duration * 1000; // Convertir segundos a milisegundos
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer directly. This check on the next tick does, by
                // calling cancel() from inside the callback.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12900 ms left shows as 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 40 * 10 = 400, so 40000 ms gives 100, 20000 gives 50 and
                    // anything under 400 gives 0: the percentage of the whole rest still left.
                    int progress = (int) (millisUntilFinished / ((Pause_4.this.duration) * 10)); // Porcentaje restante de la barra
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Almacena el tiempo restante
                } else {
                    // Si se ha pausado o cancelado, cancelar el temporizador
                    cancel();
                }
            }

            public void onFinish() {
                // Covers a pause or cancel that lands after the last tick; the screen then stays
                // put instead of moving on.
                if (isPaused || isCanceled) return;
                // getBoolean returns true when the key was never saved, so whistle and voice are
                // on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());//PITO
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //VOZ
                    String textoAleer = ejercicioName;
                    ttsManager.initQueue(textoAleer);//VOZ
                }

                progressBar.setProgress(0);

                Intent main2Intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(main2Intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity of this task below this one as well, so
                // going back from MainActivity4 does not return to this pause or earlier screens.
                // The arrows at left and right call only finish().
                finishAffinity();
            }
        }.start();



        //ic_close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Opening the exit dialog also halts the countdown. Closing it with the cross or its
        // continue button leaves the countdown halted until Continue is tapped here.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Compartir
        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens over this screen with the countdown halted.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        //Continuar
        ImageView continuarView = (ImageView) findViewById(R.id.continuar);
        continuarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    //VOZ
                    String textoAleer =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAleer);//VOZ
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Reiniciar el temporizador desde el tiempo restante
                long remainingTime = timeRemaining;

                // The previous timer may not have ticked since the pause, so it may still be
                // scheduled. Cancelling it first keeps it from running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    // Same logic as the first timer, but it starts from the saved remainder.
                    // Paused at 23400 ms, it counts from 23400, and the bar resumes at 23400 / 400
                    // = 58.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si no se ha pausado ni cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((Pause_4.this.duration) * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Si se ha pausado o cancelado, cancelar el temporizador
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Código a ejecutar cuando se complete el temporizador
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoAleer = ejercicioName;
                            ttsManager.initQueue(textoAleer);//VOZ
                        }


                        progressBar.setProgress(0);

                        Intent main2Intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(main2Intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Pausa
        ImageView pauseImageView = (ImageView) findViewById(R.id.pausa);
        pauseImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here. Its next tick sees isPaused and cancels it,
                // leaving timeRemaining at the last running value.
                isPaused = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    //VOZ
                    String textoAleer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAleer);//VOZ
                }

            }
        });






        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled here makes the running timer stop on its next tick instead of
                // later opening MainActivity4 on top of MainActivity3.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //VOZ
                    String textoAleer = ejercicio0Name;
                    // The previous exercise's name is queued for speech before MainActivity3 is
                    // shown.
                    ttsManager.initQueue(textoAleer);//VOZ
                }
                Intent main2Intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(main2Intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping forward cancels the timer the same way, so onFinish does not start a
                // second MainActivity4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //VOZ
                    String textoAleer = ejercicioName;
                    // Speaks the upcoming exercise name, as the normal end of the rest does.
                    ttsManager.initQueue(textoAleer);//VOZ
                }
                Intent main2Intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(main2Intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, e.g. back from the detail or share screens,
        // so the GIF moves again even while the countdown is still halted.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /*-----------------------------------------------------------------------------------------------*/
    //Custom Dialog
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog; callers do not keep the instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it just like the cross, with the countdown still
            // halted.
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own background shows around the
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Components Dialog:
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled so the pending timer cannot fire onFinish and start
                    // MainActivity4 after the user has left the routine.
                    isCanceled = true;
                    // The dialog is dismissed before finish() so its window does not outlive the
                    // activity. finish() returns at once, so starting Clase5Nivel2Entreno6 below
                    // still runs.
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class);
                    startActivity(intent);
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




    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. It opens the exit dialog and halts
        // the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

/*-----------------------------------------------------------------------------------------------*/
    //ADMOB
    private void setUpBottomBanner() {
        //Bottom Banner-----------------------------------------------------------------------------//

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing else on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed in step with this activity.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from touching the views and keeps onFinish from starting
        // MainActivity4 after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }




}
