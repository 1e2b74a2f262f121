/*
 * Runs a 40-second rest countdown before the exercise whose texts come from the z78 resources,
 * then opens MainActivity12. onCreate fills the screen from resources and assets, starts the timer
 * and wires the buttons. The timer callbacks and the buttons talk only through the shared fields
 * isPaused, isCanceled and timeRemaining. Pausing sets a flag that makes the next tick cancel the
 * timer, and resuming builds a fresh timer from timeRemaining. The skip buttons and the exit
 * action in the close dialog set isCanceled, so a timer still pending cannot also open a screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It also scales the progress bar, so
     * changing it changes both the timer and the bar divisor.
     */
    private int duration;
    /**
     * ejercicioName is the exercise that follows this rest and is spoken when moving forward.
     * ejercicio0Name is the one before it and is spoken when going back.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc;
    String ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Passed to the ad request builder to mark that device as a test device.
     */
    public static final String DEVICE_ID =
            "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every button that overlays or leaves the screen. A tick that sees it cancels the
     * timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through a skip button or the dialog's exit action. It stops
     * ticks and onFinish the same way isPaused does, and continue also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a running tick, in ms. Resume starts its new timer from
     * this value, and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait. A configuration change would otherwise rerun onCreate, which builds
        // and starts another countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and sets isPaused. The countdown cancels
                // itself on its next tick and stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed here, and the reference is not used afterwards.
                DialogInfoClases6Nivel3Entreno19 dialog1 = new DialogInfoClases6Nivel3Entreno19(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name of the GIF and a video identifier. Both go to the detail screen, and the
        // GIF is also loaded below.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view. If it cannot be opened
        // or read, the exception is dropped and the screen continues without an animation.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer12 icon with colorRojo. SRC_IN keeps the icon's shape and replaces its
        // colours.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Copied into locals so the anonymous listener below can capture them as effectively final
        // values.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen pauses the countdown first. Coming back does not resume it;
                // only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is assigned, because setUpBottomBanner loads the ad into that
        // view.
        setUpBottomBanner();
        TextView textToSet = (TextView) findViewById(R.id.textPausa);
        textToSet.setText(R.string.preparate);

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String num = "40";
        duration = Integer.parseInt(num);
        progressBar = findViewById(R.id.progressBar);
        // The rotation draws the bar mirrored, so it empties from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is set up before the countdown starts, because onFinish and several
        // buttons queue text on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 s becomes 40000 ms, with 100 passed as the tick interval. Each tick shows whole
        // seconds (39950 ms shows 39) and sets the bar to millis/(duration*10): 40000/400 = 100 at
        // the start, 20000/400 = 50 halfway, and anything under 400 ms gives 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Nothing outside this callback stops the timer on pause; the branch below does it
                // on the next tick. timeRemaining therefore keeps the last value from before the
                // pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // Cancelar el temporizador
                    cancel();
                }
            }

            // Reached only if no tick saw a pause or cancel flag. It announces the next exercise,
            // then opens MainActivity12 with no animation. finishAffinity clears this activity and
            // the ones below it in the task.
            public void onFinish() {
                // If either flag is set when the countdown ends, nothing is announced and no
                // screen is opened.
                if (isPaused || isCanceled) return;

                //Reproducir imagen de voz
                final String text = ejercicioName.toString();
                // Both preferences default to true, so the whistle and speech play unless false
                // has been stored for them.
                if (sharedPref.getBoolean("pito", true)) {
                    //Reproducir pitido
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }
                // Set explicitly because the last tick may have left a small value, such as 1 for
                // a tick at 500 ms (500/400).
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Boton cerrar
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog builds and shows itself in its constructor. The countdown is
                // paused so it cannot run out and move on while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses like the other overlays. The chooser offers apps that accept
                // plain text, and the text sent is a fixed store link.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        // Boton reanudar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless something has paused the countdown, so tapping it while the
                // timer runs cannot start a second timer.
                if (!isPaused) return;
                //Reproducir imagen de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Reanudar la cuenta regresiva desde el tiempo restante
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may still be pending if no tick has run since the pause, and
                    // its flags are clear again now. Without this cancel, both timers would run
                    // and both could open the next screen.
                    countDownTimer.cancel();
                }
                // Resume builds a new timer from timeRemaining rather than restarting the first
                // one. The bar stays on the same scale because the divisor still uses the full
                // duration. This onFinish plays the whistle, like the first timer's.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same divisor as the first timer. Resuming at 12000 ms shows 12 and
                            // sets the bar to 30, so the bar continues from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            // Cancelar el temporizador
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Same guard as the first timer: a pause or skip set before the end makes
                        // this finish do nothing.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Reproducir imagen de voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName.toString();
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Boton pausa
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // and pressing continue rebuilds it from timeRemaining.
                isPaused = true;
                //Reproducir imagen de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the countdown stops on its next tick and its onFinish does
                // nothing. Then the previous exercise name is spoken and MainActivity11 is opened.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name.toString();
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is closed here, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward sets both flags, so the countdown cannot later fire its own
                // onFinish and open MainActivity12 a second time.
                isPaused = true;
                isCanceled = true;
                //Reproducir imagen de voz
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName.toString();
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // As with going back, only this activity is finished, and the rest of the task
                // stays.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whether or not isPaused is set.
        // The countdown itself resumes only through the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It shows the close dialog and
        // pauses, as the close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener( new AdListener() {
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
        if (mBottomBanner != null) {
            // Forwards the activity's resume and pause to the banner view.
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
        if (countDownTimer != null) {
            // Stops a timer that is still pending when the activity is destroyed, for example
            // after a skip or finishAffinity, so its callbacks do not run afterwards.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog in the constructor. It does not touch isPaused, so
         * closing it by any route except exit leaves the countdown paused until continue is
         * pressed.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the two dismiss buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonSalir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // The view with id buttonSalir is the exit action. The view with id buttonCerrar only
            // dismisses.
            Button cancelar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so a pending tick or onFinish cannot open
                    // the next exercise. Then this screen finishes and Clase6Nivel3Entreno19 is
                    // opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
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
}
