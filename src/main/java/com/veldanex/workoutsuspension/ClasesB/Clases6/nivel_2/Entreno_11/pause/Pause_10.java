/*
 * Shows the "get ready" countdown before the tenth exercise of the workout, with that exercise's
 * GIF and name. A 40-second countdown updates a seconds label and a progress bar every 100 ms.
 * When it ends, it plays a whistle and speaks the exercise name if enabled, then opens
 * MainActivity10. Pausing only sets the isPaused or isCanceled flags; the running timer reads them
 * on its next tick and cancels itself. The continue button restarts the countdown from the saved
 * timeRemaining. Arrow buttons skip to the previous or next screen, the close button and back key
 * open an exit dialog, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_11.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Shows the whole seconds left in the countdown.
     */
    private TextView textView;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; also the base of the progress calculation.
     */
    private int duration;
    /**
     * Set by the info, close, share, pause, arrow and back actions. Each timer tick checks it and
     * cancels the timer when it is set. The continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving (arrow buttons or exit). It stops any timer tick or finish
     * callback from updating views or navigating.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen while running; the continue button uses it as the length of the
     * new timer.
     */
    private long timeRemaining = 0;
    /**
     * Name spoken when stepping back to the previous exercise.
     */
    String ejercicio0Name;
    /**
     * Name shown as the title and spoken when moving on to this exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Registered as a test device on every ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the GIF and sets isPaused before opening the dialog; closing the dialog
                // does not resume, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno11 infoEjercicio = new DialogInfoClases6Nivel2Entreno11(Pause_10.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_08);
        ejercicioName = getResources().getString(R.string.trx_23);
        // The description extra uses the same string as the title.
        ejercicioDesc = getResources().getString(R.string.trx_23);
        ejercicioGif = "trx_23.gif";
        ejercicioVideo = "jgL64QfouPQ";

        TextView tituloEj = (TextView) findViewById(R.id.titulo);

        tituloEj.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the GIF view stays empty and the rest of the screen still
        // loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // without the asset the gif view simply stays empty
        }


        ImageView puntoActivo = (ImageView) findViewById(R.id.ejer10);

        puntoActivo.setImageResource(R.drawable.ic_ejercicios);
        // Tints the tenth step marker red with SRC_IN, so the icon's shape keeps its alpha and
        // takes the solid color.
        puntoActivo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);

        imagen.setImageResource(R.drawable.clases_b_06);

        // Final copies let the click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF file name and video id
                // under these four extra keys.
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        final TextView descanso = (TextView) findViewById(R.id.textPausa);

        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40, the same value the info dialog shows for every row.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar's fill from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final int d = duration; //hold the original duration
        // 40 × 1000 = 40,000 ms in total, ticking every 100 ms.
        int c = duration * 1000;


        CountDownTimer timer = new CountDownTimer(c, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39,950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (d × 10) maps the time to 0–100 of the full duration. For example,
                    // 40,000 / 400 = 100 at the start and 20,000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (d * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                } else {
                    // Pausing does not stop the timer directly; it stops here on the first tick
                    // after a flag is set, while timeRemaining keeps the last running value.
                    cancel();
                }
            }

            public void onFinish() {
                // Ignores a finish that arrives while paused or after leaving, so no whistle,
                // speech or navigation happens then.
                if (isPaused || isCanceled) return;

                // The whistle ("pito") and voice ("voz") settings both default to on when never
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {

                    String startingText = ejercicioName;

                    ttsManager.initQueue(startingText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Opens the next screen with no transition animation, and finishAffinity closes
                // this activity and the ones below it with the same affinity.
                finishAffinity();

            }
        }.start();
        // Kept so the continue button can cancel it before starting a new timer, and onDestroy can
        // cancel it too.
        countDownTimer = timer;




        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the exit dialog and pauses the countdown; the timer stops on its next
                // tick.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link through the system chooser and pauses the countdown first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so pressing continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String startingText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(startingText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old timer before creating a new one, so only one timer can fire
                    // its finish callback.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time, but progress still divides by the
                // original d. For example, 15,000 ms left gives 15,000 / 400 = 37, not 100.
                CountDownTimer timer2 = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (d * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String startingText = ejercicioName;
                            ttsManager.initQueue(startingText);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
                // The resumed timer replaces the stored reference, so a later continue or
                // onDestroy cancels this one.
                countDownTimer = timer2;

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sets only the flag; the timer cancels itself on its next tick, and timeRemaining
                // holds where to resume.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String startingText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(startingText);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags makes any pending tick or finish of the timer a no-op before
                // this screen is left.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String startingText = ejercicio0Name;
                    ttsManager.initQueue(startingText);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this activity closes when
                // stepping back to MainActivity9.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown and goes straight to MainActivity10; setting
                // isCanceled keeps the timer from opening it a second time.
                isCanceled = true;

                {
                    {
                        if (sharedPref.getBoolean("voz", true)) {
                            String startingText = ejercicioName;
                            ttsManager.initQueue(startingText);
                        }

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation when the activity becomes visible; isPaused and the timer
        // are left as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action: super is not called, so back opens the exit dialog and
     * pauses instead of closing the screen.
     */
    public void onBackPressed() {

        DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Non-static so its buttons can set isCanceled and call the activity's finish().
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);

            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing through the X or the continue button leaves the countdown paused
                    // until the on-screen continue is pressed.
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so the cancelled timer cannot navigate
                    // after the workout's start screen opens.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();


                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class);
                    startActivity(intent);


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();

        }

    }

    private void setUpBottomBanner(){
        // Builds the request with the test device id registered, then loads it into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both ad callbacks are empty, so loading and closing an ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Metodo onResume de AdView
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity; the null checks cover calls made
        // before it is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Metodo onPause de AdView
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Metodo onDestroy de AdView
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so a destroyed activity does not whistle, speak or start the next
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
