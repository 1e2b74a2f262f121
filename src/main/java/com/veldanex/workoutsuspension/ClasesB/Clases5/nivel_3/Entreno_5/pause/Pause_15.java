/*
 * Runs a 50-second rest countdown before the next suspension exercise, showing that exercise's
 * title, animated GIF, a draining progress bar and the remaining seconds. A CountDownTimer ticking
 * every 100 ms is controlled only through the shared isPaused and isCanceled flags, which the
 * pause, info, share, close and navigation handlers set; the continue button builds a new timer
 * from timeRemaining. When the countdown ends it plays a whistle and speaks the exercise name
 * according to the "pito" and "voz" preferences, then opens MainActivity15 and finishes the
 * activity stack. The arrow buttons jump to MainActivity14 or MainActivity15 at once, and a close
 * dialog can leave for Clase5Nivel3Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Exercise data, all fixed in onCreate; ejercicio0Name is the previous exercise's title,
     * spoken when the back arrow is used.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, also used as the base of the progress divisor, so it has to stay
     * above zero.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and the back key; a running timer reads it on every tick
     * and cancels itself, and only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so that neither a later tick nor onFinish starts another
     * activity; the continue button resets it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    private TextView textView;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this activity to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opens the routine info dialog and pauses; the countdown stays stopped until the continue
        // button is pressed.
        final ImageView buttonSetsInfoClases = findViewById(R.id.buttonInfoClases);
        buttonSetsInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(Pause_15.this);
            }
        });

        // Datos de los ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        // Video identifier forwarded to DetailActivityClases as the "video" extra.
        ejercicioVideo = "fb1c0VB7pAc";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Gif ejercicios
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; on IOException the view is
            // left without animation and the rest of the screen still loads.
            InputStream streamGif = getAssets().open(ejercicioGif);
            byte[] bytesGif = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytesGif);
            gifImageView.startAnimation();
        } catch (IOException ignored){}

        // Seleccion iconos cabecera
        ImageView icon = findViewById(R.id.ejer15);
        icon.setImageResource(R.drawable.ic_ejercicios);
        // Tints the header icon for this step with colorRojo; SRC_IN keeps the icon's shape and
        // replaces its colour.
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen cabecera
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Copies captured by the info click listener, which sends them as extras to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Informacion de los ejercicios
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused just before, so it does not run out while the detail
                // screen is open.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Título pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // SharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo de la pausa
        String duracionRound = "50";
        // Fixed rest of 50 seconds, parsed from a string literal.
        duration = Integer.parseInt(duracionRound);

        // Progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        // Temporizador
        textView = findViewById(R.id.timer);

        // Texto a voz ---------------------------------------------------------------------------
        ttsManager = new TTSManager();
        // Text-to-speech is set up before the timer so initQueue can be called from its callbacks.
        ttsManager.init(this);

        //Iniciar cuenta atras -------------------------------------------------------------------
        long totalTime = duration * 1000;

        // Counts 50 000 ms down in 100 ms steps; duration * 1000 is int arithmetic, which is ample
        // for this value.
        countDownTimer = new CountDownTimer(totalTime, 100){

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, skip and exit only set these flags, and the next tick, within 100 ms,
                // cancels the timer so onFinish does not run.
                if(!isPaused && !isCanceled) {
                    // Whole seconds rounded down, so 49 950 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales to 0..100: the divisor is 50 * 10 = 500, so 50 000 ms gives 100 and
                    // 25 000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that came after the last tick still blocks the whistle, speech
                // and navigation here.
                if (isPaused || isCanceled) return;
                // Silbato
                if(sharedPref.getBoolean("pito", true)){
                    // Preferences default to true, so with no saved setting both the whistle and
                    // the voice are on.
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Texto a voz ejercicio
                if(sharedPref.getBoolean("voz", true)) {
                    final String textName = ejercicioName;
                    ttsManager.initQueue(textName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task, so the
                // next exercise screen starts without this rest screen behind it.
                finishAffinity();
            }
        }.start();
        // ---------------------------------------------------------------------------------------

        // Boton cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the leave confirmation and pauses the countdown while it is open.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a fixed plain-text body through the system chooser; the timer is paused
                // first and is not resumed on return.
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Boton reanudar ------------------------------------------------------------------------
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the timer is running, so a second timer is never started
                // on top of one that is still counting.
                if (!isPaused) return;

                //Texto a voz
                if(sharedPref.getBoolean("voz", true)) {
                    final String textContinue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textContinue);
                }

                // Se reanuda el timer
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, so a flag left from earlier cannot stop the new timer
                // on its first tick.
                isCanceled = false;

                // Cuenta atras
                long totalTime = timeRemaining;

                // The old timer has usually already cancelled itself on a paused tick; cancelling
                // here also covers a pause pressed less than one tick ago.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer but over timeRemaining; progress
                // still divides by the full duration, so resuming with 20 000 ms left shows 40 of
                // 100.
                countDownTimer = new CountDownTimer(totalTime, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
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
                        // Same guard as the first timer's onFinish, for a pause or exit after the
                        // last tick.
                        if (isPaused || isCanceled) return;

                        // Texto a voz ejercicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textNameContinue = ejercicioName;
                            ttsManager.initQueue(textNameContinue);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the countdown stops on its next tick and its position is
                // kept in timeRemaining.
                isPaused = true;

                //Texto a voz
                if(sharedPref.getBoolean("voz", true)) {
                    final String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        // Boton hacia atras
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the running timer before leaving; the voice says the previous
                // exercise's name, matching the MainActivity14 target.
                isPaused = true;
                isCanceled = true;

                //Texto a voz
                if(sharedPref.getBoolean("voz", true)) {
                    final String textNameLeft = ejercicio0Name;
                    ttsManager.initQueue(textNameLeft);

                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so activities below this one
                // stay in the stack.
                finish();
            }
        });

        // Boton hacia adelante
        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and goes straight to MainActivity15, stopping the timer first so
                // its onFinish does not open that screen a second time.
                isPaused = true;
                isCanceled = true;

                //Texto a voz
                if(sharedPref.getBoolean("voz", true)) {
                    final String textNameRight = ejercicioName;
                    ttsManager.initQueue(textNameRight);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Metodos ciclo de vida actividad
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, independent of the paused
        // state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops animating while the activity is not visible.
        gifImageView.stopAnimation();
    }

    // Boton atras del movil
    @Override
    public void onBackPressed() {

        // Replaces the default back navigation with the leave confirmation, pausing the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Funciones Admob
    // Configurar banner
    private void setUpBottomBanner() {
        // Builds an ad request that lists DEVICE_ID as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so ad load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner pause and resume follow the activity's own onPause and onResume.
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
        // Stops the timer so no tick or onFinish updates views or starts activities after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the leave confirmation in its constructor; callers only use new for this
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            // Opciones cuadro de dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close_popup = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing does not resume the countdown; it stays paused until the continue button
            // is pressed.
            close_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing so a pending tick or onFinish does nothing, then the
                    // Clase5Nivel3Entreno5 screen is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog and leaves the countdown
                    // paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
