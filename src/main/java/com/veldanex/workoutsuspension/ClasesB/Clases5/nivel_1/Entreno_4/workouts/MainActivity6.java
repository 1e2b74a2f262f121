package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.Clase5Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.DialogInfoClases5Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private boolean isPaused = false;
    private CountDownTimer timer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Obtener el botón de información y establecer el listener para mostrar el diálogo con información de la clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown but does not resume it when the dialog
                // closes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno4(MainActivity6.this);
            }
        });

        // Obtener el nombre del ejercicio actual y siguiente, su descripción, GIF y video correspondiente.
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_19);

        // Obtener el ImageView de la clase y establecer su imagen.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Obtener el TextView correspondiente al título de la clase y establecer el nombre del ejercicio actual.
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtener el GifImageView correspondiente al GIF y establecer el GIF.
        gifImageView = findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the screen goes on without animation and the countdown
        // is not affected.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below send the exercise data to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Obtener el ImageView ejer6 y establecer su imagen.
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        // Obtener el LinearLayout correspondiente al botón de información de la clase y establecer el OnClickListener.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen pauses the countdown. When the user comes back, onStart
                // restarts only the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Obtener las preferencias del usuario y la duración del temporizador.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is 20 seconds. The progress math and the millisecond conversion
        // both depend on this value.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                //se le asigna mediante el startAnimation la continuación del gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // se reanuda la cuenta regresiva con el tiempo restante
                long timeInMillisInFuture = timeRemaining;
                long interval = 100; //equivale a un décimo de segundo
                if (timer != null) {
                    timer.cancel();
                }
                // A new timer is created on every press of Continuar, so the timer that is
                // running is canceled above before the new one is built.
                timer = new CountDownTimer(timeInMillisInFuture, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A pause or cancel only takes effect on the next tick, up to 100 ms
                        // later. This timer then stops itself, and timeRemaining keeps the last
                        // stored value so Continuar can resume from it.
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }

                        // se le asigna al textView la cuenta regresiva
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // se actualiza el progressBar en proporción al tiempo restante
                        int progress = (int)(millisUntilFinished/(duration*10));
                        // Progress is a percentage of the full duration: dividing milliseconds by
                        // duration*10 equals (ms / (duration*1000)) * 100. With duration 20, 15000
                        // ms left gives 15000 / 200 = 75.
                        progressBar.setProgress(progress);

                        //se guarda el tiempo restante para la cuenta regresiva
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Pasar a la pausa siguiente
                        onCountdownFinish();
                    }
                };

                // The timer starts before the voice cue, so speech and countdown run together.
                timer.start();

                //verifica que el usuario tenga la preferencia de voz activada y lee el texto en caso de continuar
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice cue is queued only when "voz" is on, which is also the default.
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }

        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //se detiene el gif mediante el stopAnimation
                gifImageView.stopAnimation();

                //verifica que el usuario tenga la preferencia de voz activada y lee el texto en caso de pausarse
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so a Continuar press cannot restart a
                // countdown on an activity that is finishing.
                isCanceled = true;
                //verifica que el usuario tenga la preferencia de voz activada y lee el texto en caso de pausarse
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(text + ejercicio);
                }
                // Going back leads to Pause_6, while going forward and the natural end both lead
                // to Pause_7.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                MainActivity6.this.startActivity(intent);
                // A zero transition makes the switch to the pause screen look instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //verifica que el usuario tenga la preferencia de voz activada y lee el texto en caso de pausarse
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text + ejercicio);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                MainActivity6.this.startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Logica del botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses the countdown so the exercise time is not used up while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //se inicializa el progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other side as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);

        //se inicializa el textViewCountdown
        textView = findViewById(R.id.timer);

        //Logica principal de la clase

        // Inicializar el lector de voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Se inicia el countdown
        long millisInFuture = duration * 1000; //duración en milisegundos
        long countDownInterval = 100; //equivale a un décimo de segundo

        timer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The same flags stop the first timer, so any button that sets isPaused also
                // freezes the countdown. Continuar builds a new timer instead of restarting this
                // one.
                if (isPaused || isCanceled) {
                    this.cancel();
                    return;
                }

                //se le asigna al textView la cuenta regresiva
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // se actualiza el progressBar en proporción al tiempo restante
                int progress = (int)(millisUntilFinished/(duration*10));
                // Same percentage as the resumed timer: with 20 s, 20000 ms maps to 100 and 100 ms
                // maps to 0 after integer division.
                progressBar.setProgress(progress);

                //se guarda el tiempo restante para la cuenta regresiva
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Pasar a la pausa siguiente
                onCountdownFinish();
            }

            }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again. The countdown itself stays
        // as it was.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here. A running countdown keeps ticking unless isPaused was
        // set.
        gifImageView.stopAnimation();

    }

    /**
     * Back does not leave at once. It pauses the exercise and asks for confirmation through the
     * close dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs only when a timer reaches zero without being paused or canceled. Progress is
     * cleared first because the last tick usually leaves a small nonzero value.
     */
    private void onCountdownFinish() {
        // Restablecer la barra de progreso al terminar la cuenta regresiva
        progressBar.setProgress(0);

        // Reproducir sonido del silbato si está activado
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        // Leer el ejercicio siguiente si la voz está activada
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            final String ejercicio = ejercicioNext;
            ttsManager.initQueue(text + ejercicio);
        }

            // Cambiar a la actividad de pausa
            Intent intent = new Intent(MainActivity6.this, Pause_7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Finishing removes this exercise from the back stack, so Back on the pause screen
            // does not return here.
            finish();
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for this ad request.
        AdRequest ar = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(ar);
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
        // Banner lifecycle calls follow the activity's own lifecycle.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    // Clase para mostrar el diálogo de cierre de la rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled, so tapping outside it or pressing Back closes it and
            // leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the activity as canceled stops any live timer on its next tick,
                    // before the activities are torn down.
                    isCanceled = true;
                    // This clears every activity in the task, then opens the routine overview as a
                    // fresh start.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno4.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not resume anything. The user must still press
                    // Continuar.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
