/*
 * Runs one timed exercise screen in a sequence: it shows the exercise title, a GIF read from
 * assets, a seconds countdown with a progress bar, and a bottom ad banner. A 40-second countdown
 * with 100 ms ticks starts in onCreate. Buttons never stop the timer directly; they set the shared
 * isPaused or isCanceled flags, the next tick cancels the timer, and timeRemaining keeps the last
 * value for the continue button to restart from. An uninterrupted finish or the next button opens
 * Pause_8, the previous button opens Pause_7, and each finishes this screen; voice and whistle
 * cues follow the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The click listeners set up in onCreate use fields such as progressBar, textView and ttsManager
 * that are assigned later in onCreate; this works because clicks can only arrive after onCreate
 * has returned.
 */
public class MainActivity7 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, not milliseconds; it is multiplied by 1000 to build the first
     * timer and by 10 to scale the progress bar.
     */
    private int duration;
    /**
     * Setting this does not stop the timer at once: the running timer sees it on its next tick and
     * cancels itself, so one more tick may fire after a button press.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Checked together with isPaused in onTick and onFinish; only the continue button clears it
     * again, and leaving the screen sets it so a late onFinish cannot open a second pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value, so a resumed countdown can be off by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise values are set once in onCreate and reused for the title, the detail screen extras
     * and the spoken announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused means the countdown cancels itself on its next
        // tick, so after the info dialog the user has to press continue to resume.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Context context = MainActivity7.this;
                DialogInfoClases6Nivel2Entreno12 dialogInfoClases6Nivel2Entreno12 = new DialogInfoClases6Nivel2Entreno12(context);
            }
        });

        //Clase
        ejercicioName = getResources().getString(R.string.trx_05);
        // The description is read from the same string resource as the name, so the detail
        // screen's "desc" extra carries the same text as "titulo".
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "Le_HtGd7_SU";
        // Name of the following exercise, spoken when leaving through the next button or when the
        // countdown finishes.
        ejercicioNext = getResources().getString(R.string.trx_06);

        //Imagen Clase_Ejercicio
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //Titulo
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //GifAnimated
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from assets; if opening or reading it throws
        // IOException, the exception is ignored, no animation is started here and the rest of the
        // screen is still set up.
        try {
            // Cargar el archivo GIF desde la carpeta assets
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Barra Desc_Ejercicios
        final String titulo = ejercicioName;
        // Final copies let the anonymous listener below capture the exercise values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageView8 = findViewById(R.id.ejer7);
        imageView8.setImageResource(R.drawable.ic_tool_8);

        //Desplazar_Info
        final LinearLayout info = findViewById(R.id.info);
        // The detail screen is started on top without finishing this one, so the countdown is
        // paused first and stays paused when the user comes back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Lanzamos la nueva ventana Desc_Ejer
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 40, the exercise length in seconds used for both the timer and the progress
        // scale.
        String minutes = "40";
        duration = Integer.parseInt(minutes);

        // Inicializar Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Botón "CONTINUAR"
        final ImageView boton7 = findViewById(R.id.continuar);
        boton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused; this keeps a press during a running countdown from
                // cancelling it and restarting from the last stored timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local duration shadows the field: here it is the milliseconds left, while
                // MainActivity7.this.duration inside onTick is still the full length in seconds.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is created on every press; any timer still running is cancelled
                // first.
                countDownTimer = new CountDownTimer(duration,  100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down from 100: with duration 40 the divisor is 400,
                            // so 40000 ms gives 100, 20000 ms gives 50 and anything under 400 ms
                            // gives 0.
                            final int t = (int)(millisUntilFinished / (MainActivity7.this.duration * 10));
                            progressBar.setProgress(t);
                            timeRemaining = millisUntilFinished; // Y guardar el tiempo restante
                        } else {
                            // A paused or left screen stops this timer from inside its own tick
                            // instead of from the button handler.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish can still arrive for a timer paused near its end; returning
                        // here keeps a paused or left screen from jumping to the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume announcement is queued only when "voz" is on, which getBoolean treats
                // as true when the preference was never saved.
                if (sharedPref.getBoolean("voz",true)) {

                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);

                }
            }
        });

        //Botón "PAUSA"
        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the timer cancels itself on its next tick and
                // timeRemaining keeps the last value shown, ready for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {

                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);


                }
                isPaused = true;

            }
        });

        //Botón "ANTERIOR"
        ImageView boton2 = findViewById(R.id.left);
        boton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so the old timer cancels itself and its
                // onFinish cannot open another pause screen.
                isPaused = true;
                isCanceled = true;
                // Voz del Temporizador
                if (sharedPref.getBoolean("voz",true)) {

                    String speech = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    // The previous button announces the current exercise name, while the next
                    // button and the natural finish announce ejercicioNext.
                    ttsManager.initQueue(speech + ejercicioNombre);
                }

                // Opens Pause_7 with no transition animation and finishes this screen, so it does
                // not stay on the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Botón "SIGUIENTE"
        ImageView boton3 = findViewById(R.id.right);
        boton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Voz del Temporizador
                if (sharedPref.getBoolean("voz",true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioNext;
                    ttsManager.initQueue(speech + ejercicioNombre);
                }

                // Pause_8 is the same screen that onCountdownFinish opens when the countdown runs
                // out.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Button Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = MainActivity7.this;
                // The countdown is paused while the exit dialog is shown and stays paused if the
                // dialog is dismissed, until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(context);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Button Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link through the system chooser; the exercise is paused
                // because another app comes to the front.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }});

        // Retrieve the ProgressBar from the layout file
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties in the opposite direction as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        // Retrieve the TextView from the layout file
        textView = findViewById(R.id.timer);

        // Initialize the TTS Manager
        ttsManager = new TTSManager();
        // ttsManager only has to be ready before a button that speaks is pressed, and no press can
        // arrive before onCreate returns.
        ttsManager.init(this);

        // Set the duration of the CountDownTimer in milliseconds
        long duration = this.duration * 1000;

        // Create a new CountDownTimer with the configured duration
        countDownTimer = new CountDownTimer(duration, 100) {

            // This first timer starts as soon as the screen is created, from 40 * 1000 = 40000 ms,
            // without any press of continue.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the timer text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The seconds text uses integer division, so 39950 ms still shows 39 and the
                    // last shown value before finishing is 0.
                    final int t = (int)(millisUntilFinished / (MainActivity7.this.duration * 10));
                    progressBar.setProgress(t);
                    timeRemaining = millisUntilFinished; // Y guardar el tiempo restante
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
        super.onStart();
        // The GIF is restarted whenever the activity becomes visible, whatever the value of
        // isPaused, so it can animate while the countdown stays paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; like the close button it shows the exit dialog
        // and pauses the countdown.
        Context context = MainActivity7.this;
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(context);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown inside the constructor, so callers only create an instance;
     * being an inner class lets its buttons set isCanceled and finish this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //Inflamos el cuadro de dialogo para cerrar la rutina
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the custom layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Asociamos los elementos con los de la vista
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Ponemos funciones a los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    //Cerramos el cuadro de dialogo
                    dialog.dismiss();
                }
            });
            // Exit marks the screen as cancelled so no timer callback can navigate, then returns
            // to the class screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    //Salimos de la rutina y cerramos todas las ventanas
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity before the class screen is started fresh.
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(),Clase6Nivel2Entreno12.class);
                    startActivity(intent);
                }
            });
            // Continue only dismisses the dialog; isPaused stays true, so the countdown resumes
            // only through the screen's continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    //Cerramos el cuadro de dialogo
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from onFinish of an unpaused, uncancelled timer; it clears the bar, plays the
     * whistle if "pito" is on (default true), announces the next exercise, then opens Pause_8 and
     * finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voz del Temporizador
        if (sharedPref.getBoolean("voz",true)) {
            String speech = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            ttsManager.initQueue(speech + ejercicioNombre);
        }

        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }

    /**
     * Called once from onCreate after mBottomBanner is found; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Cree una solicitud de anuncio.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Cargue el anuncio en la vista de anuncio.
        mBottomBanner.loadAd(adRequest);

        // Configuramos el adListener del bottom banner
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Ad Closed = no hacemos nada aca
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumimos el banner y nos aseguramos que no es null
        if (mBottomBanner != null) {
            // Banner resume and pause follow the activity's own onResume and onPause.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausamos el banner y nos aseguramos que no es null
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops callbacks from a timer that is still running when the activity is
        // destroyed, for example after the finish calls above.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Limpiamos el banner y nos aseguramos que no es null
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
