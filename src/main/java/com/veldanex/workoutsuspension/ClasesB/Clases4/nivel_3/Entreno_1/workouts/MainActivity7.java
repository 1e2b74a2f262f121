/*
 * Shows one 45-second exercise with its GIF, details and cues, and hands off to a rest screen when
 * it ends. The shared state is three fields: isPaused and isCanceled, which every timer callback
 * checks, and timeRemaining, which running ticks update and the continue button reads to build a
 * replacement timer. Actions that cover the screen (info, details, close, share, pause) only
 * pause; the left, right and exit paths also cancel, and continue clears both flags.
 * onCountdownFinish is the only place a timer navigates, and it runs only when neither flag is
 * set.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.Clase4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.DialogInfoClases4Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen. It counts down from `duration` seconds, shows a looping GIF and
 * speaks cues when the "voz" preference allows. On finish or "right" it moves to Pause_8, and
 * "left" goes to Pause_7.
 */
public class MainActivity7 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Seconds for the countdown, fixed at 45 in onCreate; duration * 10 is the progress divisor,
     * so it must not be zero.
     */
    private int duration;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * The last millisUntilFinished seen by an unpaused tick. Example: a pause at 12,300 ms leaves
     * 12,300 here, and continue starts a 12,300 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * Marks that the screen is being left; unlike isPaused, the info, detail, close, share and
     * pause actions never set it.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * The following exercise's name, announced by the right button and by onCountdownFinish.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // boton saber mas
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog instance is not stored; the GIF and timer are paused before it is
                // created and stay paused until continue.
                new DialogInfoClases4Nivel3Entreno1(MainActivity7.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        // Asset name read below and also sent as the "gif" extra to the detail screen.
        ejercicioGif = "trx_05.gif";
        // Passed as the "video" extra without being read here.
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);

        // poner ejercicio en la imagen
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        // poner titulo del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into a byte array first; on IOException the view stays blank
            // and onCreate carries on to start the timer.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Never reassigned, so the anonymous click listener can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        final ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


        // boton del ejercicio saber mas
        final LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens means the countdown stays stopped on
                // return until continue is pressed.
                isPaused = true;
                // redirigir a otra actividad --> seleccionado
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always parses to 45, so the timer below runs for 45,000 ms.
        duration = Integer.parseInt("45");

        // Must be assigned before setUpBottomBanner, which calls methods on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();


        final ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while paused, so repeated presses cannot stack several running timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last ticked value instead of the full 45 seconds.
                long timeRemainingPreference = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled before the field is replaced, leaving one live timer
                // for onDestroy to cancel.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingPreference, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is 450, so the value is a percentage of the full 45
                            // seconds: 45,000 ms gives 100, 9,000 ms gives 20.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            // Updated only on unpaused ticks, so a later continue resumes from
                            // what was last shown.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a timer that still finishes after a pause or exit from opening
                        // Pause_8.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // A missing "voz" key counts as allowed, because the default is true.
                boolean allowVoice = sharedPref.getBoolean("voz", true);
                if (allowVoice) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        // pausar
        final ImageView pausa = findViewById(R.id.pausa);


        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF is stopped here; the timer cancels itself at its next tick once
                // isPaused is true, and isCanceled stays false so continue can resume.
                gifImageView.stopAnimation();
                boolean allowVoice = sharedPref.getBoolean("voz", true);
                if (allowVoice) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // nav pausa izq
        final ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags means no timer callback can navigate after this screen hands
                // off to Pause_7.
                isCanceled = true;
                boolean allowVoice = sharedPref.getBoolean("voz", true);
                if (allowVoice) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    String nombreEj = ejercicioName;
                    // The left path names the current exercise, while right and onCountdownFinish
                    // name the next one.
                    String text = ejercicio + nombreEj;
                    ttsManager.initQueue(text);
                }
                // redirigir a otra actividad --> seleccionado
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so Back from Pause_7 does not return here and
                // onDestroy cancels the timer field.
                finish();
            }
        });

        // nav pausa dcha
        final ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // This cancels the running timer on its next tick, so onFinish cannot launch
                // Pause_8 a second time.
                isCanceled = true;
                boolean allowVoice = sharedPref.getBoolean("voz", true);
                if (allowVoice) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    // Uses ejercicioNext, matching onCountdownFinish, since both lead to Pause_8.
                    String nombreEj = ejercicioNext;
                    String text = ejercicio + nombreEj;
                    ttsManager.initQueue(text);
                }
                // redirigir a otra actividad --> seleccionado
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // cerrar
        final ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; choosing continue in it only
                // dismisses it, so the timer stays paused until this screen's continue button.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share
        final ImageView buttonShare = findViewById(R.id.buttonShare);

        // compartir con otras apps
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser keeps the countdown from advancing while another app
                // is in front.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        //.... TEMPS .........................

        progressBar = findViewById(R.id.progressBar);

        // The 180-degree rotation makes the bar draw from the opposite side as the percentage
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // initiate ttsManager
        ttsManager = new TTSManager();
        // Created before any click handler can run, since clicks arrive only after onCreate
        // returns.
        ttsManager.init(this);

        // configurar el temporizador
        long timeRemainingPreference;
        // 1000L makes the multiply long: 45 * 1000L = 45,000 ms.
        timeRemainingPreference = duration * 1000L;

        // Crea un temporizador que cuenta hacia atrás desde el valor elegido
        long countDownInterval = 100;
        // The first timer; the continue button builds replacements with the same tick and finish
        // logic.
        countDownTimer = new CountDownTimer(timeRemainingPreference, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // actualizar el texto del temporizador y el tiempo restante
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44,999 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only an uninterrupted run reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        };
        countDownTimer.start();

    }

        @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whether or not isPaused is set;
        // the countdown is not resumed here.
        gifImageView.startAnimation();
    }

        @Override
    protected void onStop() {
        super.onStop();
        // isPaused is not set here, so this method leaves the countdown alone.
        gifImageView.stopAnimation();
    }


        @Override
    public void onBackPressed() {
        // Without super.onBackPressed, Back never closes the screen; it opens the exit dialog and
        // pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


        /**
         * Non-static, so its handlers can set isCanceled and call finishAffinity and startActivity
         * on the activity; the constructor builds, wires and shows the dialog, and callers discard
         * the instance.
         */
        private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: Back or an outside tap dismisses it like the close icon, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so no pending timer callback can open Pause_8.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task sharing its affinity, so
                    // the routine screen started next is fresh.
                    finishAffinity();
                    Intent mainIntent = new Intent(getApplicationContext(), Clase4Nivel3Entreno1.class);
                    startActivity(mainIntent);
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

    /**
     * Runs only when a timer reaches zero without being paused or canceled. It empties the bar,
     * plays the whistle if "pito" allows and announces the next exercise. It then opens Pause_8,
     * the same target as the right button.
     */
    private void onCountdownFinish() {
        // Set explicitly so the bar reads empty regardless of the last tick's value.
        progressBar.setProgress(0);

        // boton Siguiente automatico + pitido final
        boolean allowPitido = sharedPref.getBoolean("pito", true);
        // A missing "pito" key counts as allowed through the true default.
        if (allowPitido) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean allowVoice = sharedPref.getBoolean("voz", true);
        if (allowVoice) {
            String ejercicio = getResources().getString(R.string.pausa);
            String nombreEj = ejercicioNext;
            String text = ejercicio + nombreEj;
            ttsManager.initQueue(text);
        }

        // redirigir a otra actividad --> seleccionado
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing after startActivity removes this screen, and its onDestroy cancels the timer
        // field.
        finish();

    }

    //.... BANNER ......................

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Assigned in onCreate before setUpBottomBanner runs; the lifecycle methods null-check it.
     */
    private com.google.android.gms.ads.AdView mBottomBanner;

    private void setUpBottomBanner() {

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()

                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)

                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);


        // Set Ad Listener to use the callbacks below
        mBottomBanner.setAdListener(new AdListener() {
            // Both ad callbacks are empty, so ad events do not affect the exercise.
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
            // The banner is resumed and paused together with the activity.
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
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {


        super.onDestroy();
        // Cancels the timer the field currently holds; any earlier one was cancelled when continue
        // replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy banner
        if (mBottomBanner != null) {
            // Destroying the banner releases it along with the activity.
            mBottomBanner.destroy();
        }

    }

}
