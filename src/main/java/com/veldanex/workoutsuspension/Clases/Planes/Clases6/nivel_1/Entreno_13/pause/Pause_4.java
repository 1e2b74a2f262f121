/*
 * Runs a timed rest before the next exercise and then hands off to MainActivity4, with a whistle
 * and a spoken exercise name when the "pito" and "voz" preferences allow. onCreate loads the
 * exercise data, wires every control and starts the first CountDownTimer. The timer callbacks, the
 * click handlers and the exit dialog coordinate only through the shared isPaused, isCanceled and
 * timeRemaining fields. Pausing just sets a flag, and the next tick cancels the timer; continuing
 * builds a fresh timer from the saved remainder. The GIF animation and the banner ad follow the
 * activity lifecycle through onStart/onStop and onResume/onPause/onDestroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen before the next exercise. A countdown runs, and when it ends the app moves on to
 * MainActivity4. The user can pause, resume, skip forward or back, open the exercise details, or
 * leave the routine.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Default preferences: "pito" gates SoundPool.playWhistle and "voz" gates every spoken prompt,
     * and both are read with true as the default, so sound and speech stay on until the user turns
     * them off.
     */
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken by the back button; ejercicioName is spoken by the forward button
     * and when the countdown ends.
     */
    String ejercicioName, ejercicio0Name;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Rest length in seconds; the timer runs for duration * 1000 ms, and the progress formula
     * divides by duration * 10 to turn the milliseconds left into a percentage of that length.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, details, share, close and Back; once true, any running timer cancels
     * itself on its next tick, within 100 ms, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on the paths that leave this screen (back, forward, exit); the timer callbacks
     * treat it exactly like isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; a resumed timer starts from this
     * value. It starts at 0 and is written only by ticks.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    //ADMOD BANNER
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotating the device does not recreate the activity, which
        // would restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The countdown is paused before the info dialog opens and stays paused after it closes,
        // because only the continue button clears isPaused.
        ImageView buttonInfo  = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(Pause_4.this);
            }
        });

        //EJERCICIO ACTUAL
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, read as raw bytes below and also passed to the details screen as the
        // "gif" extra.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        //MOSTRAR LA IMAGEN CORRESPONDIENTE AL EJERCICIO
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            // The whole GIF asset is read into memory for GifImageView; if it cannot be opened the
            // exception is ignored, the view shows no animation, and the countdown still runs.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {

            }
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo, so the ejer4 icon
        // appears solid red.
        ImageView img = (ImageView) findViewById(R.id.ejer4);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClases=findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_06);

        // The details listener captures these local copies, taken once here, so it sends the
        // values the fields held at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;

        // Opens DetailActivityClases with the title, description, GIF name and video id as extras.
        // The countdown is paused and does not resume on return, because onStart restarts only the
        // GIF.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The parsed value is always 10, so each rest lasts 10 * 1000 = 10000 ms with a tick every
        // 100 ms.
        duration = Integer.parseInt("10");
        progressBar =  (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress
        // falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // Initialised once here; every spoken prompt below queues text on this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Each tick checks the flags first; a paused or canceled tick cancels the timer without
        // touching timeRemaining, so that field keeps the last unpaused value. Otherwise the label
        // shows whole seconds by integer division (9999 ms shows 9), and progress is millis / (10
        // * 10) = millis / 100, so 10000 ms gives 100 and 2500 ms gives 25.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000L);
                    int progress = (int)(millisUntilFinished/(duration * 10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A pause that lands after the last tick but before the finish stops the hand-off
                // here; timeRemaining still holds that last tick, so continue restarts from it.
                if (isPaused || isCanceled) return;

                //sonido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent pauseIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task, so Back from MainActivity4
                // cannot return to this rest screen.
                finishAffinity();
            }
        }.start();

        // Shows the exit dialog and pauses; the dialog's stay option only dismisses it, so the
        // countdown waits until continue is pressed.
        ImageView buttonCerrar  = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // The countdown is paused before the share chooser opens, and it is not resumed on return.
        ImageView buttonCompartir  = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                String msg = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Ignored unless paused, so a second press cannot start a parallel timer. Both flags are
        // cleared and the old timer is cancelled in case it has not yet reached a tick that
        // cancels it. A new timer then starts from timeRemaining.
        ImageView buttonContinuar  = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer lasts only timeRemaining, but progress still divides by the full
                // duration * 10, so with 4300 ms left the bar resumes at 4300 / 100 = 43 rather
                // than 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000L);
                            int progress = (int)(millisUntilFinished/(duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // Behaves like the first timer's finish: guarded by the flags, then
                        // whistle, spoken name and the hand-off to MainActivity4 through
                        // finishAffinity.
                        if (isPaused || isCanceled) return;

                        //voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent pauseIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(pauseIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag; the running timer cancels itself on its next tick, up to 100 ms
        // later, and timeRemaining keeps the value from the tick before it.
        ImageView buttonPausar  = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Goes back to MainActivity3 with finish(), which closes only this screen, unlike the
        // finishAffinity used when the countdown ends. ejercicio0Name comes from the same string
        // resource as ejercicioName, so the spoken name matches the forward button's.
        ImageView buttonTras  = findViewById(R.id.left);
        buttonTras.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer before the screen is left, so its onFinish
                // cannot also start MainActivity4.
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent pauseIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips the rest: both flags stop the timer, and MainActivity4 opens at once without the
        // whistle.
        ImageView buttonSiguiente  = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent pauseIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        // Restarts the GIF every time the screen becomes visible, including after returning from
        // details or share, even while the countdown stays paused.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so Back never leaves directly; it opens the exit dialog and pauses,
     * like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so callers only create it. As an
     * inner class, its buttons set isCanceled and call finish and startActivity on the enclosing
     * activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside also dismisses the dialog, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show around the
            // dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that no pending timer callback can open
                    // MainActivity4 while the routine screen Clase6Nivel1Entreno13 is being
                    // opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads one banner request in which DEVICE_ID is registered as a test device. The listener's
     * callbacks are empty, so load results change nothing on screen.
     */
    private void setUpBottomBanner() {
        // Creando solicitud de anuncio.
        AdRequest solicitudAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Carga el AdView con la solicitud de anuncios.
        mBottomBanner.loadAd(solicitudAdRequest);

        // Set an AdListener.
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
        // Forwards the activity lifecycle to the AdView; onPause below mirrors this.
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
        // Cancelling here stops ticks from touching views of a destroyed activity and stops a late
        // finish from starting MainActivity4.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
