/*
 * Runs a 55-second rest countdown before the next suspension exercise. It shows that exercise's
 * title and an animated GIF read from assets, and mirrors the remaining time in a text view and a
 * progress bar. When the countdown expires it can play a whistle and speak the exercise name, then
 * opens MainActivity9. The two flags isPaused and isCanceled are shared by every handler. Setting
 * either one makes the next tick cancel the timer and stops onFinish from navigating. Resuming
 * builds a new timer from timeRemaining. The preferences "pito" and "voz" (both default true) turn
 * the whistle and the speech on or off.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9  extends AppCompatActivity {

    /**
     * Initialised once in onCreate with this activity, then used by every voice cue through
     * initQueue.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * ejercicio0Name is spoken when the back arrow returns to the previous exercise; the other
     * four are the current exercise's texts, also forwarded to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    // boolean para rastrear el estado del temporizador
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving through back, next or the exit dialog. The continue button is the only
     * place that clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Holds the l value of the last tick that ran unpaused, so a resumed timer starts from the
     * point the display last showed.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; the progress formula divides by it, so it must stay above zero.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Set the information About Dialog
        ImageView buttonInfoClases = (ImageView) findViewById( R.id.buttonInfoClases );
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here: raising isPaused lets the next onTick cancel
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno5 dialog = new DialogInfoClases5Nivel2Entreno5(Pause_9.this);
            }
        });

        ejercicio0Name = getResources().getString( R.string.trx_06 );
        ejercicioName = getResources().getString( R.string.trx_07 );
        ejercicioDesc = getResources().getString( R.string.trx_07 );
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        // Titulo Ejercicio
        TextView titulo = (TextView) findViewById( R.id.titulo );
        titulo.setText( ejercicioName );

        // Gif Ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed, the GIF view stays empty and
        // the rest of setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Imagen y Color Tipo Ejercicio y fondo
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer9);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Info
        String titu = ejercicioName, des = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

//-----------------------------------------------------------------------------------------------
        TextView mTextView = (TextView) findViewById(R.id.textPausa);
        mTextView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 55, so the first timer is built with 55 * 1000 = 55000 ms.
        duration = Integer.parseInt("55");

        // Temporizador general
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so that, as progress falls, the bar empties from the opposite end.
        progressBar.setRotation(180); // Rotar la progressBar 180 grados
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The 100 passed here is the tick interval in milliseconds; each tick refreshes the text
        // and the bar.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                // Both flags are checked on every tick. Calling cancel() from inside the callback
                // is what actually halts the countdown when pausing or leaving.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54999 ms shows "54" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(l / 1000));
                    // Maps milliseconds to a 0 to 100 value: 55000 / (55 * 10) = 100 at the start,
                    // 27500 / 550 = 50 halfway, and 0 below 550 ms.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // Pause the countdown timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a timer that ends after a pause or a navigation from also opening the next
                // screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    // Play a whistle sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakString;
                    speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                // Reset the progress bar
                progressBar.setProgress(0);

                // Start the next activity
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and those beneath it in the task with the
                // same affinity, so Back from the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        }
        // Start the timer
        .start();
//-----------------------------------------------------------------------------------------------

        //  close button
        ImageView close = (ImageView) findViewById( R.id.buttonClose );
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; stopping the GIF and pausing
                // happen whichever button is pressed later.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continue button
        ImageView continuar = (ImageView) findViewById( R.id.continuar );
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only after a pause. While the countdown is running, the tap is ignored.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is built from timeRemaining because a cancelled CountDownTimer
                // cannot be resumed; any earlier timer is cancelled first, so only one ticks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // duration is still the full 55 s, so a timer resumed at 27500 ms
                            // continues at 50, not at 100.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            // Pause the countdown timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, because a later pause can cancel this
                        // timer too.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString;

                            speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }

                        // Reset the progress bar
                        progressBar.setProgress(0);

                        // Start the next activity
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the first timer, so either timer leads to the same
                        // next screen.
                        finishAffinity();
                    }
                }
                // Start the timer
                .start();
            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById( R.id.pausa );
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // As with the other pause points, the running timer stops at its next tick. Only
                // the continue button restarts it.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakPause);
                }
            }
        });

        // Go back to the previous exercise
        ImageView backButton = findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the next tick cancel the timer and makes onFinish
                // return, so MainActivity9 cannot also be opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Goes to the previous exercise screen and announces its name, which was queued
                // above.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, only this activity is finished, so activities beneath it
                // remain.
                finish();
            }
        });

        // Go ahead to the next exercise
        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the pause, with the same flag handling as the back arrow.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName); // Add exercise name to TTS queue
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

//-----------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever isPaused says. The
        // countdown itself resumes only through the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key opens the exit dialog instead of leaving, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds, wires and shows the dialog entirely inside its constructor. Callers do not use the
     * instance they create.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses it. Like the close and continue buttons,
            // this leaves isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays stopped until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stop the running countdown
                    isCanceled = true;

                    // Dismisses before finishing, then returns to the Clase5Nivel2Entreno5 screen.
                    // The isCanceled flag set above keeps the timer from navigating afterwards.
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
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

//-----------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for this request, then the banner load is
        // started.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a load or a close triggers no extra behaviour.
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
        if (mBottomBanner != null) {
            // Null check mirrors onPause and onDestroy; the banner follows the activity's resume
            // and pause.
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
        // Cancels whichever timer is current, so no tick or finish callback runs against the
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
//-----------------------------------------------------------------------------------------------
}
