/*
 * Runs a 55-second rest countdown between two exercises of a routine, showing the coming
 * exercise's title and looping animation, then opens MainActivity9 when the time runs out.
 * onCreate wires everything. A CountDownTimer ticking every 100 ms drives the seconds text and a
 * progress bar, while the isPaused and isCanceled flags, shared by all button handlers, decide
 * whether a tick keeps running or cancels the timer. Pausing leaves the last remaining time in
 * timeRemaining, and the continue button builds a fresh timer from it. The left and right buttons
 * jump at once to MainActivity8 or MainActivity9, a close dialog can leave for
 * Clase6Nivel1Entreno14, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.BuildConfig;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity{

    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise texts set in onCreate: ejercicio0Name is spoken when going back, and ejercicioName
     * is shown as the title and spoken when moving on or when the countdown ends.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set by each button that interrupts the countdown; a tick that sees it true cancels the
     * running timer, and only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through left, right or the dialog's exit button, so a
     * timer still running cancels on its next tick and its onFinish opens nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while running; it becomes the length of the timer
     * built on continue, and stays 0 until the first such tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and marks the countdown paused before opening the info
                // dialog, so the next tick cancels the timer; the user resumes with the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno14(Pause_9.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";




        //region Series + Repeticiones
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the indicator images ejer11 to ejer15, while ejer8 and ejer10 are left as the
        // layout defines them.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        //endregion



        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; an IOException
        // leaves the view without frames and onCreate carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Gives the ejer9 indicator a new icon and tints it with colorRojo in SRC_IN mode, which
        // paints each opaque pixel in that color.
        ImageView i = (ImageView) findViewById(R.id.ejer9);
        i.setImageResource(R.drawable.ic_ejercicios);
        i.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener below can capture the exercise values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens DetailActivityClases with title, description, asset name and video string
                // as extras; on return onStart restarts only the animation, and the countdown
                // stays paused until continue is pressed.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since it loads the ad into that view.
        setUpBottomBanner();




        //region Texto Privar o Sigue
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        // Holds the "pito" and "voz" switches read by the handlers; each defaults to true when not
        // stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Seleccionas el tiempo de descaso
        duration = Integer.parseInt("55");
        //Para que la barra de progreso se complete a 0 y no a 100;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);




        // Initialize TTS Manager
        ttsManager = new TTSManager();
        // Initialised here, before any handler or timer callback calls initQueue on it.
        ttsManager.init(this);

        // 55 seconds times 1000 gives 55000 ms; the product is computed as int and then widened to
        // long.
        long duracion = (duration * 1000);
        // Progress Bar
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing doesn't stop the timer directly: the next tick sees a flag and cancels,
                // so it stops within about 100 ms and the text and bar keep the values of the last
                // running tick.
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: 54999 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration*10 scales remaining milliseconds to 0..100: with
                    // duration 55, 55000/550 gives 100 at the start, 27500/550 gives 50 halfway,
                    // and anything under 550 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after pausing or leaving does nothing, so it neither
                // sounds nor opens the next screen.
                if (isPaused || isCanceled) return;
                // Whistle plays unless the "pito" preference is stored as false.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Announces the coming exercise by voice unless "voz" is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                //region Get Activity Clase
                Intent openActivity;
                openActivity = new Intent(Pause_9.this, MainActivity9.class);

                startActivity(openActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, so back from MainActivity9 does not return into this
                // rest screen.
                finishAffinity();
                //endregion
            }
        }.start();
        //endregion




        //region Cerrar Rutina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // The close icon behaves like the back button: it shows the exit dialog and pauses.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so creating it is enough.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region Compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link built from this app's package name through the
                // system chooser; the countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+BuildConfig.APPLICATION_ID);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //endregion

        //region Continuar - Continue
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only after a pause; a tap while running is ignored, so a second timer is
                // never started beside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


                gifImageView.startAnimation();
                isPaused = false;
                // Clears isCanceled too, so the new timer is not cancelled on its first tick.
                isCanceled = false;

                // Resumes from the last running tick; the progress formula still divides by the
                // full duration, so with 30000 ms left the bar restarts at 30000/550 = 54.
                long duracion = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause and so not yet cancelled
                    // itself; cancelling here keeps two timers from running.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be
                // repeated in the other.
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        //region Get Activity Clase
                        Intent openActivity;
                        openActivity = new Intent(Pause_9.this, MainActivity9.class);

                        startActivity(openActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                        //endregion
                    }
                }.start();
            }
        });
        //endregion

        //region Pausar - Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and stops the animation; the timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //endregion

        //region Left/Right
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the timer cancels on its next tick and its
                // onFinish opens nothing; unlike onFinish this uses finish(), which closes only
                // this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the previous exercise, the one MainActivity8 shows.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Retroceder al ejercicio anterior
                Intent openActivity = new Intent(Pause_9.this, MainActivity8.class);

                startActivity(openActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

        //region Continuar al proximo ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flag handling as left: the timer stops and cannot open MainActivity9 a
                // second time after this jump.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Continuar con el proximo ejercicio
                Intent openActivity;
                openActivity = new Intent(Pause_9.this, MainActivity9.class);

                startActivity(openActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the activity becomes visible, including after returning
        // from the detail screen, without clearing isPaused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop (){
        super.onStop();
        // Stops only the animation; the countdown keeps running while hidden unless it was paused.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog in its constructor; closing it, pressing continue, or
     * cancelling it only dismisses it and leaves the countdown paused until the continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //region Diseño
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it, with the same effect as its close button.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //endregion

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled before leaving so the timer cancels and its
                    // onFinish cannot open MainActivity9 after the routine screen starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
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
     * Loads a banner ad with a request that registers DEVICE_ID as a test device; both listener
     * callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume and pause so it follows the screen's
        // lifecycle.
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
        // Cancels the timer here so it does not go on to open MainActivity9 once this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

}
