/*
 * Runs a 45-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and info screens. When the count ends it whistles and speaks the exercise name,
 * depending on the "pito" and "voz" preferences, then opens MainActivity9 and closes the task's
 * stack. Every control that leaves or halts the screen first sets isPaused or isCanceled, which
 * makes the running timer cancel itself on its next tick and makes onFinish return. Continue
 * builds a fresh timer from timeRemaining, the last ticked value. Close and back open
 * DialogCerrarRutina, whose exit button returns to Clase5Nivel1Entreno6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds, set to 45 in onCreate. Both timers use it as the progress
     * divisor, so it has to match the length the first timer was started with.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, detail, share, close, pause, left and right controls and by back; cleared
     * only by Continue, which does nothing while this is false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a timer still ticking cancels itself instead of
     * opening MainActivity9; Continue resets it.
     */
    private boolean isCanceled = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick; Continue restarts the count from here.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // Device ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the GIF and sets isPaused before the dialog opens, so the countdown
        // halts at its next tick rather than moving on behind the dialog.
        ImageView buttonInfoPausa = findViewById(R.id.buttonInfoClases);
        buttonInfoPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(Pause_9.this);

            }
        });

        // ejercicio0Name is spoken when going back with the left button; ejercicioName is shown as
        // the title and spoken when moving on.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        // Obtener una referencia al componente GifImageView definido en el archivo XML
        gifImageView = findViewById(R.id.gifImageView);

        // Leer el contenido en bytes del archivo GIF desde la carpeta assets
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede leer, se sigue sin animación
        }

        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer9 icon with colorRojo; SRC_IN keeps the icon's shape and replaces its
        // colours.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Copies of the exercise fields taken at this point, captured by the detail button's
        // listener.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the exercise under the keys "titulo", "desc",
                // "gif" and "video"; the countdown is paused first.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // ======================ADMOB BANNER============================
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
//        ========================== SOUND ====================================

        // GET THE SHARED PREFERENCE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length comes from this fixed string, not from sharedPref: "45" gives duration =
        // 45.
        String cicloString = "45";
        duration = Integer.parseInt(cicloString);

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree turn makes the bar shrink toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // ================================TTS===========================================
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, with a tick every 100 ms.
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: at 44999 ms the label reads 44, and it shows 0
                    // for the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int maxTime = duration;
                    // Gives 100 at the start and 0 at the end: 45000 / (45*10) = 100, and with
                    // 22500 ms left it gives 22500 / 450 = 50.
                    int progress = (int) (millisUntilFinished / (maxTime*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel() here is how a pause or exit ends the running timer early. The flags
                    // must be set before leaving or pausing, or onFinish would still open the next
                    // screen.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a timer that ran out after a pause or exit from opening the next screen.
                if (isPaused || isCanceled) return;
                // Both sound preferences default to true when they have never been stored.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicioNameTTS = ejercicioName;
                    ttsManager.initQueue(ejercicioNameTTS);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity9 does not return to the rest screen.
                Intent goNext = new Intent(Pause_9.this, com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity9.class);
                startActivity(goNext);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        // CERRAR
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only opens here; isPaused halts the countdown while it is shown.
                new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, pausing first so the
                // countdown does not run out while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                final String appPackageName = "com.veldanex.workoutsuspension"; // package name of the app
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning early keeps a second timer from starting while one is still counting.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String continueString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value, e.g. 22500 ms left starts a 22.5-second
                // timer and the bar carries on from 50.
                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int maxTime = duration;
                            int progress = (int) (millisUntilFinished / (maxTime*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Repeats the first timer's onFinish; a change to the finish behaviour has to
                    // be made in both places.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String ejercicioNameTTS = ejercicioName;
                            ttsManager.initQueue(ejercicioNameTTS);
                        }

                        progressBar.setProgress(0);
                        Intent goNext = new Intent(Pause_9.this, com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity9.class);
                        startActivity(goNext);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, within
                // about 100 ms, and timeRemaining keeps the last ticked value.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String breakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(breakString);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the old timer cancels on its next tick
                // and cannot also open MainActivity9.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicioNameTTS = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNameTTS);
                }

                // Goes back to MainActivity8, speaking the previous exercise's name; finish()
                // closes only this activity.
                Intent goNext = new Intent(Pause_9.this, com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity8.class);
                startActivity(goNext);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to MainActivity9, speaking
                // that exercise's name.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicioNameTTS = ejercicioName;
                    ttsManager.initQueue(ejercicioNameTTS);
                }

                Intent goNext = new Intent(Pause_9.this, com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity9.class);

                startActivity(goNext);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, but the countdown does
        // not: isPaused stays set until Continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close icon and halts
        // the countdown.
        new Pause_9.DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ADMOB BANNER

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks have no bodies, so ad loading and closing do not affect the
        // countdown.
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
    public void onResume(){
        super.onResume();
        // The banner is paused and resumed with the activity; the null checks cover the time
        // before onCreate assigns it.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops a timer from opening MainActivity9 after this activity has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor; callers create it only
     * for that side effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with back or an outside tap leaves isPaused set, so the countdown stays
            // halted until Continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button only dismiss the dialog; they do not
                    // restart the countdown.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so a timer that is still ticking cannot
                    // open MainActivity9 once the user has chosen to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class));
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
}
