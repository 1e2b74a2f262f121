/*
 * Runs a 35-second rest countdown before exercise z93. The screen shows that exercise's title, GIF
 * and a progress bar, and opens MainActivity15 when the countdown ends. The timer callbacks and
 * the buttons share three fields: isPaused, isCanceled and timeRemaining. Pause-type actions set a
 * flag, the next tick sees it and cancels the timer, and the play button starts a fresh timer from
 * the last recorded timeRemaining. The left and right buttons jump straight to MainActivity7 or
 * MainActivity15. The close button and the back key open an exit dialog instead. A bottom ad
 * banner is loaded in onCreate and follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//ACTIVITY

public class Pause_15 extends AppCompatActivity {
    //Google AdMob

    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Taken from the layout in onCreate; the lifecycle methods below check it for null before
     * forwarding calls to it.
     */
    private AdView mBottomBanner;

    //Contador und Sound
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised once in onCreate before any timer or button can queue speech through
     * it.
     */
    private TTSManager ttsManager = null;
    /**
     * While true, the next tick cancels the running timer and onFinish does nothing. Pause, info,
     * detail, share, close and back set it; only the play button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog. Like isPaused, it stops ticks and blocks onFinish,
     * so a timer left over after navigating away cannot open MainActivity15. The play button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Rewritten on every running tick, so after a pause it holds the milliseconds left at the last
     * tick before the pause. The play button resumes from that value. It stays 0 until the first
     * running tick.
     */
    private long timeRemaining = 0; //Controlar el tiempo pausado/cancelado
    /**
     * Countdown length in seconds. It also sets the progress scale, because ticks divide by
     * duration*10.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken by the left button. The other four strings are shown on screen or
     * passed as extras to DetailActivityClases.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    //----------------------------------------------------------------------------------------
    //onCreate
    //----------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and start the
        // countdown again from the beginning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //--------------------------------------------------------------------------------------------
        //Activity Layout
        //--------------------------------------------------------------------------------------------

        //Información Opcional sobre la rutina
        ImageView information = findViewById(R.id.buttonInfoClases);
        // Only pauses the GIF and the countdown; the dialog has no resume action, so the user
        // restarts the timer with the play button.
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases9Nivel1 dialogInfoClases = new
                        DialogInfoClases9Nivel1(Pause_15.this);

            }
        });

        //Nombre ejercicio anterior

        ejercicio0Name = getResources().getString(R.string.z78);

        //Nombre ejercicio
        ejercicioName = getResources().getString(R.string.z93);
        // z78 and z93 match the seventh and eighth rows listed in DialogInfoClases9Nivel1.
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        // Serves both as the asset path read below and as the gif extra for DetailActivityClases,
        // so it must name a file that exists in assets.
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";

        //Nombre del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // Same loading pattern as in the info dialog. If the asset fails to load, the view stays
        // empty and the countdown still runs. onStart calls startAnimation again once the activity
        // becomes visible.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //error al cargar el gif
        }

        //Numero ejercicio

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and replaces its colours with colorRojo.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Fondo
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        //-----------------------------------------------------------------------------------------------

        final String titulo2 = ejercicioName;
        // Final copies let the anonymous listener below capture the values as they are at the end
        // of onCreate.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Información Ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before leaving. When the user comes back, the countdown stays stopped
                // until the play button is pressed, while onStart restarts only the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(
                        Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Publicidad

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned on the line above, because setUpBottomBanner
        // dereferences it.
        setUpBottomBanner();


        //Texto en el boton play
        TextView playText =findViewById(R.id.textPausa);
        playText.setText(R.string.preparate);

        //--------------------------------------------------------------------------------------------
        //Contador
        //--------------------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion del contador
        String segundos = "35";
        // "35" parses to 35, so the first timer runs for 35000 ms.
        duration = Integer.parseInt(segundos);

        //Progreso del contador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Done before the timer is built, so onFinish and the buttons always find a TTSManager to
        // queue text on.
        if (ttsManager == null) {
            ttsManager = new TTSManager();
            ttsManager.init(Pause_15.this);
        }

            // duration * 1000 is computed as an int, 35 * 1000 = 35000, and then widened to long.
            // It would overflow only if duration went past about 2.1 million seconds.
            long COUNTDOWN_IN_MILLIS = duration * 1000;

            //Cuenta atras
            countDownTimer = new CountDownTimer(COUNTDOWN_IN_MILLIS, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example with duration 35: at 17500 ms left, the label shows 17500/1000 = 17 and
                // the bar gets 17500/350 = 50; at 35000 it gets 100. Both divisions are integer,
                // so values are truncated, and 34999 shows as 34.
                if(!isPaused && !isCanceled) {
                    //continua el contador siempre y cuando no se pulse pausa
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //dividir el milisegundos del contador el cual resta cada vez que sea menos por el total (duracion por 10)
                    //ese resultado se almacena y se muestra desde el mayor hasta el menor float hasta ir bajando entre numeros enteros
                    int progreso = (int) (millisUntilFinished /(duration*10));
                    progressBar.setProgress(progreso);

                    //Guardo el tiempo en el cual hemos pausado/cancelado la rutina
                    timeRemaining = millisUntilFinished;
                }else{
                    // timeRemaining is not updated on this path, so it keeps the value from the
                    // last running tick, which is where the play button resumes.
                    cancel();
                }
            }

                @Override
                public void onFinish() {
                    // If the time ran out while paused or after navigating away, nothing happens
                    // and the screen stays where it is.
                    if (isPaused || isCanceled) return;
                    // Both preferences default to true, so the whistle and the voice play unless
                    // the user turned them off.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        // Announces the upcoming exercise, which is the one MainActivity15 opens
                        // with.
                        String ejercicioName = getResources().getString(R.string.z93);
                        ttsManager.initQueue(ejercicioName);
                    }
                    // The last tick can leave a small value, such as 400/350 = 1, so the bar is
                    // set to 0 explicitly.
                    progressBar.setProgress(0);
                    //Ingresamos a siguiente actividad
                    Intent intent = new Intent(
                            Pause_15.this, MainActivity15.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity also closes the activities below this one in the task that
                    // share its affinity, unlike left and right, which call only finish.
                    finishAffinity();
                }
            }.start();

        //----------------------------------------------------------------------------------------------
        //Botones
        //----------------------------------------------------------------------------------------------

        //----------------------------------------------------------------------------------------------
        //Cerrar
        //----------------------------------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first and then the GIF and timer are paused. The dialog's
                // own continue button does not resume them; that is left to the play button.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //----------------------------------------------------------------------------------------------
        //Compartir
        //----------------------------------------------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text message through the system chooser. The countdown
                // stays paused afterwards until the play button is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareString = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT,shareString);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });


        //----------------------------------------------------------------------------------------------
        //Continuar
        //----------------------------------------------------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks sn_weiter only when the voice preference is on.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // para continuar con el tiempo pausado o cancelado
                long millisUntilFinished = timeRemaining;


                // A paused timer that has not ticked since the pause is still running. Cancelling
                // it here keeps it from reaching onFinish or overwriting timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //Cuenta atras
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progreso = (int) (millisUntilFinished /(duration*10));
                            progressBar.setProgress(progreso);

                            //Guardo el tiempo en el cual hemos pausado/cancelado la rutina
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same completion steps as the first timer: check the flags, play the
                        // whistle and voice, reset the bar, open MainActivity15 and
                        // finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = getResources().getString(R.string.z93);
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        //Ingresamos a siguiente actividad
                        Intent intent = new Intent(
                                Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        //----------------------------------------------------------------------------------------------
        //Pausa
        //----------------------------------------------------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the GIF at once. The countdown stops at its next tick, within about 100
                // ms, and timeRemaining keeps that tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });


        //----------------------------------------------------------------------------------------------
        //Left
        //----------------------------------------------------------------------------------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel itself and keeps its onFinish
                // from also opening MainActivity15. Then the previous exercise's name is announced
                // and MainActivity7 is opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                //Volvemos a la actividad anterior
                Intent intent = new Intent(
                        Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //----------------------------------------------------------------------------------------------
        //Right
        //----------------------------------------------------------------------------------------------
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: flags are set as for left, the upcoming
                // exercise z93 is announced, and MainActivity15 opens at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.z93);
                    ttsManager.initQueue(ejercicioName);
                }

                //Ingresamos a siguiente actividad
                Intent intent = new Intent(
                        Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //----------------------------------------------------------------------------------------------
        //----------------------------------------------------------------------------------------------

    }//End onCreate

    //----------------------------------------------------------------------------------------------
    //Gif reproducir
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate. It is independent of
        // isPaused, so the GIF plays again after returning from the detail or share screens.
        gifImageView.startAnimation();
    }

    //----------------------------------------------------------------------------------------------
    //Gif pausa
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; the countdown keeps running while the activity is hidden
        // unless it was paused.
        gifImageView.stopAnimation();
    }

    //----------------------------------------------------------------------------------------------
    //Botón Atras Celular
    //----------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly; it opens
        // the exit dialog and pauses instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //--------------------------------------------------------------------------------------------
    //Dialog Cerrar Rutina
    //--------------------------------------------------------------------------------------------

    private class DialogCerrarRutina {
        /**
         * An inner, non-static class, so its listeners can set the activity's isCanceled and call
         * finish and startActivity on it. The dialog is shown from the constructor, so
         * constructing it is the whole call.
         */
        private DialogCerrarRutina(final Context context) {


            //Necesitamos un dialog para mostrar la información
            final Dialog dialog = new Dialog(context);

            //Quitamos el titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //Se puede cerrar tocando fuera o con el boton atras
            dialog.setCancelable(true);

            //Color de fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            //Cargo el cuadro de dialogo desde un layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //Funcionalidad
            //----------------------------------------------------------------------------------------

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // play button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a tick still pending cancels the
                    // timer and onFinish cannot open MainActivity15 after the user has left for
                    // Clase9ActivityNivel_1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: it only dismisses, and the timer resumes only
                    // through the play button.
                    dialog.dismiss();

                }
            });

            //----------------------------------------------------------------------------------------


            //SHOWS THE CUSTOM DIALOG
            dialog.show();
        }

    }

    //--------------------------------------------------------------------------------------------
    //Cargamos el bottom banner
    //--------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID through addTestDevice before it is built.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        // The listener's overrides contain no statements, so load and close events trigger nothing
        // here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //Metodos Ads
    //--------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();

        // Forwards the resume to the banner so it can continue its work while the activity is in
        // front.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops ticks and onFinish from updating views or starting
        // MainActivity15 after the activity is destroyed. The banner is destroyed after that.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
