package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen with a 35-second countdown and the exercise GIF. The left button opens
 * Pause_5, while the right button and a countdown that ends unpaused both open Pause_6.
 */
public class MainActivity5 extends AppCompatActivity {

    // Your test bottom banner device ID
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private SharedPreferences sharedPref;

    private boolean isPaused = false; // Agregamos una bandera para indicar si el conteo está en pausa o no
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Agregamos una bandera para indicar si el CountDownTimer se ha cancelado o no

    private long timeRemaining = 0;// Variable en la cual almacenaremos el tiempo restante al pausar el cronómetro

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity. Recreation would run
        // onCreate again and start a new full 35-second countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases); // img icono info
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog only pauses the countdown. The user resumes it with the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true; // Marcamos como en pausa
                new DialogInfoClases6Nivel1Entreno9(MainActivity5.this);
            }
        });

        // ejercicioName is spoken when going back, and ejercicioNext when going forward or when
        // the countdown ends. The GIF name must match a file in the app's assets.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // The ejer11 to ejer15 icons in the shared layout are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Imagen principal del ejercicio
        ImageView drawableImageView = findViewById(R.id.image);
        drawableImageView.setImageResource(R.drawable.clases_06);

        //Nombre del ejercicio
        TextView tvEjercicioName = findViewById(R.id.titulo);
        tvEjercicioName.setText(ejercicioName);

        //GifImagenView: reproductor GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the failure is ignored and the GIF view stays empty; the
        // timer and controls still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These are final copies so the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Icono Descripcion
        ImageView iconDescr = findViewById(R.id.ejer5);
        // The ejer5 indicator gets the ic_tool_8 image. The other indicators keep the images the
        // layout gives them.
        iconDescr.setImageResource(R.drawable.ic_tool_8);

        LinearLayout descripcion_click = findViewById(R.id.info);
        descripcion_click.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Marcamos como en pausa
                Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length is in seconds. The progress formula assumes it is greater than
        // zero, because zero would divide by zero on the first tick.
        duration = Integer.parseInt("35"); //Cuenta Regresiva en segundos

        // Locate the ad view in the layout
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // mBottomBanner is declared further down the class but is assigned just above. This call
        // must stay after that assignment, because it loads the ad into the view.
        setUpBottomBanner();

        ImageView buttonContinuar;
        buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring the tap while the timer runs keeps repeated taps from starting extra
                // timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would find a flag still set and cancel it immediately.
                isCanceled = false; // Desmarcar la bandera al continuar
                // timeRemaining stays 0 until the first timer has ticked at least once, so a
                // resume before that point starts a timer of zero length.
                long timeToResume = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before its reference is replaced, so only the new
                    // timer can go on to reach onFinish.
                    countDownTimer.cancel();
                }
                // Each resume starts a fresh timer from the stored timeRemaining instead of
                // restarting the old one. The previous timer has already cancelled itself on a
                // flagged tick.
                countDownTimer = new CountDownTimer(timeToResume, 100) {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop the timer directly. This tick sees the flag and
                        // cancels the timer, so the countdown stops within one 100 ms interval and
                        // timeRemaining keeps the last value shown.
                        if (!isPaused && !isCanceled) { // Verificar ambas banderas
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: with duration 35, 35000 ms / 350
                            // gives 100 at the start, falling to 0 at the end, so progress runs as
                            // a percentage.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after a pause or a navigation must not open
                        // Pause_6 a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Nota la última orden
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks sn_weiter on resume. "voz" defaults to true, so speech plays unless
                    // it has been switched off.
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView buttonPausa;
        buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer. It only stops the GIF and sets the flag
                // below, which the next tick acts on.
                gifImageView.stopAnimation();
                // Nota la última orden
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                isPaused = true; // Marcamos como en pausa
            }
        });

        ImageView buttonAtras;
        buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back leads to Pause_5, while going forward and natural completion both
                // lead to Pause_6.
                isPaused = true; // Marcamos como en pausa al cambiar de ejercicio
                isCanceled = true; // Cancelar el CountDownTimer
                // Nota la última orden
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks the current exercise, ejercicioName, right after the pausa
                    // string, with no separator added. Any spacing has to come from the resource.
                    String speech = getResources().getString(R.string.pausa);
                    String nextEjer = ejercicioName;
                    ttsManager.initQueue(speech + nextEjer);
                }

                // No animation is used and this screen is finished, so the pause screen replaces
                // it instead of stacking on top of it.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // On button click go to next exercise
        ImageView buttonAdelante = findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops on its next tick. The tick check
                // alone ends it, whatever the resume logic is doing.
                isPaused = true; // Marcamos como en pausa al pasar al siguiente ejercicio
                isCanceled = true; // Cancelar el CountDownTimer
                // Nota la última orden
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String nextEjer = ejercicioNext;
                    ttsManager.initQueue(speech + nextEjer);
                }
                // Finishing right after the start removes this screen from the back stack, so Back
                // on Pause_6 does not return to it.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar;
        buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is opened first and the countdown is then paused. Dismissing it does
                // not resume anything; the continue button does that.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true; // Marcamos como en pausa
            }
        });

        ImageView buttonShare;
        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Pauses before the chooser opens, since the share sheet covers the exercise.
                gifImageView.stopAnimation();
                isPaused = true; // Marcamos como en pausa

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Initialize the progress bar and text view
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated so it draws mirrored as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created after the click listeners are set. The listeners read it only
        // when clicked, and by then it exists.
        ttsManager = new TTSManager();
        // Created before the first timer starts, because onCountdownFinish speaks through it when
        // the countdown ends.
        ttsManager.init(this);

        //Duration TIME. Conversion de segundos a milisegundos.
        long duration = this.duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Crear un nuevo objeto CountDownTimer y establecer el tiempo inicial en milisegundos
        countDownTimer = new CountDownTimer(duration, 100) {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si el conteo está en pausa o cancelado antes de actualizar el TextView
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The field is read through MainActivity5.this because the local long named
                    // duration shadows it. With 35 seconds, 35000 / (35 * 10) = 100 at the start,
                    // so the bar gets values from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                    // Establecer el valor actual del temporizador como progreso de la barra de progreso
                    progressBar.setProgress(progress);
                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel(); // Cancela la Cuenta Regresiva si el conteo está cancelado o pausado
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Pasar a la pausa del siguiente ejercicio al llegar a cero
                onCountdownFinish();
            }
        };
        // Inicia el temporizador
        countDownTimer.start();

    }

    // Quando la aplicación pasa al foreground
    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility, but only the GIF does; the countdown is not paused by
        // onStop.
        gifImageView.startAnimation();
    }

    // Quando la aplicación pasa al background
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving the screen, and
        // the countdown is paused meanwhile.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true; // Marcamos como en pausa
    }

    /**
     * This runs when either timer reaches zero. It behaves like the forward button: optional
     * whistle and voice, then Pause_6.
     */
    private void onCountdownFinish() {
        // Sets the bar to its empty end directly, rather than leaving whatever value the last tick
        // computed.
        progressBar.setProgress(0);
        // Reproduce un sonido
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays before the speech is queued. "pito" defaults to true, so it sounds
            // unless it has been switched off.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa);
            String nextEjer = ejercicioNext;
            ttsManager.initQueue(speech + nextEjer);
        }
        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Assigned in onCreate before setUpBottomBanner runs. onResume, onPause and onDestroy check it
     * for null before using it.
     */
    private AdView mBottomBanner;

    // Sets up bottom banner ad
    private void setUpBottomBanner() {
        //Step 1 - Create AdRequest instance
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Step 2 - Load Ad into the Banner Ad
        mBottomBanner.loadAd(adRequest);
        //Step 3 - Set Ad Listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * The dialog builds and shows itself in the constructor, so creating an instance is enough
         * to display it.
         */
        private DialogCerrarRutina(Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            // requestWindowFeature has to be called before setContentView, because Android rejects
            // window feature requests after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back only dismisses the dialog. The exercise stays
            // paused until continue is pressed on the main screen.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose;
            buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button btnBoton1 = dialog.findViewById(R.id.buttonSalir);
            Button btnBoton2 = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss the dialog and leave the
            // exercise paused.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnBoton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The flag is set before leaving so that a running timer cancels itself on its
                    // next tick instead of reaching onFinish and opening the next pause screen.
                    isCanceled = true; // Cancelar el CountDownTimer

                    // finishAffinity clears this task's activities, and the plan screen is then
                    // started as the only one left.
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class);
                    startActivity(intent);
                }
            });

            btnBoton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer of a destroyed activity from ticking into its views or
        // reaching onFinish and starting Pause_6.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
