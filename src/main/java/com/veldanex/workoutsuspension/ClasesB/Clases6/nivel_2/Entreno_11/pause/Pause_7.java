/*
 * Runs a 40-second rest countdown before the next exercise. It shows that exercise's title and
 * looping GIF, a draining progress bar, a seconds label and a bottom banner ad. The fields
 * isPaused, isCanceled and timeRemaining are shared by the timer callbacks and every button.
 * Pausing only sets a flag, and the timer cancels itself on its next tick. Continue builds a new
 * timer from timeRemaining. When a timer finishes, it whistles and speaks the exercise name
 * depending on the "pito" and "voz" preferences, then opens MainActivity7 and clears the task. The
 * arrows jump straight to MainActivity6 or MainActivity7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Spoken only when going back to the previous exercise, while ejercicioName is spoken on
     * finish and on next.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;

    /**
     * Set by pause, the info views, share, close and back. Cleared only by the continue button. A
     * running timer checks it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen by the arrows or the exit dialog, so no late timer callback
     * opens another activity.
     */
    private boolean isCanceled = false;
    /**
     * Written on every running tick and read by continue as the length of the replacement timer,
     * so it lags the true remaining time by at most one 100 ms interval.
     */
    private long timeRemaining = 0; // Tiempo restante del contador

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is set, so the layout is built only for that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //------------------------------------ eventos botones-------------------------------------

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused together freezes the screen. The countdown
                // halts on its next tick, and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno11 dialogInfoClases = new DialogInfoClases6Nivel2Entreno11(Pause_7.this);
            }
        });


        //---------------------------------------- Ejercicio Info ----------------------------------

        ejercicio0Name = this.getResources().getString(R.string.trx_12);
        ejercicioName = this.getResources().getString(R.string.trx_19);
        ejercicioDesc = this.getResources().getString(R.string.trx_19);
        // Asset file name, used both to load the GIF here and as the "gif" extra for the detail
        // screen, so it has to name a file in assets.
        ejercicioGif = "trx_19.gif";
        ejercicioVideo = "IOi_UpRf5a4";

        // Obtén el TextView desde el diseño y establece el título del ejercicio
        TextView tvEjercicioName = findViewById(R.id.titulo);
        tvEjercicioName.setText(ejercicioName);

        // Obtén la vista del GIF
        gifImageView = findViewById(R.id.gifImageView);

        // Carga el archivo GIF desde la carpeta "assets"
        try {
            // Lee los bytes del archivo GIF
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Loads the whole GIF into memory. If opening or reading fails, the IOException is
            // caught and the screen carries on without an animation.
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Establece los bytes del GIF en la imagen
            gifImageView.setBytes(gifBytes);

            // Inicia la animación de la imagen
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //---------------------------- Change icon image ejercicio_activo -------------------------

        ImageView btnIconEjer = findViewById(R.id.ejer7);
        btnIconEjer.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo, which marks position
        // ejer7 as the current step.
        btnIconEjer.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        //---------------------------------- Info Ejercicios ---------------------------------------

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                // The detail activity has to read these same four keys: titulo, desc, gif and
                // video.
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        //------------------------------------------- anuncios -------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned first, because setUpBottomBanner calls loadAd and
        // setAdListener on it directly.
        setUpBottomBanner();

        //------------------------------------------------------------------------------------------

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the rest in seconds. The timer length, the progress divisor and the resumed
        // timer's percentage all derive from it.
        duration = Integer.parseInt("40");

        //------------------------------------- ProgressBar imagen ---------------------------------

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //------------------------------------------ TTSManager ------------------------------------

        ttsManager = new TTSManager();
        // Initialised before the timer starts, since the finish callback and the buttons queue
        // speech through it.
        ttsManager.init(this);

        //----------------------------------------- CountDownTimer ---------------------------------
        long segundos = duration * 1000L;
        // Ticks every 100 ms so the bar moves smoothly, while the label changes only once per
        // whole second.
        countDownTimer = new CountDownTimer(segundos, 100) { // intervalo de 100 ms
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39950 ms shows 39 and anything under
                    // 1000 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 400. So 40000 ms gives 100, 20000 gives 50
                    // and 399 gives 0, which matches a 0–100 bar.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // porcentaje restante (0-100)
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante

                } else {
                    // The pause paths never cancel the timer themselves. This branch is where a
                    // paused or cancelled timer actually stops, one tick after the flag is set.
                    cancel(); // Cancelar el CountDownTimer si se pausa o cancela la actividad
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or navigation, so no second
                // activity is started.
                if (isPaused || isCanceled) return;
                //------------------------------------ Sonido final
                if (sharedPref.getBoolean("pito", true)) { // pitido
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) { // voz
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(mainIntent);
                Pause_7.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so going
                // back from MainActivity7 does not return to this rest screen.
                Pause_7.this.finishAffinity();
            }
        }.start();

        //--------------------------------------- DialogCerrarRutina------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogCerrarRutina constructor builds and shows the dialog by itself.
                // Setting isPaused stops the countdown while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //--------------------------------------- btn share---------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                // A chooser is used so the user picks the target app on every share, instead of a
                // saved default.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //----------------------------------- Botones playCircle pause circleRight -------------------
        // --------------------------------------- Botón "continuar"----------------------------------
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap unless the screen is paused, so a running countdown is never
                // restarted or duplicated.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) { // Voz
                    String textContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textContinuar);
                }
                // Reanuda la animación GIF
                gifImageView.startAnimation();
                // Reinicia el CountDownTimer con el tiempo restante
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is cancelled here
                    // before the field is replaced.
                    countDownTimer.cancel();
                }
                // The new timer runs only for timeRemaining, but progress is still divided by the
                // full duration. Resuming at 20000 ms therefore continues from 50, not 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer. Any change to what happens after the
                        // rest has to be made in both onFinish bodies.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_7.this, MainActivity7.class);
                        Pause_7.this.startActivity(mainIntent);
                        Pause_7.this.overridePendingTransition(0, 0);
                        Pause_7.this.finishAffinity();
                    }
                }.start();
            }
        });

        // ----------------------------------------- Botón "pausa" -------------------------------------
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la animación GIF
                gifImageView.stopAnimation();
                // Pausa el CountDownTimer
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) { // voz
                    String textpausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textpausa);
                }
            }
        });

