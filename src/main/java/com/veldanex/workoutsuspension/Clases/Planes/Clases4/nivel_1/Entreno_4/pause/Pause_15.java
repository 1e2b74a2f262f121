/*
 * Runs a ten-second get-ready countdown before the next exercise, showing that exercise's name and
 * GIF, then hands over to MainActivity15. onCreate wires the views and starts a CountDownTimer
 * whose ticks update the digits, the progress bar and timeRemaining. Pausing works only through
 * the shared flags isPaused and isCanceled, which make the next tick cancel the timer and make
 * onFinish do nothing. Continue builds a fresh timer from timeRemaining. The arrows, the exit
 * dialog and the info, share and detail buttons all set the flags first.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * The running timer checks these flags on every tick and in onFinish. isPaused marks any
     * interruption, and isCanceled marks leaving through the arrows or the exit dialog.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue restarts from this value,
     * which can be up to one tick older than the moment of the pause.
     */
    private long timeRemaining = 0;
    /**
     * ejercicioName is shown as the title, spoken when the count ends and passed to the detail
     * screen; ejercicio0Name is only spoken when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif ;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity, which would restart the
        // countdown from ten seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //** InfoClases **//

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the screen. The GIF stops now, and the timer
                // cancels itself on its next tick; the dialog does not resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno4(Pause_15.this);
            }
        });

        //** strings **//

        ejercicio0Name = this.getResources().getString(R.string.z52);

        ejercicioName = this.getResources().getString(R.string.z55);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //** gif **//

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //don't do anything if there is no gif
        }

        //** Icon de Tabata **//

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //** Vía de entrenamiento **//

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //** detalle ejercicio **//

        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //** AdMob Google **//

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // This must run after mBottomBanner is assigned, because setUpBottomBanner dereferences
        // it.
        setUpBottomBanner();

        //** texto pausa **//

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //** Countdown **//

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The pause length is 10 seconds. duration is reused by every progress calculation,
        // including those of timers started by continue.
        int initialPause = Integer.parseInt("10");
        duration = initialPause;

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill is drawn from the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //** Texto a voz **//

        ttsManager = new TTSManager();
        // Speech is initialised before the timer starts because onFinish and the buttons queue
        // text on it.
        ttsManager.init(Pause_15.this);

        // The timer starts at once with 10 * 1000L = 10000 ms in total and 100 as the tick
        // interval in ms.
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: at 9950 ms the screen shows 9, and it shows 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time is mapped to a 0 to 100 scale for duration 10. For example,
                    // 7300 / (10 * 10) = 73, so the value drops one step per 100 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guardar el tiempo restante
                } else {
                    // A pause or leave takes effect here, at most one tick after the flag is set;
                    // the timer cancels itself rather than being cancelled by the button handler.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard stops a timer that ends during a pause or after leaving from opening
                // MainActivity15 anyway.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the voice stay on until the
                // user turns them off.
                if ( sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if ( sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName; ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from MainActivity15 does not return here.
                finishAffinity();
            }
        }.start();

        //** buttonCerrar **//

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog pauses like the other interruptions, and choosing to stay does
                // not resume the countdown.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //** share **//

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store address as plain text through a system chooser. The
                // countdown stays paused when the user comes back.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //** Play continuar **//

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if ( sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Both flags are cleared before the new timer's first tick; otherwise that tick
                // would cancel the new timer straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer has normally cancelled itself already, and cancelling it again
                    // makes sure two timers never drive the same views.
                    countDownTimer.cancel();
                }
                // Usar el tiempo restante en la cuenta regresiva
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This uses the original duration, not timeRemaining, so the bar
                            // continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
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

        //** play pause **//

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer itself is stopped by its next tick seeing isPaused; this handler only
                // stops the GIF and optionally speaks.
                gifImageView.stopAnimation();
                isPaused = true;
                if ( sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //** buttonLeft **//

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled along with isPaused keeps the still-running timer from firing
                // onFinish while this activity is replaced.
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Going back announces ejercicio0Name before opening MainActivity7. finish()
                // closes only this activity, unlike the finishAffinity used when the count ends.
                Intent intent = new Intent(Pause_15.this, MainActivity7.class); //colocar el nombre de la clase hacia la cual se va a ir
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //** buttonRight **//

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest of the pause goes to the same MainActivity15 as a finished
                // countdown, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if ( sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class); //colocar el nombre de la clase hacia la cual se va a ir
                startActivity(intent);
                overridePendingTransition(0, 0); // desactiva la animación de transición entre actividades
                finish();

            }
        });
    }

    //** GifImageView **//

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility, so it restarts on return from the detail or share screens
        // while the timer stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //** DialogCerrarRutina **//

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of calling super, so back alone never closes the
        // activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Declared as an inner class rather than a static one so its buttons can set the activity's
     * isCanceled and call finish and startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that a timer reaching its end meanwhile
                    // returns from onFinish instead of opening MainActivity15.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent( getApplicationContext(), Clase4Nivel1Entreno4.class ));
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

    //** Google AdMob **//

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
        // banner. The listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity's own lifecycle.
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
        // Cancelling here stops a countdown, paused or not, from calling back into this activity
        // after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
