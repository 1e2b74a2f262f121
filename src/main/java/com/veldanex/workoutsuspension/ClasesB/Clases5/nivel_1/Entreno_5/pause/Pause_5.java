/*
 * Runs a 60-second rest countdown between exercises in one routine, showing the next exercise's
 * name, its animated GIF, a progress bar and the remaining seconds. The countdown started in
 * onCreate shares two flags, isPaused and isCanceled, with every button handler. The handlers only
 * set these flags, and the timer cancels itself on its next tick. Continue builds a fresh timer
 * from timeRemaining. A timer that finishes unpaused can whistle and speak the exercise name,
 * depending on settings, then opens MainActivity5. The arrow buttons jump straight to
 * MainActivity4 or MainActivity5, and the exit dialog returns to Clase5Nivel1Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Its state lives in fields because the anonymous listeners and timers created in onCreate keep
 * reading and writing it after onCreate returns.
 */
public class Pause_5 extends AppCompatActivity {

    /*
     * We declare some variables
     */

    private int duration;

    /**
     * Rotated 180 degrees in onCreate and refilled from the remaining milliseconds on every
     * unpaused tick.
     */
    private ProgressBar progressBar;

    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, detail, share, close, back-key and arrow handlers and checked by
     * both timers; only the Continue handler clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set only when the screen is being left (both arrows and the exit button of the close
     * dialog), so a timer that still ticks or reaches its end afterwards does nothing.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick; Continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;

    /**
     * Spoken when the back arrow returns to MainActivity4.
     */
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //region onCreate
        super.onCreate(savedInstanceState);
        // With portrait locked, rotating the device does not recreate the activity, which would
        // rerun onCreate and restart the countdown from 60 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //region  Info del ejercicio
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the animation and the countdown while the info dialog is open; nothing
                // here resumes it, so the countdown stays paused until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(Pause_5.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.trx_01);

        //Nombre del Ejercicio
        ejercicioName = this.getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // Asset file name, used both to load the GIF below and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        //endregion

        //region Cargar Nombre del ejercicio
        TextView titulo = findViewById(R.id.titulo);

        //Cambiamos el título
        titulo.setText(ejercicioName);
        //endregion

        //region Cargar .gif
        gifImageView = findViewById(R.id.gifImageView);

