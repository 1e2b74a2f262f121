/*
 * Runs the rest countdown that comes before the exercise named by trx_05 in a workout sequence,
 * with a looping GIF, a banner ad and optional whistle and spoken cues. onCreate wires every view
 * and starts a countdown whose ticks update a seconds label and a progress bar; when it finishes
 * the screen opens MainActivity7 and closes itself with finishAffinity. The pause, info, share,
 * close and back controls set isPaused, so the next tick cancels the running timer, and Continue
 * builds a fresh timer from the last stored timeRemaining. The arrows and the exit dialog set
 * isCanceled, so a leftover timer cannot navigate again.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Rest length in seconds, and also the divisor that scales remaining milliseconds into
     * progress-bar units.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Name spoken when the left arrow goes back to the previous exercise screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; each timer checks it on every tick and
     * cancels itself, and onFinish returns early while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by an arrow or the exit dialog, so a timer still alive
     * does not open MainActivity7 on top.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; Continue restarts from this. If no tick has
     * stored a value yet, it is still 0 and the restarted timer gets zero duration.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With portrait locked, turning the device does not recreate the activity, which would
        // rerun onCreate and start a new countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView container_18 = findViewById(R.id.buttonInfoClases);
        container_18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and marks the rest paused before the info dialog opens; the
                // countdown halts on its next tick and waits for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_04);

        ejercicioName = getResources().getString(R.string.trx_05);

        ejercicioDesc = getResources().getString(R.string.trx_05);

        ejercicioGif = "trx_05.gif";

        ejercicioVideo = "Le_HtGd7_SU";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory for the view. If it cannot be read, the
            // exception is swallowed and the view is left without bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicio7 = findViewById(R.id.ejer7);
        ejercicio7.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer7 step icon with colorRojo using SRC_IN, so only the icon's shape takes
        // the colour.
        ejercicio7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        final String titulo;
        final String desc;
        final String gif;
        final String video;

        // The anonymous click listener below captures these final locals, which are then sent to
        // the detail screen.
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout container_info = findViewById(R.id.info);
        container_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, so the countdown does not finish and move on while the detail
                // screen is in front.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        //Texto de pausa
        TextView texto_pausa = findViewById(R.id.textPausa);
        texto_pausa.setText(R.string.preparate);

        // Holds the "pito" and "voz" switches, both treated as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración de los segundos de pausa.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the fill is drawn from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Activar Voz
        ttsManager = new TTSManager();
        // Must be initialised with this activity before any initQueue call below.
        ttsManager.init(this);

        //Cronómetro

        long durationInMillis = duration * 1000L;
        // Ticks every 100 ms. The code treats the tick argument as milliseconds left and divides
        // it by 1000 for the label, so 9999 shows as 9.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    // Cancelling inside the tick means the timer stops within one interval after a
                    // pause; timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000L));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100, 4350 ms gives 43
                    // and the bar falls toward 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // A timer cancelled by a pause or an exit may still reach here, and this guard
                // stops it from whistling, speaking or navigating.
                if (isPaused || isCanceled) return;
                //Activar sonido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }
                //Activar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text;

                    text = ejercicioName;

                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task with the same affinity, so
                // Back from MainActivity7 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView container_7 = findViewById(R.id.buttonClose);
        container_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the exit dialog and pauses; the countdown stays stopped until
                // Continue, even if the dialog is dismissed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView container_11 = findViewById(R.id.buttonShare);
        container_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Pauses before the share chooser so the countdown cannot finish behind it.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonReanudar = findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;


                if (sharedPref.getBoolean("voz", true)) {
                    String text;

                    // The spoken resume cue plays before the timer restarts.
                    text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;


                // Continue does nothing while the countdown runs, so only one timer counts down.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled here in case it has not yet reached the tick that
                    // would have cancelled it.
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder but keeps the full-duration divisor, so 7300 ms
                // left resumes the bar at 73, not at a full bar.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000L));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and hand-off as the first timer's onFinish, so a resumed rest
                        // ends the same way.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        //Activar voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String text;

                            text = ejercicioName;

                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text;
                    text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView layoutAnterior = findViewById(R.id.left);
        layoutAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels on its next tick and its
                // onFinish cannot navigate after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text;

                    text = ejercicio0Name;

                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen closes here, unlike the countdown's finishAffinity.
                finish();
            }
        });

        ImageView layoutSiguiente = findViewById(R.id.right);
        layoutSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity7, announcing the
                // same name the countdown would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text;

                    text = ejercicioName;

                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, even if isPaused is still true;
        // the timer itself resumes only through Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
            // super is not called, so Back never closes the screen directly; it pauses and asks
            // through the exit dialog.
            new DialogCerrarRutina(Pause_7.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

    /**
     * All the work happens in the constructor, which builds, wires and shows the dialog; the
     * instance itself keeps nothing.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tap-outside, the close icon or the continue button leaves isPaused
            // set, so the user still has to press Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button container_1 = dialog.findViewById(R.id.buttonSalir);
            final Button container_2 = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            container_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the rest canceled so a timer still pending cannot open MainActivity7
                    // after leaving for Clase5Nivel3Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno3.class));

                }
            });

            container_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }


            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AdView lifecycle is forwarded from the activity's resume and pause, and the null
        // check keeps these calls out while the banner field is unset.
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
        // Cancelling the timer here stops ticks and onFinish from running against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
