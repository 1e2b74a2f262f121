/*
 * Shows a 50-second "get ready" countdown before the next exercise in a suspension-training
 * routine, with the upcoming exercise's name, its GIF loaded from assets, and a bottom bar where
 * icon 5 is highlighted and icons 11 to 15 are hidden. A CountDownTimer ticking every 100 ms
 * updates a seconds label and a progress bar and records the time left in timeRemaining. Pause,
 * info, share, close and back only set isPaused; the next tick then cancels the timer, and the
 * continue button builds a new timer from timeRemaining. When the countdown ends, it plays a
 * whistle and passes the name to text-to-speech if the "pito" and "voz" preferences allow, then
 * opens MainActivity5 and closes the task's activities. The left and right arrows skip the wait
 * and go to MainActivity4 or MainActivity5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {


    /**
     * Name of the previous exercise, passed to text-to-speech when the left arrow goes back to
     * MainActivity4.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise: shown as the title, sent to the detail screen and passed to
     * text-to-speech when the countdown ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name that is read into the GIF view and also sent to the detail screen as the
     * "gif" extra.
     */
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //Para Timer
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is kept as a field because the continue handler declares a
     * local long named duration, and its resumed timer reaches this value through
     * Pause_5.this.duration.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Neither flag stops the timer by itself. Each tick that finds one set cancels the timer, and
     * onFinish returns early, so nothing plays and no screen opens. isCanceled marks that this
     * screen is being left.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;


    //Publicidad
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Imagen de información
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and the countdown. Only the continue
                // button sets isPaused back to false.
                gifImageView.stopAnimation();
                isPaused = true;
                //Muestra un cuadro de dialogo con la información sobre ésta rutina
                DialogInfoClases6Nivel2Entreno9 dialodDialogInfoClases6Nivel2Entreno9 = new DialogInfoClases6Nivel2Entreno9(Pause_5.this);
            }
        });


        //Nombre de los Ejercicios para enviar a la otra actividad
        //Para la barra de debajo de ejercicios

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";

        ejercicioVideo = "71elshiqis0";


        //Desabilita el acceso al siguiente ejercicio
        ejer11 = findViewById(R.id.ejer11);
        // Hides bottom-bar icons 11 to 15 so they can't be tapped from this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        //Pone el nombre en la actividad de pausa
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view. If the asset
            // can't be read, the catch leaves the view without an image and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //Marca el icono 5 de la barra de debajo
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with the red colour resource, keeping only its shape,
        // to mark position 5 in the bar.
        ejer5.setColorFilter( ContextCompat.getColor( getApplicationContext(), R.color.colorRojo ), PorterDuff.Mode.SRC_IN);


        //Imagen del TRX o info (al lado)
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        // These final locals let the anonymous listener below capture the current values and send
        // them as extras.
        final String titulo_activity = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout abrir = findViewById(R.id.info);
        abrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                //envia parametros con la intencion
                intent.putExtra("titulo", titulo_activity);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Publicidad
        mBottomBanner = ((AdView) findViewById(R.id.av_bottom_banner));
        setUpBottomBanner();


        //Título pausa
        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);


        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);
        // The length is fixed at 50 seconds. The default preferences are only read later, for the
        // whistle and voice switches.
        String duracion = "50";
        final int duration = Integer.parseInt(duracion);
        this.duration = duration;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar half a turn, so its fill appears to empty from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);
        //Cuenta atrás con la duración dada
        long duration1 = duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 49,999 ms left shows "49".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 500. At 50000 ms left the progress is 100, at 25000 it is
                    // 50, and it drops toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guarda el tiempo restante si se pausa el temporizador
                } else {
                    // Pausing is detected here, within about one 100 ms tick of the flag being
                    // set. timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a paused or cancelled countdown from sounding, speaking or changing
                // screens.
                if (isPaused || isCanceled) return;
                //Ejecuta el sonido dependiendo de la configuracion
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Envía el texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, which call finish(), this closes this activity and the
                // ones below it in the task that share its affinity, so MainActivity5 starts
                // without the earlier screens behind it.
                finishAffinity();
            }
        }.start();


        //Btn close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Muestra el cuadro de dialogo para salir de la rutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
                // The dialog is already shown by its constructor. The timer stays paused if the
                // dialog is dismissed without leaving.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Btn compartir redes sociales
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //Btn continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause. Pressing it while the countdown runs returns
                // here without changing anything.
                if (!isPaused) return;

                //Envía el texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, a pause with 32,400 ms left restarts a 32,400 ms countdown. The
                // progress then resumes at 32400 / 500 = 64.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // The paused timer normally cancels itself on its next tick. Cancelling it
                    // here as well covers a press that comes before that tick.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the original 50 seconds, not the shorter restart length, so the
                            // bar continues from where it stopped instead of jumping back to full.
                            int alpha = (int) (millisUntilFinished / (Pause_5.this.duration * 10));
                            progressBar.setProgress(alpha);
                            timeRemaining = millisUntilFinished; // guarda el tiempo restante si se pausa el temporizador
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Envía el texto a voz
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        //Evita el parpadeo de negro de la transición entre pantallas
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Btn pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only stops the GIF and sets the flag. The timer is cancelled on its next
                // tick.
                isPaused = true;

                //Envía el texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }

        });


        //Vuelve al ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the countdown before leaving, so its onFinish can't
                // open MainActivity5 after this navigation.
                isCanceled = true;

                //Envía el texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                //Evita el parpadeo de negro de la transición entre pantallas
                overridePendingTransition(0, 0);
                // Only this activity is closed here, unlike the countdown's finishAffinity().
                finish();
            }
        });


        //Pasa al ejercicio siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the wait and goes straight to the exercise that the countdown
                // would have opened.
                isCanceled = true;

                //Envía el texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                //Evita el parpadeo de negro de la transición entre pantallas
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates while the activity is visible and stops in onStop. Pausing the
        // countdown stops it separately through the buttons.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Cuadro de Dialogo salir rutina con el back button
    @Override
    public void onBackPressed() {

        // Back does not leave directly. It pauses and asks for confirmation first.
        DialogCerrarRutina gotoCerrarRutinaDialog = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Dialog salir de la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the close and continue buttons do,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled before finishing, so any timer callback still
                    // pending does nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving the routine returns to the Clase6Nivel2Entreno9 screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //Publicidad
    private void setUpBottomBanner() {

        // Each onCreate builds one banner request, with the device constant registered as a test
        // device. The listener's callbacks are empty.
        AdRequest adRequestProject = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestProject);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    //Publicidad
    @Override
    public void onResume() {
        super.onResume();
        // The banner is told about the activity's resume and pause so it follows the screen's
        // lifecycle.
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
        // Cancelling stops further tick and finish callbacks from running against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
