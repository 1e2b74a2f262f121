/*
 * Shows a 30-second rest screen before the next exercise, with that exercise's title, an animated
 * GIF and a bottom banner ad. A countdown timer updates a seconds label and a reversed progress
 * bar every 100 ms. When it ends it can whistle and speak the exercise name, then it opens
 * MainActivity7 and closes the task's activities. Pausing works through the shared isPaused and
 * isCanceled flags: handlers set them, and the running timer cancels itself on its next tick,
 * keeping the last remaining time in timeRemaining so the continue button can start a new timer
 * from there. Arrow buttons jump to the neighbouring screens, and the back and close buttons open
 * an exit-confirmation dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.Clase5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.DialogInfoClases5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7  extends AppCompatActivity {

    /**
     * Passed to the ad request builder as the test-device id for the bottom banner.
     */
    public static final String DEVICE_ID = "YOUR_DEVICE_ID";

    private SharedPreferences sharedPref;

    /**
     * Rest length in seconds. Besides setting the timer length it is the divisor in the progress
     * formula, so both stay in step if it changes.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * Set by the info, share, pause, close and back actions, and cleared only by the continue
     * button. Every timer checks it on each tick and again at finish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through an arrow or the exit dialog. Like isPaused it stops the
     * timer and blocks onFinish; continue clears it again.
     */
    private boolean isCanceled = false;


    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Texts for the upcoming exercise, filled in onCreate and used for the title, the detail
     * screen and speech. ejercicio0Name is spoken only when the left arrow is used.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicio0Name;

    private GifImageView gifImageView;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises isPaused so the countdown halts at its next tick. The
                // dialog object is only constructed and not kept.
                gifImageView.stopAnimation();
                 isPaused = true;
                DialogInfoClases5Nivel2Entreno8 dialog = new DialogInfoClases5Nivel2Entreno8(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView is given the encoded bytes
            // rather than a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio1 = findViewById(R.id.ejer7);
        ejercicio1.setImageResource(R.drawable.ic_ejercicios);
        // Ruta para la flecha
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // Cambio de color de la imagen para la flecha
        ejercicio1.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_05);

// Declarar las variables fuera del bloque onClick
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // The listener captures the local copies made above and sends them under the keys titulo,
        // desc, gif and video. It pauses first so the rest time does not run out while the detail
        // screen is open.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // Indicators 9 through 15 are hidden, so the row shows only the positions up to 8 as the
        // layout sets them.
        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setVisibility(View.GONE);

        ImageView ejercicio10 = findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE);

        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest length as text, parsed below to 30 seconds, which gives a 30000 ms timer.
        String temporizador = "30";

        duration = Integer.parseInt(temporizador); // duración de la pausa en segundos

         progressBar = findViewById(R.id.progressBar);

        // Rotated 180 degrees, the bar drains in the opposite direction from its normal fill.
        progressBar.setRotation(180); // invertir la rotación de la barra de progreso

         textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausing takes effect here, up to 100 ms after a flag is set. The early
                    // return leaves timeRemaining at the previous tick's value.
                    cancel(); // pausar el temporizador si isPaused o isCanceled es true
                    return;
                }
                // Integer division truncates, so 29950 ms shows 29.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // With duration 30 the divisor is 300: 30000 ms gives 100, 15000 ms gives 50, and
                // anything under 300 ms gives 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // guardar el tiempo restante cuando se pausa
            }

            public void onFinish() {
                // Blocks the sound, speech and navigation when a pause or leave happened between
                // the last tick and the finish.
                if (isPaused || isCanceled) return;
                // reproducir sonido de pito al finalizar el countdown si sh_pito está activado
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // hacer el anuncio del ejercicio por voz si sh_voz está activado
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0); // restablecer el progreso de la barra de progreso

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Esto desactivará la animación de transición
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity7 does not return to this rest screen or earlier ones.
                finishAffinity();

            }
        };

        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the countdown. Dismissing the dialog leaves it
                // paused until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses so the rest does not run out while the share chooser is open, then sends
                // the store link as plain text.
                isPaused = true;
                // Crear un Intent para compartir el enlace de Google Play
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView bContinuar = findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause; while the countdown runs it returns at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

              gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the new timer starts, because the new timer's ticks overwrite
                // timeRemaining.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is also cancelled directly, in case it has not yet reached the
                    // tick where it cancels itself.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // pausar el temporizador si isPaused o isCanceled es true
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress is still measured against the full duration, so resuming at
                        // 12000 ms shows 40 rather than jumping back to 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // The end steps are the same as in the first timer: whistle, speak, reset
                        // the bar and hand over to MainActivity7.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // hacer el anuncio del ejercicio por voz si sh_voz está activado
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0); // restablecer el progreso de la barra de progreso

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Esto desactivará la animación de transición
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike continue, pausing does not touch the timer object; the raised flag stops
                // it at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView ant = findViewById(R.id.left);
        ant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // establecer isPaused en true para evitar que el temporizador se dispare después de la transición
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // The name spoken is the one for the screen the left arrow leads to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Unlike the timer's end, this uses finish(), which removes only this screen from
                // the back stack.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Esto desactivará la animación de transición
                finish();
            }
        });

        ImageView sig = findViewById(R.id.right);
        sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // establecer isPaused en true para evitar que el temporizador se dispare después de la transición
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    // Speaks the same name the timer's end announces, since both lead to
                    // MainActivity7.
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Esto desactivará la animación de transición
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, including on return from the
        // detail screen. The countdown flags are not changed here, so a paused timer still waits
        // for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; onStart starts it again.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly. It opens the exit dialog and
        // pauses the countdown instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Used only for its constructor, which builds, wires and shows the exit dialog with its close,
     * leave and continue buttons.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by back or an outside tap; like
            // close and continue, that leaves isPaused true.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir, buttonContinuar;
            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any running timer and its onFinish idle after this screen
                    // closes. It then finishes and opens Clase5Nivel2Entreno8.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno8.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown resumes only through the continue
                    // button on the screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Builds a request that lists DEVICE_ID as a test device and loads it into the bottom banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad does not change the countdown or
        // the screen.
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
        // These lifecycle methods forward to the banner so it pauses, resumes and is destroyed
        // together with the activity.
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
        // countDownTimer always points to the most recent timer because continue replaces it, so
        // cancelling it here stops whichever one is active.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
