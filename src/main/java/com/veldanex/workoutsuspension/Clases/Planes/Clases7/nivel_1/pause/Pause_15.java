/*
 * Runs a 65-second rest countdown before the exercise named by R.string.z49, showing that
 * exercise's title, looping GIF and a progress bar that empties as time passes. A CountDownTimer
 * ticking every 100 ms updates the seconds text and the bar and stores the last remaining time in
 * timeRemaining. The pause, info, share, close and back actions set isPaused, so the next tick
 * cancels the timer, and the continue button starts a new timer from timeRemaining. When a timer
 * finishes without being paused or cancelled, it may whistle and speak the exercise name,
 * depending on preferences, and then opens MainActivity15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_15 extends AppCompatActivity {

    /**
     * Default preferences; the "pito" key turns the whistle on or off and "voz" turns speech on or
     * off, and both default to true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds; it also scales the progress value so that the full time maps to
     * 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * isPaused makes the running timer cancel itself on its next tick; isCanceled also blocks
     * onFinish, and unlike isPaused it is set only when leaving the screen.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last accepted tick, used by the continue button as the length of
     * the new timer.
     */
    private long timeRemaining = 0;

    String ejercicio0Name,
            ejercicioName,
            ejercicioGif,
            ejercicioDesc,
            ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Establecer orientación portrait (vertical)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = (findViewById(R.id.buttonInfoClases));

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation stops and the countdown is paused before the info dialog opens;
                // the user must press continue to resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z75);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView ejercicio = (findViewById(R.id.titulo));
        ejercicio.setText(ejercicioName);

        gifImageView = (findViewById(R.id.gifImageView));

        // The GIF asset is read fully into memory and handed to the view as bytes; if opening or
        // reading fails, the exception is ignored and no animation is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer15 = ((ImageView) findViewById(R.id.ejer15));
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = ((ImageView) findViewById(R.id.image));
        image.setImageResource(R.drawable.clases_07);

        // These final copies are captured by the info listener below and sent as Intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (findViewById(R.id.info));

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is already paused here, so on return the user resumes it with the
                // continue button.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (findViewById(R.id.textPausa));
        pausa.setText(R.string.preparate);

        //nos vamos a traer los valores de sharepreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 65 seconds gives a timerDuration of 65000 ms below.
        duration = Integer.parseInt("65");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite edge, so it appears to drain as
        // the progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //ttsManager para pronunciar el nombre del ejercicio
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Iniciar progressBar
        long timerDuration = (long) duration * 1000;
        // Ticks every 100 ms; a paused or cancelled state is noticed on the next tick, and the
        // timer then cancels itself.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds, for example 64999 ms shows as 64.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millisUntilFinished / (10 * 65) = millisUntilFinished / 650, for
                    // example 65000 gives 100, 32500 gives 50 and 649 gives 0.
                    int a = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(a);

                    // Saved on every accepted tick so that a later resume starts from at most
                    // about 100 ms after the pause.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a paused or cancelled timer from moving to the exercise screen.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito",true))
                    SoundPool.playWhistle(getApplicationContext());

                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity, not finish, so that after the rest the activities of this task
                // are closed and MainActivity15 is left as the screen to come back to.
                finishAffinity();
            }
        }.start();

        //finalizar entrenamiento
        ImageView close = findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor, so the unused reference is enough;
                // pausing here keeps the timer still while the dialog is open.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown, which stays paused after the chooser returns until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView btnContinuar = (findViewById(R.id.continuar));

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so a second press while running cannot start an extra
                // timer.
                if (!isPaused) return;
                //hablar para continuar
                if(sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The new timer runs only for the saved remaining time, so a resume after 20 s of
                // a 65 s rest runs for about 45000 ms.
                long timerDuration = timeRemaining;
                // Any old timer is cancelled before the field is replaced, so that only one timer
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 65, so the progress keeps the same scale as the
                            // first timer and continues from where it stopped.
                            int a = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(a);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: the screen changes only if the countdown
                        // was neither paused nor cancelled at the end.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPausa = (findViewById(R.id.pausa));

        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, within
                // about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                //hablar para Pausa
                if(sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView btnAnterior = (findViewById(R.id.left));

        btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish can't open a screen after this one.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    // Speaks ejercicio0Name (R.string.z75), the name tied to the previous screen,
                    // MainActivity14.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this activity is finished, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView btnSiguiente = (findViewById(R.id.right));

        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens MainActivity15 at once, speaking the
                // same name that onFinish would speak.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible; the countdown state is not
        // changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the countdown and asks through the exit dialog.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device before the ad loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events have no effect on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //onResume y onPause del AdView
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused along with the activity's own lifecycle.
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
        // Cancelling the timer here stops any further ticks or onFinish from touching views or
        // starting activities after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancellable, untitled dialog with a transparent background; only the
         * exit button changes state, and the close and continue buttons just dismiss it, leaving
         * the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes sure the paused timer cannot fire onFinish later; the
                    // activity then finishes and opens Clase7ActivityNivel_1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent1 = new Intent(getApplicationContext(), Clase7ActivityNivel_1.class);
                    startActivity(intent1);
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
}
