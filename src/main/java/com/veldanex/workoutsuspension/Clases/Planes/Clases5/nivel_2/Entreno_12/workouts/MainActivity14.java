/*
 * Runs one timed exercise of a guided workout: it shows the exercise title and an animated gif
 * from assets, counts down 40 seconds with a text timer and a progress bar, and then moves on to
 * the rest screen before the next exercise. The isPaused and isCanceled flags, along with
 * timeRemaining, are shared by every button handler and both countdown timers. Pause, info, share
 * and close only set isPaused; the running timer then cancels itself on its next tick. Continue
 * starts a new timer from the saved remaining time. The arrow buttons, the end of the countdown
 * and the exit dialog all leave the screen, with optional voice and whistle cues read from default
 * shared preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    //anuncios de google

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built, so ad requests from that device
     * are marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Created near the end of onCreate, after the button listeners are attached; the listeners
     * only use it later, when a button is tapped.
     */
    private TTSManager ttsManager = null;
    private int duration;
    private TextView textView;
    /**
     * Exercise data set once in onCreate; ejercicioNext is spoken when moving forward, and the
     * other four are sent to the detail screen.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * When set, the next onTick of the active timer cancels that timer, and onFinish does not
     * advance. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good, so a pending tick or finish callback does
     * nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick, used as the starting length when the
     * countdown is resumed.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only builds the info dialog and pauses the countdown; isPaused stays true after
                // the dialog, so the user must press continue to restart the timer.
                DialogInfoClases5Nivel2Entreno12 dialog = new DialogInfoClases5Nivel2Entreno12(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        ejercicioNext = getResources().getString(R.string.z75);

        ImageView imageView1 = findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_05);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }   catch (IOException ex) {
            // Se ignora: el gif simplemente no se muestra
        }

        // Copied into final locals so the anonymous info listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //visualizador de imagen ejercicio
        ImageView imageView = findViewById(R.id.ejer14);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; every timer and progress calculation below derives from this
        // value.
        duration = Integer.parseInt("40");

        //anuncios de google
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so a second timer is never started next to a live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read into a local before the new timer starts, because that timer's ticks
                // overwrite the field.
                long timeRemaining = MainActivity14.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last saved remaining time instead of the full duration. The
                // earlier timer is cancelled just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales remaining time to a 0–100 value: with duration 40 the divisor
                            // is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity14.this.timeRemaining = millisUntilFinished; // Guardar el tiempo restante para poder reanudar
                        } else {
                            cancel(); // Cancelar el temporizador si la actividad está pausada o cancelada
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" key has never been stored.
                if(sharedPref.getBoolean("voz", true)) {

                    String texto = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(texto);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // The timer is not cancelled here; its next onTick sees the flag, cancels itself
                // and keeps the last timeRemaining for continue.
                isPaused = true;

            }
        });

        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the still-scheduled timer neither updates
                // views nor jumps to Pause_15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(texto + name);
                }
                // Going back opens the rest screen before this exercise, and finish() removes this
                // screen from the back stack; passing 0, 0 to overridePendingTransition turns off
                // the switch animation.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead announces the next exercise and opens the same rest screen that
                // the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(texto + name);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView closeFab = (ImageView) findViewById(R.id.buttonClose);
        closeFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog1 = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                // The dialog builds and shows itself in its constructor; pausing here stops the
                // countdown while it is open.
                isPaused = true;
            }
        });

        ImageView shareFab = (ImageView) findViewById(R.id.buttonShare);
        shareFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the falling progress value drains the bar from the opposite side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, far from int overflow.
        long timeInMilliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, for example 39999 ms is shown as 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante para poder reanudar
                } else {
                    cancel(); // Cancelar el temporizador si la actividad está pausada o cancelada
                }
            }

            @Override
            public void onFinish() {
                // A timer stopped by pause or exit must not reach the end-of-exercise step.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the activity becomes visible again, such as after returning
        // from the detail screen or the share chooser.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit confirmation as the close button
        // and pauses the countdown.
        DialogCerrarRutina dialog1 = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when the countdown ends while the screen is neither paused nor cancelled. It
     * zeroes the bar, plays the whistle if "pito" is on, announces the next exercise if voice is
     * on, then opens Pause_15 and finishes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(texto + name);
        }
        startActivity(new Intent(MainActivity14.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads one banner request; the listener's callbacks are left empty, so loading and closing
     * the ad need no action here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Exit confirmation whose constructor builds and shows the dialog; callers only create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it just as the
            // close icon and continue do.
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialog = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog1.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog1.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            salir.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Set before leaving so the paused timer cannot move on to the rest screen.
                    isCanceled = true; // Establecer la variable isCanceled en true
                    dialog1.dismiss();
                    // Closes this activity and the ones below it in the task, then opens the
                    // workout screen on its own.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class));
                }
            });

            continuar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // button on the main screen is pressed.
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //mostrar anuncios google
        if (mBottomBanner != null) {
            // Banner pause and resume follow the activity's own onPause and onResume.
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
        // Cancels the active timer so no later tick or finish callback touches views or starts an
        // activity after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
