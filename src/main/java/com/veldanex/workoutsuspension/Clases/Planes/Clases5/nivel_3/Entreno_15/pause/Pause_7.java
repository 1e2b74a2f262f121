/*
 * Runs a 40-second rest countdown before the seventh exercise of a routine. It shows the upcoming
 * exercise's title and animated GIF, and when the countdown ends it can whistle and speak the
 * exercise name, then opens MainActivity7 and closes the task below it. The timer callbacks and
 * the buttons share three fields: isPaused, isCanceled and timeRemaining. Pausing only sets a
 * flag, and the timer cancels itself on its next tick. Continuing builds a fresh timer from the
 * saved time. The previous and next buttons jump straight to MainActivity6 or MainActivity7, the
 * close and back actions open a confirmation dialog, and a banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.Clase5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.DialogInfoClases5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;

    /**
     * Passed to the ad request builder as a test device id, so requests from that device are
     * marked as test traffic.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Countdown length in seconds. It is used both to build the timer and as the divisor when
     * converting remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and the navigation buttons. The timer checks it on
     * every tick, so a pause takes effect within one 100 ms interval. Only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Once true, a timer stops on its next tick and onFinish does nothing. This keeps a leftover
     * timer from opening MainActivity7 after the user has navigated away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. The continue button uses it as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog sets isPaused, so the countdown stays stopped after the
                // dialog closes until the continue button is pressed.
                new DialogInfoClases5Nivel3Entreno15(Pause_7.this);
            }
        });

            // These values are fixed for this screen. ejercicio0Name is spoken when going back to
            // MainActivity6, and ejercicioName is the upcoming exercise, used for the title and
            // spoken when moving forward.
            ejercicio0Name = getResources().getString(R.string.z49);
            ejercicioName = getResources().getString(R.string.z52);
            ejercicioDesc = getResources().getString(R.string.Desc_z52);
            ejercicioGif = "z52.gif";
            ejercicioVideo = "E0H8ps7zvb8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets into a byte array. If the asset cannot be read,
        // the IOException is swallowed: the view shows no frames, but the rest of the screen still
        // sets up.
        try {
            // carga de imagenes
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo, so the seventh marker
        // stands out from the others.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // These final locals capture the current values for the info click listener, which
        // forwards them to DetailActivityClases under the keys titulo, desc, gif and video.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // lee el archivo de preferencias "sharedPref" y comprobar si las opciones están habilitadas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // declaracion e implementacion de la barra de progreso y del texto de la cuenta atras
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so as progress falls from 100 toward 0 it empties from
        // the opposite end to the default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);
        // The multiplication is done in int before widening: 40 * 1000 gives 40000 ms, with a tick
        // every 100 ms.
        long millisInFuture = duration * 1000; // cuenta atras en milisegundos
        long countDownInterval = 100; // intervalo
        // Crea un objeto CountDownTimer con los parámetros definidos
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and navigation never cancel the timer directly. This check makes the timer
                // cancel itself on the first tick after a flag is set.
                if (!isPaused && !isCanceled) {
                    // Muestra la cuenta atrás en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so the value is the percentage of the original 40 s
                    // still left: 40000 gives 100, 20000 gives 50, and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so after a pause it holds the last value
                    // shown, which the continue button resumes from.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the timer reaches its end while paused or canceled, nothing plays and no
                // navigation happens.
                if (isPaused || isCanceled) return;
                // Si la opción pito está habilitada, suena el silbato
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }
                // Si la opción voz está habilitada, reproducir la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and every activity below it in the task. The
                // back stack then holds only MainActivity7.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // genera el boton de cierre en el formulario
        ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog and the pause flag work together. Dismissing the dialog leaves the
                // countdown paused until the continue button is used.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;           }
        });

        // compartir en redes sociales
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown. The chooser sends plain text containing the
                // store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // genera el boton de continuar la cuenta atras en el formulario
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When not paused, taps are ignored, so repeated taps cannot start a second timer
                // alongside the running one.
                if (!isPaused) return;
                // Si la opción voz está habilitada, reproducir la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer is canceled before its reference is replaced, so only the new
                // timer can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crea un nuevo objeto CountDownTimer en el método onClick, pasando como parámetro el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Divide el tiempo restante por el tiempo inicial para obtener un valor decimal
                            // Multiplica por 100 para obtener un porcentaje
                            int progress = (int) (millisUntilFinished / (duration * 10)) ;
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo restante en una variable
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same end-of-countdown behavior as the first timer: optional whistle and
                        // voice, then MainActivity7, with finishAffinity clearing the task below
                        // it.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // genera el boton pausa en el formulario
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag is set here. The running timer notices it on its next tick and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        // genera el boton de anterior ejercicio en el formulario
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer still running in this activity
                // cannot fire onFinish and open MainActivity7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this screen is closed, so earlier activities stay on the back stack.
                // isCanceled makes the running timer stop on its next tick instead of finishing
                // and opening MainActivity7 again.
                finish();
            }
        });

        // genera el boton de siguiente ejercicio en el formulario
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the remaining rest time and opens the seventh exercise at once. Unlike
                // onFinish, it uses finish, so earlier activities stay on the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF every time the screen becomes visible again, which pairs with onStop
        // stopping it. The countdown state is not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly. It opens the exit
        // confirmation and pauses the countdown instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner starts loading. The
        // listener callbacks below are empty, so load and close events cause no extra behavior.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

        // The null checks guard the banner calls in onResume, onPause and onDestroy, which forward
        // the activity's lifecycle to the AdView.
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
        // Cancels whichever timer is current. If the continue button created a replacement, this
        // field points to the replacement.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // genera el cuadro de dialogo en el boton cerrar
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only need to create an
         * instance. No reference to it is kept.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable set to true, back or a tap outside dismisses the dialog the same way
            // as the close and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Incluir el layout del dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // cancela el dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. isPaused stays true, so the user still has to press
                    // continue to resume the countdown.
                    dialog.dismiss();
                }
            });

            // sale de la rutina y vuelve a la pantalla del entreno
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops any timer still ticking. Otherwise it could finish
                    // later and open MainActivity7 after the user has left the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish only closes this activity, and the routine screen
                    // Clase5Nivel3Entreno15 is then started on top of whatever remains in the
                    // task.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno15.class));

                }
            });

            // cancela el dialogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Despite its name, this button behaves like the close icon: it dismisses the
                    // dialog without resuming the countdown.
                    dialog.dismiss();
                }
            });
            // The dialog appears as soon as the object is constructed, so every caller sees it
            // immediately after the constructor returns.
            dialog.show();

        }
    }
}
