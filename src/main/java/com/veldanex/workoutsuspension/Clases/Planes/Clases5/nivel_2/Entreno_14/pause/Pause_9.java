/*
 * Runs the rest period before the next exercise of a workout. It shows a looping GIF with the
 * exercise title, counts down 40 seconds on a text view and a reversed progress bar, then opens
 * MainActivity9. Two flags, isPaused and isCanceled, are shared by every click handler and timer
 * callback: setting either makes the running timer cancel itself on its next tick and skip its
 * finish work. Each tick stores the remaining milliseconds so the continue button can build a
 * fresh timer from that point. The arrow buttons jump to MainActivity8 or MainActivity9, and the
 * close button or back key opens a dialog that can leave to Clase5Nivel2Entreno14.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate and used for every spoken cue: the exercise name when the countdown ends
     * or on next/previous, and the pause and resume strings.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds, also the base of the divisor that turns remaining milliseconds into
     * a 0 to 100 progress value.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back. A timer tick that sees it true cancels the timer,
     * and the continue button only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving toward another screen so a pending timer runs no finish work; continue
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a tick and the start value for the timer that continue
     * creates; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * The previous-exercise button speaks ejercicio0Name, while the countdown end and the next
     * button speak ejercicioName; both are loaded from the same string resource below.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Header info icon: freezes the GIF and pauses the countdown, then creates the plan's info
        // dialog.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno14 dialogInfo = new DialogInfoClases5Nivel2Entreno14(Pause_9.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name that is read into bytes below; the video value is passed unchanged to
        // the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView title = findViewById(R.id.titulo);

        title.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF from assets into memory for GifImageView. If the asset cannot be
        // opened, the exception is caught and the screen carries on without an animation.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);

        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon red with SRC_IN, so only its non-transparent pixels take the color.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_05);

        // Final copies so that the anonymous click listener below can read them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info_button = findViewById(R.id.info);

        // Info row: pauses like the header icon, then opens DetailActivityClases with the title,
        // description, GIF asset name and video id under the keys that screen reads.
        info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Banner publicitario
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausaText = findViewById(R.id.textPausa);

        pausaText.setText(R.string.preparate);

        // The default preferences hold the "pito" and "voz" booleans, which are checked before
        // each whistle or spoken cue and default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración del ejercicio
        duration = Integer.parseInt("40");

        //Progressbar
        progressBar = findViewById(R.id.progressBar);

        // Turned 180 degrees so the shrinking progress value drains from the opposite end.
        progressBar.setRotation(180);

        //Temporizador ejercicio
        textView = findViewById(R.id.timer);

        // Init gets this activity as its context before any initQueue call made by the handlers
        // below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convierte la duración de segundos a milisegundos
        long durationInMillis = duration * 1000;

        // 40 seconds gives 40000 ms. Ticks every 100 ms, so the seconds text and the bar update
        // smoothly and a pause is noticed within about a tenth of a second.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Progress is remaining millis divided by duration*10, which gives a percent. With
                // 40 s the divisor is 400, so 40000 ms shows 100 and 20000 ms shows 50. The
                // seconds text truncates, so 39950 ms shows 39.
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto del TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Actualiza el progreso del ProgressBar en porcentaje
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancel stops this timer without calling onFinish, and timeRemaining keeps
                    // the last unpaused value for resuming.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or cancel, so no sound,
                // speech or navigation happens then.
                if (isPaused || isCanceled) return;

                //Reproduce un pitido
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                //Pronuncia el ejercicio
                if (sharedPref.getBoolean("voz", true)) {

                    String utteranceId = ejercicioName;

                    ttsManager.initQueue(utteranceId);
                }

                // Cuando el temporizador termina, establece el ProgressBar en 0
                progressBar.setProgress(0);
                // Goes to the next exercise screen with no transition animation.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task that share its affinity,
                // unlike the arrow buttons, which close only this one.
                finishAffinity();
            }
        }.start();

        ImageView buttonSalir = findViewById(R.id.buttonClose);

        // Close icon: shows the quit dialog and pauses the GIF and the countdown while it is open.
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);

        // Share icon: pauses, then offers a plain-text message through the system chooser.
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("text/plain");

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so tapping continue during a running countdown does not
                // start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String utteranceId = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(utteranceId);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer first; it has normally already cancelled itself on a
                // paused tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the stored remaining time but keeps the original duration for
                // progress. Resuming at 15000 ms shows 37 (15000/400) and keeps the same scale.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto del TextView con el tiempo restante en segundos
                            textView.setText(String.valueOf(l / 1000));

                            //Actualiza el progreso del ProgressBar en porcentaje
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = l;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer: guarded by the flags, optional
                        // whistle and spoken name, then MainActivity9 with finishAffinity.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {

                            String utteranceId = ejercicioName;

                            ttsManager.initQueue(utteranceId);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause leaves the timer to cancel itself on its next tick. The GIF stops at once, and the
        // pause string is spoken if voice is on.
        ImageView buttonPause = findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String utteranceId = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(utteranceId);
                }
            }
        });

        //Ejercicio anterior
        ImageView buttonLeft = findViewById(R.id.left);

        // Previous: both flags are set so the running timer neither updates nor finishes. It
        // speaks ejercicio0Name and opens MainActivity8, finishing only this activity.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String utteranceId = ejercicio0Name;

                    ttsManager.initQueue(utteranceId);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente ejercicio
        ImageView buttonRight = findViewById(R.id.right);

        // Next: works like previous but opens MainActivity9, skipping the rest of the countdown.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String utteranceId = ejercicioName;

                    ttsManager.initQueue(utteranceId);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The animation runs only while the screen is visible; onStart restarts it even if the rest
     * was paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows a titleless dialog with a transparent background as soon as it is
     * constructed, so callers need not keep the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)  dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The corner icon and the dialog's continue button only dismiss it; the countdown
            // stays paused until the screen's own continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks canceled before finishing so the paused timer cannot trigger
                    // navigation, then returns to the plan screen Clase5Nivel2Entreno14.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno14.class));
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

    /**
     * The back key opens the quit dialog instead of closing, pausing like the close icon.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogClose = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Loads a banner with DEVICE_ID registered as a test device; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
     * The banner ad is paused and resumed with the activity; the null check handles a banner that
     * was not found.
     */
    @Override
    public void onResume() {

        super.onResume();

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

    /**
     * Cancels any running timer so no tick or finish fires after the activity is gone, then
     * destroys the banner.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {

            mBottomBanner.destroy();
        }
    }
}
