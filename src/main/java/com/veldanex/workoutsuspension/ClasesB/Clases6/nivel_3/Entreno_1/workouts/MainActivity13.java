/*
 * Runs one timed exercise of a suspension-training routine. It shows the exercise title, an
 * animated GIF read from assets and a 40-second countdown with a progress bar, and it can speak
 * cues through TTSManager. The fields isPaused, isCanceled and timeRemaining connect the timer to
 * the buttons: interrupting controls only set isPaused, the timer cancels itself on its next tick,
 * and Continuar starts a new timer from timeRemaining. The left arrow opens Pause_13, while the
 * right arrow or the countdown ending opens Pause_14, and each of these paths finishes this
 * activity. A bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The exercise text and asset names are set once in onCreate. The anonymous listeners and timer
 * callbacks share the fields declared below.
 */
public class MainActivity13 extends AppCompatActivity {

    /**
     * Used as the title, as the "titulo" extra and in the spoken cue for the left arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name. It is used both to load the GIF here and as the "gif" extra for
     * DetailActivityClases.
     */
    String ejercicioGif;
    /**
     * Passed unchanged as the "video" extra and not read anywhere else on this screen.
     */
    String ejercicioVideo;
    /**
     * Title of the following exercise. It is spoken when moving forward or when the countdown
     * reaches zero.
     */
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Added as a test device to the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. The timer uses duration * 1000 and the progress calculation
     * divides by duration * 10.
     */
    private int duration;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set to true by every interrupting control, and a tick that sees it stops its own timer. Only
     * Continuar resets it to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by either arrow and by Salir in the close dialog so late callbacks skip
     * onCountdownFinish. Continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, from which Continuar restarts. It is 0 until
     * such a tick has run.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the exercise. The countdown halts at its next tick and
                // restarts only through Continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1(MainActivity13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_13);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Metodo para usar gifs
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        byte[] bytes;
        // An IOException from opening or reading the asset is caught. The GIF view then stays
        // empty, but the rest of the screen still starts.
        try {
            inputStream = getAssets().open(ejercicioGif);
            // GifImageView takes the animation as a byte array, so the whole asset is read into
            // memory.
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These copies are captured by the info listener at creation, so later changes to the
        // fields would not reach it.
        final String text = ejercicioName;
        final String descFinal = ejercicioDesc;
        final String gifFinal = ejercicioGif;
        final String videoFinal = ejercicioVideo;

        // Sets the icon for the ejer13 slot in the shared layout.
        ImageView IMG = findViewById(R.id.ejer13);
        IMG.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four values travel under the keys titulo, desc, gif and video. This activity
                // stays open, so going back returns to the paused exercise.
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", text);
                intent.putExtra("desc", descFinal);
                intent.putExtra("gif", gifFinal);
                intent.putExtra("video", videoFinal);
                startActivity(intent);
            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is always 40 because the string is fixed. A non-numeric string would throw
        // NumberFormatException during onCreate.
        this.duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned before this call, since setUpBottomBanner uses it
        // directly.
        setUpBottomBanner();

        // Cuando presionas el boton "Continuar"
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps while the timer is running return here, so no second timer is ever started.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last value saved by a running tick, not from the full duration.
                // The earlier timer is cancelled just above.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Shows whole seconds truncated. For example, 12980 ms displays 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms maps to 100 and
                            // 12980 ms to 32. The bar moves from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or leaving state makes the timer cancel itself, keeping
                            // timeRemaining from the previous running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish after a pause or while leaving must not move to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true when it is unset, so the cue is spoken unless it was
                // switched off.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        //Cuando presionamos el boton "Pausa"
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here. It stops itself on its next 100 ms tick once
                // isPaused is true.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        //Codigo para boton que retrocede la actividad
        ImageView backActivity = findViewById(R.id.left);
        backActivity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before finish() so a pending tick or onFinish cannot call
                // onCountdownFinish and start a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The pausa text and the current title are joined without any separator.
                    ttsManager.initQueue(pausa + name);
                }
                // Going back opens the pause screen before this exercise, while going forward and
                // finishing naturally both open Pause_14.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent); //Esta linea de codigo es la encargada de cambiar el xml o mostrar el siguiente activity corresponiente
                // Passing zero for both animations makes the change of screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Codigo para boton que avanza la actividad
        ImageView nextActivity = findViewById(R.id.right);
        nextActivity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // Same destination as onCountdownFinish, but without resetting the bar or calling
                // SoundPool.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent); //Esta linea de codigo es la encargada de cambiar el xml o mostrar el siguiente activity corresponiente
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton para cerrar la rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cerrar and Continuar in the dialog only dismiss it. The exercise stays paused
                // until Continuar here is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" );
                sendIntent.setType("text/plain");
                // Sharing pauses the countdown, and this activity remains behind the chooser.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners above use ttsManager, but clicks can arrive only after onCreate returns,
        // so it is already created by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms with a tick every 100 ms. textView and progressBar are assigned
        // above because onTick uses them.
        long time = duration * 1000;
        // The Continuar listener repeats this tick and finish logic, so any change must be made in
        // both places.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF each time the screen becomes visible, such as after returning from
        // DetailActivityClases.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the close dialog and pauses the exercise instead of
        // leaving.
        new MainActivity13.DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from onFinish when both flags are false. It clears the bar and plays the SoundPool
     * sound if "pito" (default true) is on. It then speaks the next title and replaces this
     * activity with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Codigo que carga el banner en la parte inferior

    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device, and the banner starts loading at once.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Add an AdListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {

                // Code to be executed when the user has left the ad and returns to app
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused together with the activity.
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
        // Cancelling stops any pending tick from touching views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //FIN

    //CUADRO DIALOGO DE SI QUIERES CERRAR LA RUTINA DE EJERCICIOS
    private class DialogCerrarRutina {

        /**
         * Constructing the object shows the dialog as a side effect, and callers keep no reference
         * to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A back press or an outside tap dismisses the dialog, and the exercise stays paused.
            dialog.setCancelable(true);
            // The transparent background leaves only the custom layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // if buttonCerrar is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so a late timer callback cannot open a pause screen.
                    // finishAffinity closes this activity and those below it in the task, and then
                    // Clase6Nivel3Entreno1 starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent (getApplicationContext(), Clase6Nivel3Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // show() does not block. The choice is handled later by the listeners above.
            dialog.show();
        }
    }
    //FIN
}
