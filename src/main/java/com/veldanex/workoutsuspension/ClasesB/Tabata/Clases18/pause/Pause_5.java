/*
 * Runs a ten-second countdown that shows the exercise named by the trx_03 string and its GIF, then
 * hands over to MainActivity5. onCreate wires every view and starts a CountDownTimer. Each active
 * tick writes the whole seconds, the progress value and timeRemaining. The buttons stop the
 * countdown only through the shared isPaused and isCanceled flags: a ticking timer cancels itself
 * once either is set, and onFinish checks both before it acts. Continue builds a new timer from
 * timeRemaining. The arrows and the close dialog leave the screen directly. When the countdown
 * ends, the "pito" and "voz" preferences decide whether a whistle and the spoken name go with the
 * switch.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.DialogInfoClases18;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases18.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Only setUpBottomBanner reads this, passing it to AdRequest.Builder.addTestDevice.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Created and initialised in onCreate before the timer starts, so the later initQueue calls
     * from the timer's end, pause, continue and the arrows find it ready.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by each control that covers or leaves the screen and cleared only by the continue
     * button; every tick and both onFinish bodies read it.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current; continue replaces it, and onDestroy cancels the one stored
     * here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left for good (both arrows and the exit button in the close dialog),
     * which stops a running timer and blocks its onFinish; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue uses it as the length of the
     * resumed timer, and it stays 0 until such a tick happens.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, and also the base of the progress divisor (duration * 10), so
     * changing it rescales both the timer and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * ejercicio0Name is what the left arrow speaks; the other four describe the exercise this
     * countdown leads into.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses before the info dialog opens, so the timer cancels
                // itself on its next tick and resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18(Pause_5.this);
            }
        });

        //NOMBRE DE LOS EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // Asset file name; onCreate opens it from assets below, and the detail screen receives it
        // as the "gif" extra.
        ejercicioGif = "trx_03.gif";
        // Passed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "71elshiqis0";

        //ESCRIBIR EL NOMBRE DE LOS EJERCICIOS
        TextView tvName = findViewById(R.id.titulo);
        tvName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory with IOUtils; if opening or reading fails, the
            // empty catch leaves the view without bytes and onCreate carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the shape of the drawable and replaces its color with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);

        // Final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before starting the detail screen so the countdown stops while it is on
                // top; coming back runs onStart, which restarts the GIF but leaves isPaused true.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent;
                intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Set ad listeners and load ads into activity.
        setUpBottomBanner();

        TextView t = findViewById(R.id.textPausa);
        t.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds; the preferences are read only for the "pito" and "voz" switches.
        duration = 10;

        // Inicializar ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotar el ProgressBar
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_5.this);

        // Iniciar la barra de progreso circular
        final long totalDuration = duration * 1000; // Convertir la duración a milisegundos
        // 10 * 1000 gives a 10,000 ms countdown with a 100 ms tick interval.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            public void onTick(long millisUntilFinished) {

                // With duration 10 the divisor is 100, so 7,300 ms left shows "7" and progress 73,
                // while the full 10,000 ms gives 100; once a flag is set the tick only cancels,
                // leaving timeRemaining at its last value.
                if(!isPaused && !isCanceled) {
                    // Actualizar el texto con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el ProgressBar según el tiempo restante
                    // Calcular el progreso: millisUntilFinished / (duración result* multiplicador)
                    // Asegúrate de que duration result esté correctamente dimensionado.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si se detiene el temporizador, cancelar el CountDownTimer
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that ends while paused or cancelled does nothing, so no whistle, speech
                // or navigation comes from a stopped screen.
                if (isPaused || isCanceled) return;

                // Lógica a ejecutar al finalizar la cuenta regresiva
                if (sharedPref.getBoolean("pito", true)) {
                    // Reproducir el sonido del silbato usando la clase SoundPool
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Both preferences default to true when absent, so whistle and speech are on
                // unless the user turned them off.
                if(sharedPref.getBoolean("voz", true)) {
                    //leer el nombre del ejercicio cuando finalice el compte
                    String outputText = ejercicioName;
                    // Speaks the same name shown in the title, announcing the exercise about to
                    // start.
                    ttsManager.initQueue(outputText);
                }

                // Detener la barra de progreso
                progressBar.setProgress(0);

                // Iniciar otra actividad
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // Zero animations make the switch to the exercise screen instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back from MainActivity5 does not land here.
                finishAffinity();
            }
        }.start();

        ImageView buttonC = findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so isPaused stays true
                // and the countdown waits for the continue button.
                Pause_5.this.new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and offers the store link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown runs, so a stray press neither restarts the timer
                // nor speaks.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    final String outputText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(outputText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded value; paused at 6,400 ms, the new timer runs
                // 6,400 ms, and since progress still divides by duration * 10 the bar continues
                // from 64 instead of refilling.
                final long totalDuration = timeRemaining; // Obtener el tiempo restante
                // The old timer cancels itself only on a tick that sees a flag; after a pause and
                // continue within one 100 ms interval it would never see one, so cancelling here
                // keeps two timers from running at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each timer stops itself on its own tick once a flag is set.
                countDownTimer = new CountDownTimer(totalDuration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Actualizar el texto con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el ProgressBar según el tiempo restante
                            // Calcular el progreso: millisUntilFinished / (duración result* multiplicador)
                            // Asegúrate de que duration result esté correctamente dimensionado.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Almacenar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si se detiene el temporizador, cancelar el CountDownTimer
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer, so a later pause or exit still prevents
                        // this one from navigating.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            //leer el nombre del ejercicio cuando finalice el compte
                            String outputText = ejercicioName;
                            ttsManager.initQueue(outputText);
                        }

                        // Detener la barra de progreso
                        progressBar.setProgress(0);

                        // Iniciar otra actividad
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView playPause = findViewById(R.id.pausa);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused but leaves isCanceled alone, so the continue
                // button can resume.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String outputText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(outputText);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer neither ticks nor
                // finishes into MainActivity5 while MainActivity4 opens.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    //leer el nombre del ejercicio anterior
                    String outputText = ejercicio0Name;
                    ttsManager.initQueue(outputText);
                }
                // Iniciar otra actividad
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish removes only this screen, unlike the countdown's end, which calls
                // finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity5 at once, speaking the
                // same name the countdown's end would.
                isPaused = true;
                isCanceled= true;
                if(sharedPref.getBoolean("voz", true)) {
                    //leer el nombre del ejercicio siguiente
                    String outputText = ejercicioName;
                    ttsManager.initQueue(outputText);
                }
                // Iniciar otra actividad
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, including on return from the detail screen,
        // restarting the GIF even while the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        Pause_5.this.new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog, so callers only create an instance and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close button, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so any timer still ticking cancels itself and its
                    // onFinish cannot open MainActivity5 after the exit.
                    isCanceled = true;
                    // Cerrar la actividad actual
                    dialog.dismiss();
                    finish();
                    // Iniciar Clase18Activity después de cerrar la actividad actual
                    startActivity(new Intent(getApplicationContext(), Clase18Activity.class));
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

    // [START load_bottom_banner]
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device, loads the banner, then attaches a listener whose
        // callbacks do nothing.
        AdRequest.Builder adBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        // [START load_ad]
        mBottomBanner.loadAd(adBuilder.build());
        // [END load_ad]
        // [START ad_listener]
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        // [END ad_listener]
    }
    // [END load_bottom_banner]

    //Metodos del ciclo de activity
    @Override
    public void onResume() {
        super.onResume();
        //reanudar el ad si cierra del otro activity
        if (mBottomBanner != null) {
            // Null check guards a lifecycle call before the banner has been looked up.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        //suspender el ad si tiene otro intent encima
        if (mBottomBanner != null) {
            // Pauses the banner while another activity or dialog covers this one.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps a pending timer from starting MainActivity5 after the screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //destruir el ad al destruir la actividad
        if (mBottomBanner != null) {
            // Releases the banner along with the activity.
            mBottomBanner.destroy();
        }
    }
    //fin de metodos del ciclo
}
