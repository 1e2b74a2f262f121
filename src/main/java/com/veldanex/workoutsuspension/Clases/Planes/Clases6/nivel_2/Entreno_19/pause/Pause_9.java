/*
 * Runs a 40-second rest countdown that shows the coming exercise's name and looping GIF, then
 * opens MainActivity9 with an optional whistle and spoken exercise name. The timer callbacks and
 * the buttons share three fields: isPaused, isCanceled and timeRemaining. Pausing only sets a
 * flag, and the next tick cancels the timer. The continue button then builds a new timer from the
 * last remaining time it recorded. The arrows jump straight to MainActivity8 or MainActivity9,
 * while close and back both pause and ask through DialogCerrarRutina whether to leave the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * The animation is stopped by every pause path and by onStop, and started again by continue
     * and onStart.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds. It scales the timer to milliseconds and is the divisor base
     * for the progress value on every tick.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * When set, the next onTick cancels the running timer and onFinish does nothing. Only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit button, so a tick still queued stops the
     * timer instead of updating views or navigating.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last ticked remaining milliseconds. The continue button uses it as the length of
     * its replacement timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    String ejercicioName,
            ejercicio0Name,
            ejercicioGif,
            ejercicioVideo,
            ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops the GIF and the countdown while the info dialog is open, and the user
                // resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno19(Pause_9.this);
            }
        });

        //Nombres
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the view takes raw bytes. If opening
            // fails, the view stays empty and the countdown still runs.
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // The anonymous listener below captures these final local copies.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the detail screen pauses the rest, so the countdown does not run out and
                // navigate away while the user is reading.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // This needs the assignment above to have run, or the banner reference is still null.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds becomes 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned by half a circle, so it empties from the opposite side as time
        // runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_9.this);
        long totalDuration = duration * 1000;

        // The timer ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    // A stopped timer cannot be resumed. Continuing needs the new timer the
                    // continue button creates.
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39.
                    long seconds = l / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Remaining time as a percentage of the full duration
                    final int progreso = (int) (l / (duration * 10));
                    // With duration 40 the divisor is 400, so 20000 ms left gives 50.
                    progressBar.setProgress(progreso);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // The flags are checked again here because a timer can reach its end without
                // another tick having cancelled it.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" settings count as on when they have never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so the next exercise is left as the root.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The close button pauses like back does, and the dialog's dismiss options leave
                // it paused until continue is tapped.
                new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown because the chooser covers the screen.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless something has paused the rest, so a second running
                // timer is not started while one is active.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never drive
                    // the same views.
                    countDownTimer.cancel();
                }
                // The new timer starts from the last recorded remaining time. For example, a pause
                // at 12300 ms left resumes with 12300 ms, and the progress keeps the 40-second
                // scale because the same divisor is used.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = l / 1000;
                            textView.setText(String.valueOf(seconds));
                            // The progress is still divided by the full duration, not the shorter
                            // remaining time, so the bar keeps going from where it stopped.
                            final int progreso = (int) (l / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = l;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer stops itself on its next tick and keeps
                // timeRemaining for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any tick still in flight cancel the timer and makes
                // onFinish skip its own navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }
                // The arrow goes back to the previous exercise screen, and finish removes only
                // this screen, unlike the finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward leads to the same screen the countdown would open, without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows the screen becoming visible or hidden, whatever state the
        // countdown is in.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the confirmation dialog and pauses the countdown.
        new Pause_9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is all a caller
     * needs to do. Its listeners change the outer activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A touch outside or the back key dismisses the dialog like the close icon does, and
            // the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg) {
                    // isCanceled makes sure no tick or finish from the paused timer can navigate
                    // after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exiting returns to the Clase6Nivel2Entreno19 screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown, and the continue button on the
                    // main screen must be used for that.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Builds the banner request with the test device id and loads it into the bottom banner. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottomBanner);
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
        // The null checks cover a lifecycle callback running while the banner reference is not
        // set.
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
        // Cancelling here stops any tick or finish from running against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
