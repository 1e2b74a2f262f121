/*
 * Shows a ten-second rest screen before the exercise whose name, description, animation and video
 * id are set in onCreate, with a countdown that, when it runs out, plays an optional whistle,
 * speaks the exercise name and opens MainActivity7. Pausing works through two shared flags:
 * isPaused and isCanceled make the running timer cancel itself on its next tick and make onFinish
 * return without navigating. timeRemaining records the last ticked value, so Continue can build a
 * new timer from that point. Left and right buttons jump straight to MainActivity6 or
 * MainActivity7. A close or back press opens a dialog that can leave the routine for
 * Clase4Nivel3Entreno3.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.Clase4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.DialogInfoClases4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate before any timer starts, so every onFinish and button
     * handler can queue speech through it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the first timer's total and is also the divisor base when
     * milliseconds are turned into progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every handler that interrupts the rest (info, details, share, pause, close, back,
     * left, right) and cleared only by Continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or Salir in the close dialog), so a pending
     * timer callback cannot also start the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, updated only while the timer runs, so a paused rest
     * resumes from about where it stopped.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back to MainActivity6; ejercicioName is shown as the
     * title and spoken when moving on to MainActivity7.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the info dialog stops the animation and pauses the countdown; only
                // Continue restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno3 dialogInfo = new DialogInfoClases4Nivel3Entreno3(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // ¿Para que aparezca el nombre de ejercicio ?
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ¿Para que aparezca el ejercicio gif ?
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen works without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ¿Para que el imagen cambie de color a rojo ?
        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        // ¿Para que aparezca la imagen del ejercicio ?
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        // ¿Para que la información aparezca en otra actividad ?
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Tapping the info row pauses the rest and sends the four strings to DetailActivityClases
        // under the keys it reads: titulo, desc, gif and video.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //  ¿Para que aparezca preparate ?
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 10 seconds, so the first timer runs for 10 × 1000 = 10,000 ms.
        duration = Integer.parseInt("10");

        // ¿Para que aparezca temporizador ?
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the bar fills and drains from the opposite side of its default
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks are requested every 100 ms. The anonymous timer reads the activity's flags, so a
        // pause takes effect on the next tick and not at once.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing cancels this timer instead of suspending it; resuming always needs a new
                // timer built from timeRemaining.
                if (isPaused) {
                    cancel();
                } else {
                    if (!isCanceled) {
                        // Whole seconds, truncated: at 7,500 ms the label shows 7.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Divides by duration × 10 = 100, so 7,500 ms gives progress 75 and the
                        // full 10,000 ms gives 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }
            }

            public void onFinish() {
                // A timer that was paused or left in its last moments must not play sounds or open
                // the next exercise.
                if (isPaused || isCanceled) return;
                // ¿Para que suene un pito ?
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // ¿Para que el dispositivo hable ?
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity, unlike the left and right buttons' finish, also closes the other
                // activities of this task below the rest screen.
                finishAffinity();
            }

        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; the object itself is not kept.
                DialogCerrarRutina miDialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                txtIntent.setType("text/plain");
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(txtIntent, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing while the timer is running, so repeated taps cannot start
                // a second, competing timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Cleared so a rest that Salir marked as cancelled but did not leave can count
                // down again.
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue builds a new timer from timeRemaining, after cancelling the first one in
                // case it has not yet cancelled itself.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused) {
                            cancel();
                        } else {
                            if (!isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick
                // and keeps its last timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the still-running timer cancels on its
                // next tick and its onFinish skips the whistle and navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen and announces that exercise by its own
                // name.
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and goes to the same screen that the timer's
                // onFinish opens.
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animation follows visibility; onStop stops it when the screen is hidden, and it restarts
        // here even if the rest is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // ¿Que hacer cuando se presione el botón de atrás?
        DialogCerrarRutina miDialogo1 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //        ANDROID ADMOB

    /**
     * Setup Google AdMob banner ad
     **/
    private void setUpBottomBanner() {
        // The request is built with the device id constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity, and destroyed in onDestroy.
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
        // Stops the current timer, whether it is the first one or a later one from Continue, so no
        // tick touches the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a borderless close dialog in its constructor. Only Salir leaves the rest
     * screen; the other two buttons dismiss it and leave the rest paused until Continue is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog miDialogo;

            miDialogo = new Dialog(context);
            miDialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses the dialog, with the same paused
            // result as buttonCerrar.
            miDialogo.setCancelable(true);
            miDialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            miDialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = miDialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = miDialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = miDialogo.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    miDialogo.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the rest as cancelled so a timer callback that runs during shutdown
                    // does not open MainActivity7.
                    isCanceled = true;
                    miDialogo.dismiss();
                    finish();
                    // Returns to the Clase4Nivel3Entreno3 screen after this activity has been told
                    // to finish.
                    startActivity(new Intent(getApplicationContext(),Clase4Nivel3Entreno3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    miDialogo.dismiss();
                }
            });
            miDialogo.show();
        }
    }

}
