/*
 * Runs a ten-second get-ready countdown before an exercise, showing that exercise's title and
 * looping GIF, a progress bar and a banner ad. A CountDownTimer's ticks update the seconds label,
 * the bar and timeRemaining. Pause, info, share, close and back-press set isPaused so the next
 * tick cancels the timer, and continue starts a new timer from timeRemaining. A timer that
 * finishes unpaused may whistle and speak the exercise name, per the "pito" and "voz" preferences,
 * then opens MainActivity5 and finishes the task's activities. The left and right arrows skip the
 * countdown by setting isCanceled and opening MainActivity4 or MainActivity5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Registered as a test device in the banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;

    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value on every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Shared by every timer instance and button: while true, the next onTick cancels the timer and
     * onFinish returns without moving on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the arrows and the exit dialog; the continue button clears it again together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last tick's remaining milliseconds, so continue resumes from there; a pause between ticks
     * loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;

    /**
     * Set once in onCreate; ejercicio0Name is spoken only when the left arrow goes back.
     */
    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stops the GIF and marks the countdown paused before the info dialog opens; the
                // timer stays stopped until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno4(Pause_5.this);
            }
        });

        //REGISTROS
        ejercicio0Name = getResources().getString(R.string.trx_18);
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; on IOException the GIF view stays empty and the
            // screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its pixels with the red colour.
        ejer5.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        // Final copies for the listener below; they keep the values read above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The detail screen opens over this one with the countdown paused, so returning
                // needs a tap on continue to restart it.
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //METODO PARA EL TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 10 here, giving a 10000 ms timer.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //METODO PARA LEER EN VOZ ALTA
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);


        // Ticks every 100 ms over duration * 1000 ms, 10000 ms here.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100, so 10000 ms gives 100, 4300 ms gives 43 and
                    // the last ticks approach 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel is only noticed here, at most 100 ms after the flag
                    // changes.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards the case where the timer ran out before a tick could see the new flag, so
                // a paused or left screen never advances.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //CONDICIÓN SI ESTA ACTIVADO LEER VOZ
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioTTS = ejercicioName;
                    // Speaks the name of the exercise that MainActivity5 opens next.
                    ttsManager.initQueue(ejercicioTTS);
                }
                // Empties the bar, since the last tick leaves it just above 0.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                // Finishes this activity and those below it with the same affinity, so going back
                // from MainActivity5 does not land on this countdown.
                Pause_5.this.finishAffinity();
            }

        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only Salir in the dialog leaves; closing it any other way keeps the countdown
                // paused until continue.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens over this screen.
                isPaused = true;

                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                //CONDICIÓN SI ESTA ACTIVADO LEER VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old instance in case it has not ticked since the pause and so has
                // not cancelled itself yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scales by duration rather than the resumed length, so resuming
                            // at 4300 ms shows 43 instead of refilling the bar.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //CONDICIÓN SI ESTA ACTIVADO LEER VOZ
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioTTS = ejercicioName;
                            ttsManager.initQueue(ejercicioTTS);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        Pause_5.this.overridePendingTransition(0, 0);
                        // Same hand-off as the first timer's onFinish, so the next exercise opens
                        // the same way whether or not the countdown was paused.
                        Pause_5.this.finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSE
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Halts the countdown via its next tick; the GIF stops at once.
                isPaused = true;

                //CONDICIÓN SI ESTA ACTIVADO LEER VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // BACK
        ImageView botonLeft = findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting both flags makes the running timer cancel itself and its onFinish
                // return, so it cannot also open MainActivity5.
                isCanceled = true;

                //CONDICIÓN SI ESTA ACTIVADO LEER VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, the one MainActivity4 shows.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                final Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished.
                Pause_5.this.finish();
            }
        });

        // NEXT

        ImageView botonRight = findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Cancels the countdown so the skip and the timer do not both open MainActivity5.
                isCanceled = true;

                //CONDICIÓN SI ESTA ACTIVADO LEER VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                final Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                Pause_5.this.overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after the info or
        // detail screens; isPaused is untouched, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The animation stops while the screen is not visible. The countdown timer keeps running
        // here, because onStop does not touch it.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish with the exit dialog and pauses the countdown; super is not
        // called, so back alone never leaves the screen.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Non-static so its buttons can set isCanceled and finish the activity; building one shows the
     * dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it just like the close and continue buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the countdown so the timer cannot open the next exercise after the
                    // user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this screen, then opens the workout's class screen.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno4.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        //AD REQUEST
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        //ON AD LISTENER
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
        // Null checks skip the banner calls when the view is missing.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground; onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so its ticks and onFinish do not run on views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