        //Cambiamos la imagen
        try {
            // The whole asset is read into memory because GifImageView takes a byte array; if the
            // asset cannot be opened the exception is swallowed and the view shows nothing.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //endregion

        //region Colorear ícono
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces all its colors with the red tint.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //endregion

        //region Cambio la imagen según la actividad
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        //endregion

        //region ir a detalle clases
        //Llamamos al objeto tipo LinearLayout para identificarlo en nuestro Layout.
        LinearLayout linearLayout = findViewById(R.id.info);
        //Realizamos un evento clic sobre el LinearLayout identificado previamente.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before the detail screen opens and is still paused on
                // return, since only Continue clears isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                //Generamos un objeto tipo Intent que lleve hacia la activity que deseamos abrir.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                //Enviamos variables a través del putExtra
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                //Una vez establecidos los valores, sólo tenemos que abrir la nueva actividad indicada con startActivity().
                startActivity(intent);
            }
        });
        //endregion

        //region Configurar bannerAd
        //Calling new adView
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Loading first Ad
        setUpBottomBanner();
        //endregion

        //region Cargar valores por defecto
        /*
         * We traduce text
         */

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Both timers and the voice prompts read "pito" and "voz" from here, and each defaults to
        // true when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String default_value = "60";
        // Parsing the constant string always gives 60, so every rest on this screen lasts 60
        // seconds.
        duration = Integer.parseInt(default_value);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation((float) 180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialized before any handler or timer can call initQueue on it.
        ttsManager.init(this);
        //endregion

        //region Cargar Countdown
        long durationms = duration * 1000;

        // A 100 ms tick moves the bar ten times a second, while the seconds text changes only once
        // per 1000 ms.
        long tick = 100;

        // With duration 60 the int product 60 * 1000 widens to 60,000 ms. The timer starts at
        // once, and later clicks only stop it through the flags or replace it from Continue.
        countDownTimer = new CountDownTimer(durationms, tick) {
            @Override
            public void onTick(long l) {
                // Pausing works by setting a flag and letting the next tick cancel the timer. The
                // last remaining time is kept in timeRemaining so a resume can pick up from it.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59,900 ms shows 59 and anything under 1000 ms
                    // shows 0.
                    textView.setText(String.valueOf(l / 1000));
                    // Dividing by duration * 10 turns milliseconds into a percentage of the full
                    // rest. For 60 s the divisor is 600, so 60,000 ms gives 100, 30,000 gives 50
                    // and 599 gives 0.
                    int progressNew = (int) (l / (duration * 10));
                    progressBar.setProgress(progressNew);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a paused or abandoned screen from whistling, speaking or navigating if the
                // timer still reaches its end.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = ejercicioName;
                    ttsManager.initQueue(textTTS);
                }
                progressBar.setProgress(0);

                Intent intent5 = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent5);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back after the next exercise opens does not land on this rest
                // screen.
                finishAffinity();
            }
        }.start();
        //endregion

        //region cerrar ejercicio
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown, and both dismiss buttons leave it
                // paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region Compartir
        ImageView images = findViewById(R.id.buttonShare);
        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //endregion

        //region Forward Next

        ImageView forward = findViewById(R.id.continuar);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only while paused.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long remaining = timeRemaining;

                long tick = 100;

                // Cancelling here stops the old timer even if none of its ticks has seen the pause
                // yet, before the replacement starts from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remaining, tick) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Uses the original duration, not the resumed length, so a resume from
                            // 30,000 ms still shows 50 rather than jumping back to full.
                            int progressNew = (int) (l / (duration * 10));
                            progressBar.setProgress(progressNew);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textTTS = ejercicioName;
                            ttsManager.initQueue(textTTS);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //endregion

        //region Pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag. The running timer stops at its next tick, and
                // timeRemaining keeps the value from the last tick before the pause.
                gifImageView.stopAnimation();
                isPaused = true;

                // The spoken pause prompt follows the same "voz" setting as the timer's voice
                // output.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });
        //endregion

        //region Backwards
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the current timer cancel on its next tick and makes its
                // onFinish return early, even if it fires before this activity is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = ejercicio0Name;
                    ttsManager.initQueue(textTTS);
                }

                Intent intent4 = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, this uses finish, so only this screen closes.
                finish();
            }
        });
        //endregion

        //region Forward

        ImageView forward5 = findViewById(R.id.right);
        forward5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Stops the countdown as the back arrow does, then skips the rest of the pause and
                // goes straight on to MainActivity5.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textTTS = ejercicioName;
                    ttsManager.initQueue(textTTS);
                }

                Intent intent4 = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent4);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

        //endregion
    }

    //region metodo y Clase cerrar rutina
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again, even when the
        // countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown itself is not paused here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: instead of closing, it shows the exit dialog and
        // pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog in one step. Its buttons work on the outer
     * activity's isCanceled flag and call finish on it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            //Cancelamos las opciones del titulo del dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which leaves
            // the countdown paused just like the close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawn shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Declaramos las variables del layout
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Programamos las acciones de los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left, so the paused timer cannot open MainActivity5
                    // after the user exits to Clase5Nivel1Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //endregion

    //region BannerAd

    private void setUpBottomBanner() {
        //Setting up adRequest
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is built with the test device id and loaded as soon as the banner view is
        // found in onCreate.
        mBottomBanner.loadAd(adRequest);

        //Setting Listener on addView
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty, so loading or closing the ad has no effect on the
            // countdown.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    //endregion

    //region Activity Lifecycle
    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume and pause follow the activity's own so ad work stops while the
        // screen is in the background.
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
        // Cancelling on destroy keeps a live timer from ticking or finishing against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion
}
