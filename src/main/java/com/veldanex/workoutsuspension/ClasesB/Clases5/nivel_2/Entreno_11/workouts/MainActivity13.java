/*
 * Runs one timed exercise screen: it shows the exercise GIF from assets, counts down 40 seconds
 * with a number and a progress bar, and then whistles, speaks the next exercise and moves to
 * Pause_14. Buttons and dialogs communicate with the countdown only through the shared flags
 * isPaused and isCanceled. The running timer checks these flags on every tick and cancels itself
 * when either is set. onFinish checks them again, so a stopped or abandoned screen does not
 * navigate. Continue rebuilds the countdown from timeRemaining, and the voz and pito preferences
 * control the speech and the whistle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    private TextView textView;
    /**
     * Exercise length in whole seconds. It is used both to build the initial countdown in
     * milliseconds and as the divisor in the progress calculation.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. The next tick sees it and cancels the
     * timer, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, either by navigation or by the exit dialog. It makes
     * onFinish return without starting a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not interrupted. The continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Portrait Mode
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused here stops the countdown on its next tick. The user must press
                // continue to resume it after the info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno11 dialogInfo = new DialogInfoClases5Nivel2Entreno11(MainActivity13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_24);
        ejercicioDesc = getResources().getString(R.string.trx_24);
        ejercicioGif = "trx_24.gif";
        ejercicioVideo = "PpHk_idgmws";
        ejercicioNext = getResources().getString(R.string.trx_07);

        ImageView imgClase = (ImageView)findViewById(R.id.image);
        imgClase.setImageResource(R.drawable.clases_b_05);
        TextView textClase = (TextView)findViewById(R.id.titulo);
        textClase.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies of the fields, so the anonymous listener below can put them into the detail
        // intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView currentExer = findViewById(R.id.ejer13);
        currentExer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity13.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video",video);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String currentDuration = "40";

        // With "40", duration becomes 40, which gives a 40000 ms countdown further down.
        duration = Integer.parseInt(currentDuration);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming is ignored unless something has paused the screen. This prevents a
                // second timer from running alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long newTime = timeRemaining;
                // Any previous timer is cancelled before it is replaced, so only one timer ever
                // updates the views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newTime,100){
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the remaining time to a value from 100 down to 0. For example,
                            // 40000 / (40 * 10) = 100, and 20000 / 400 = 50.
                            int pro = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pro);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                            // A pause or exit that happens just before the end must not trigger
                            // the hand-off to the next screen.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                        }
                }.start();
                //Si la voz esta activa
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeech);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled directly here. Setting isPaused below makes the next
                // tick cancel it and keeps timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                //Si la voz esta activa
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeech);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that the running timer stops and its onFinish cannot start
                // Pause_14 after this navigation.
                isPaused = true;
                isCanceled = true;
                //Si la voz esta activa
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textSpeech);
                }
                Intent intent01 = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent01);
                // A transition of 0, 0 switches screens without animation. finish removes this
                // exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward goes to the same Pause_14 screen that the natural end of the
                // countdown reaches, but without the whistle.
                isPaused = true;
                isCanceled = true;
                //Si la voz esta activa
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textSpeech);
                }
                Intent intent01 = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent01);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor. Pausing here keeps the
                // countdown stopped while the dialog is open.
                DialogCerrarRutina cerrar_rutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing opens another activity, so the exercise is paused first and must be
                // resumed with continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // progressBar and textView must be bound before the initial timer starts below, because
        // onTick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A rotation of 180 makes the bar drain from the opposite side as the progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // The speech manager is created here, before any button can be pressed, because every
        // speech branch calls initQueue on it without a null check.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40000 ms. onTick shows this as whole seconds by dividing by
        // 1000.
        long newTime = duration*1000;
        countDownTimer = new CountDownTimer(newTime,100){
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int pro = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pro);
                    //Actualizar el tiempo a guardar
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the activity becomes visible again after onStop has halted it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

        @Override
    public void onBackPressed() {

        DialogCerrarRutina cerrar_rutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Handles the natural end of the countdown. It empties the bar, plays the whistle if the pito
     * preference allows it (default true), announces the next exercise, and replaces this screen
     * with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Si el pito esta activo
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Si la voz esta activa
        if (sharedPref.getBoolean("voz", true)) {
            String textSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textSpeech);
        }
        Intent intent01 = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent01);
        overridePendingTransition(0, 0);
        finish();
    }

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID through addTestDevice. The
     * listener callbacks attached afterwards do nothing.
     */
    private void setUpBottomBanner(){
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is checked for null before each lifecycle call, so the banner is only
        // paused, resumed or destroyed when it has been bound.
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
        // Stopping the countdown here means its callbacks no longer touch the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation dialog for leaving the routine. It is built and shown as soon as it is
     * constructed, and the instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside touch can dismiss the dialog, and like the X and
            // continue buttons this leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled stops any pending finish navigation. finishAffinity then closes
                    // this task's activities before the Clase5Nivel2Entreno11 screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent MainActivity = new Intent (getApplicationContext(), Clase5Nivel2Entreno11.class);
                    MainActivity13.this.startActivity(MainActivity);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog does not restart the timer. The screen stays paused
                    // until the continue button on the exercise screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