//-------------------------------------- pasar al ejercicio anterior--------------------------------
        ImageView btnPrev = findViewById(R.id.left);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the timer stops at its next tick, and an onFinish that
                // still fires returns before opening MainActivity7.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { // voz
                    String textejer = ejercicio0Name;
                    ttsManager.initQueue(textejer);
                }
                Intent next = new Intent(Pause_7.this, MainActivity6.class);
                Pause_7.this.startActivity(next);
                Pause_7.this.overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer's finishAffinity, so
                // activities below it in the task stay.
                finish();
            }
        });

        // --------------------------------------- pasar al próximo ejercicio ---------------------------------
        ImageView btnNext = findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { // voz
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent next = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(next);
                Pause_7.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reanudar la animación cuando la actividad se vuelve visible
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener la animación cuando la actividad está en segundo plano
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Muestra el cuadro de diálogo
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//------------------------------------- anuncios ---------------------------------------------------
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice, so ad requests from the device with this ID are marked as test
     * requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the ad change nothing on the screen.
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
        // The banner is checked for null, as in onPause and onDestroy.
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
        // Cancelling on destroy stops a timer from updating views or launching MainActivity7 after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

//-------------------------------------------DialogCerrarRutina-----------------------------------------------------
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it. The countdown stays paused until
            // the main continue button is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imgClose = dialog.findViewById(R.id.buttonCerrar); //Cuadro de dialogo boton cerrar
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button btnExit = dialog.findViewById(R.id.buttonSalir);// Cuadro de dialogo boton salir
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a timer tick or onFinish still
                    // pending cannot send the user on to MainActivity7.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_7.this.finish();
                    // Returns to the Clase6Nivel2Entreno11 routine screen after this activity has
                    // been finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });

            Button btnContinue = dialog.findViewById(R.id.buttonContinuar);// boton continuar
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused, because resuming
                    // happens solely through the screen's continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
