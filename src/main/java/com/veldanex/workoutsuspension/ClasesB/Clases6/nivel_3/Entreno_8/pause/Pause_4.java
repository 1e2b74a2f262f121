/*
 * Runs the 30-second get-ready countdown before an exercise, showing that exercise's title, GIF
 * and info link under a "preparate" label, and then opens MainActivity4. It uses the same scheme
 * as the exercise screens: ticks check the shared isPaused and isCanceled flags, pausing actions
 * raise isPaused, and Continue restarts the timer from timeRemaining. The left arrow goes to
 * MainActivity3 and speaks ejercicio0Name. The right arrow and the timer's end go to MainActivity4
 * and speak ejercicioName. The exit dialog finishes this screen and opens Clase6Nivel3Entreno8.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.Clase6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.DialogInfoClases6Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All timer and flag state lives on the activity, so the nested timers, the listeners and
 * DialogCerrarRutina share it.
 */
public class Pause_4 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private TextView textView;

    /**
     * Seconds in the countdown, set to 30 in onCreate; it also sets the progress divisor at 300.
     */
    private int duration;

    /**
     * Passed to addTestDevice when the banner's AdRequest is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Checked on every tick; once it is true the running timer cancels itself, and only Continue
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrows and the exit button so a late onFinish does not open MainActivity4 as
     * well.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran while not paused; the Continue timer
     * starts from it.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken only by the left arrow; the others describe the exercise that
     * follows this pause.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            // Opening the info dialog pauses the countdown, and nothing resumes it until Continue
            // is pressed.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno8(Pause_4.this);

            }
        });

        // ejercicioDesc reuses the name's string resource, and both go to DetailActivityClases as
        // extras.
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // The GIF file name is built from the same base name as the string resource and read from
        // assets below.
        ejercicioGif = "trx_01" + ".gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // An IOException from opening or reading the asset is ignored, which leaves the view
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //Step
        ImageView e5 = findViewById(R.id.ejer4);
        // ejer4 gets the exercise icon, tinted with colorRojo through SRC_IN, which keeps the
        // icon's shape and replaces its colours.
        e5.setImageResource(R.drawable.ic_ejercicios);
        e5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //workout img
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //go to info
        final String titulo = ejercicioName;
        // Final copies captured by the info listener; tapping the info area pauses the countdown
        // before DetailActivityClases opens.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ejer9)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer10)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // ADSVIEW
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner after the steps from ejer9 onward have been hidden.
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // "voz" and "pito" are read from here, and each defaults to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String valueDuration = "30";
        // 30 seconds, which gives a first timer of 30000 ms.
        duration = Integer.parseInt(valueDuration);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int; the timer ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // With 30000 ms left, 30000 / (30 * 10) = 100, and with 12000 ms left it is
                    // 40, so the value drops from 100 toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Ignores the end of a timer that was paused or cancelled, so only an
                // uninterrupted countdown moves on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    // The next exercise's name is spoken just before MainActivity4 opens, so the
                    // voice announces what comes after this pause.
                    ttsManager.initQueue(name);

                }


                // The bar is zeroed before the next screen opens, so it does not keep the last
                // tick's value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and the ones below it in the task, so back
                // from MainActivity4 does not return to this pause screen.
                finishAffinity();

            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // Builds and shows the exit dialog, then pauses, so the countdown waits while the
            // dialog is open.
            @Override
            public void onClick(View view) {
                new Pause_4.DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            // Pauses before the chooser opens, so the countdown does not finish while the user is
            // sharing.
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            // Unlike the exercise screen, the resume prompt is queued before the timer is rebuilt.
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String valueWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(valueWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisRemainingInFuture = timeRemaining;
                // The previous timer is cancelled before the field is overwritten, so the old
                // instance cannot keep updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The rebuilt timer's onFinish does the same whistle, voice, bar and navigation
                // steps as the first one.
                countDownTimer = new CountDownTimer(millisRemainingInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Leaves the timer to cancel itself on its next tick; timeRemaining keeps the last
            // value it recorded.
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String valuePause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(valuePause);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Both flags are raised so the running timer stops and its onFinish returns early
            // after this screen has moved to MainActivity3.
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String valorVoz = ejercicio0Name;
                    ttsManager.initQueue(valorVoz);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the wait without the whistle; this path finishes only this
            // activity, while a countdown that runs out calls finishAffinity.
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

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
     * Back opens the exit dialog and pauses instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Requests a banner ad with the test device registered; the empty listener means a load result
     * or closing the ad changes nothing on this screen.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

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
     * The banner follows the activity's resume and pause; each call checks for null first.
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
     * Cancels whichever timer the field holds at that moment and destroys the banner.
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

    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog inside the constructor; Close and Continue only
         * dismiss it, and the screen stays paused after either.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog cuadroCerrarRutina = new Dialog(context);
            cuadroCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cuadroCerrarRutina.setCancelable(true);
            cuadroCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cuadroCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = cuadroCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = cuadroCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = cuadroCerrarRutina.findViewById(R.id.buttonContinuar);

            //cerramos el cuadro del dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cuadroCerrarRutina.dismiss();
                }

            });

            //salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Raising isCanceled first stops a timer that is still running from opening
                // MainActivity4; only this activity is finished before Clase6Nivel3Entreno8
                // starts.
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    cuadroCerrarRutina.dismiss();
                    Pause_4.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));
                }
            });

            //cerramos el cuadro del dialogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cuadroCerrarRutina.dismiss();
                }

            });

            //mostramos el cuadrodel dialogo
            cuadroCerrarRutina.show();

        }
    }

}
