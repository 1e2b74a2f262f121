/*
 * Runs a 40-second rest countdown before the next exercise. While the rest runs, the screen shows
 * that exercise's title and GIF, and when time runs out it opens MainActivity6. Every control that
 * interrupts the rest sets isPaused: info, detail, share, close, back and pause. The running timer
 * sees the flag on its next tick and cancels itself, so timeRemaining keeps the last remaining
 * time. Continue builds a fresh timer from timeRemaining, so isPaused, isCanceled and
 * timeRemaining are the state that all handlers and both timers share. isCanceled marks that the
 * screen is being left by left, right or the exit dialog, so no timer's onFinish can navigate a
 * second time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance serves one rest period and is finished by whichever way the user leaves it: the
 * timer, left, right or the exit dialog.
 */
public class Pause_6 extends AppCompatActivity {
    /**
     * Only used in setUpBottomBanner, where the ad request marks this id as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    /**
     * Set by every interrupting control. onTick then cancels the timer and onFinish skips
     * navigation. Only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer still counting cannot also start an activity
     * from onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick. Continue restarts from it; for example,
     * pausing at 23,400 ms gives a new 23,400 ms timer.
     */
    private long timeRemaining = 0;

    /**
     * Rest length in seconds, also the progress divisor, so a resumed timer keeps the bar scaled
     * to the full rest rather than to the remaining part.
     */
    private int duration;

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    //Información del ejercicio actual
    String ejercicioName;
    /**
     * Description is read from the same string resource as the name. The four values below are
     * copied into the detail screen's extras.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Información del ejercicio anterior
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Bloquea la rotación de la orientación de la pantalla al modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Botón INFO
        final ImageView buttonInfoClases;
        // Pausing before opening the info dialog stops the countdown from running out and changing
        // screens while the dialog is open.
        buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pausa el TimeCounter
                gifImageView.stopAnimation();
                isPaused = true;
                //Panel info ejercicio
                new DialogInfoClases6Nivel2Entreno15(Pause_6.this);
            }
        });

        // Name of the exercise before this rest. It is spoken only when the left button goes back
        // to MainActivity5.
        ejercicio0Name = getResources().getString(R.string.trx_20);

        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        // Asset file name, loaded into the GIF view below and also passed to the detail screen.
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty;
        // the countdown and buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ignored) {}

        // SRC_IN keeps the ejer6 icon's shape but replaces its colour with colorRojo.
        ImageView ejerImage = findViewById(R.id.ejer6);
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        int imageEjer = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejerImage.setColorFilter(imageEjer, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // These copies hold the values as they are now, and the detail listener sends exactly
        // these.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausa el TimeCounter
                gifImageView.stopAnimation();
                // isPaused stays true after returning from the detail screen, so the rest resumes
                // only through Continue.
                isPaused = true;
                //Detalle del ejercicio
                Intent next = new Intent(Pause_6.this, DetailActivityClases.class);
                next.putExtra("titulo", titulo2);
                next.putExtra("desc", desc2);
                next.putExtra("gif", gif2);
                next.putExtra("video", video2);
                startActivity(next);
            }
        });

        //AdMob Anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned on the line above, since it loads the ad into
        // that view.
        setUpBottomBanner();

        TextView textDescanso = (TextView) findViewById(R.id.textPausa);
        textDescanso.setText(R.string.preparate);

        // The "pito" and "voz" keys read from here switch the whistle and the spoken text; both
        // count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so milis below is 40,000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar fills from the opposite end and drains the other way as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must be initialised before any timer callback or button calls initQueue.
        ttsManager.init(this);

        int milis = duration * 1000;

        //Timer descanso
        countDownTimer = new CountDownTimer(milis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the next tick stops this timer without touching
                // timeRemaining, so it keeps the last running value.
                if(!isPaused && !isCanceled) {
                    // Integer division: 39,950 ms shows "39", and the label reads 0 during the
                    // final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the rest still left: ms / (40 × 10) = ms / 400, so 40,000 gives
                    // 100, 20,000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();
            }

            @Override
            public void onFinish() {
                // A timer that ends while paused or leaving does nothing, so only an uninterrupted
                // rest moves on.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar, since the last tick may have left it just above 0.
                progressBar.setProgress(0);

                //Pasa al siguiente ejercicio
                Intent next = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so MainActivity6 is left at the base of that stack.
                finishAffinity();
            }
        }.start();


        //Botón CERRAR
        ImageView buttonClose;
        buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            // The close button opens the exit dialog and pauses. Dismissing the dialog does not
            // resume; Continue does.
            public void onClick(View v) {
                //Panel cerrar entrenamiento
                DialogCerrarRutina(Pause_6.this);
                //Pausa el TimeCounter
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Botón COMPARTIR
        ImageView buttonShare;
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pausa el TimeCounter
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser, pausing first so the
                // rest does not end in the background.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Botón CONTINUE (reanuda el descanso)
        ImageView buttonContinue;
        buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so taps during a running countdown change nothing.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, so the new timer's ticks and onFinish are not
                // blocked by an earlier leave request.
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //Timer descanso (sigue)
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration: resuming at 23,400 ms continues
                            // the bar at 58 instead of restarting it at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                        else
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: optional whistle and spoken name, empty
                        // bar, then MainActivity6 replaces the stack.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //Pasa al siguiente ejercicio
                        Intent next = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(next);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón Pausa
        ImageView buttonPause;
        buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pausa el TimeCounter
                gifImageView.stopAnimation();
                // Pauses without cancelling directly. The timer stops itself on its next tick, and
                // the spoken sn_pause text is optional.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botones Left y Right para cambiar el ejercicio actual y poder hacer atras o saltar adelante en las rutinas.
        ImageView lefthButton;
        lefthButton = (ImageView) findViewById(R.id.left);
        lefthButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and stops onFinish
                // from also opening MainActivity6.
                isPaused = true;
                isCanceled = true;
                final Intent intentPrevious;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                intentPrevious = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intentPrevious);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView rightButton;
        rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the rest period and opens MainActivity6 at once, speaking the
                // next exercise name when "voz" is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intentNext = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intentNext);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whether or not the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes this screen directly; it opens the exit dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {
        //Panel cerrar entrenamiento
        DialogCerrarRutina(this);
        //Pausa el TimeCounter
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the ad request with DEVICE_ID as a test device and loads it into the bottom banner.
     * The listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom;
        adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequestBottom);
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
     * Forwards the activity's resume to the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards the activity's pause to the banner.
     */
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
        // Cancelling here keeps timer callbacks from updating views or starting activities after
        // this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //DIALOG Cerrar Rutina
    private void DialogCerrarRutina(Context context) {
        // Built fresh on each call, with no title, a transparent window background and cancel by
        // back or outside tap.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

        // The X and Continuar only dismiss, so isPaused stays true and the countdown waits for the
        // screen's Continue button.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finishing, so the paused timer's callbacks cannot also open the next
                // exercise.
                isCanceled = true;
                //Vuelve a la rutina
                dialog.dismiss();
                finish();
                // Returns to the routine screen; the dialog is dismissed here, and this activity is
                // already finishing.
                startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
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
