/*
 * Runs a 35-second rest countdown in portrait before the next suspension exercise, showing that
 * exercise's title, a looping GIF read from assets, a background image and an ad banner. A
 * CountDownTimer ticks every 100 ms to update the seconds label and a progress bar. When it
 * finishes it may whistle and speak the exercise name, then opens MainActivity3 and finishes every
 * activity in the task. All buttons, dialogs and timers share the isPaused and isCanceled flags:
 * setting either makes the live timer cancel itself on its next tick. timeRemaining keeps the last
 * ticked value so the continue button can start a new timer from that point.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device; the value is used
     * exactly as written.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate. Both timers also divide by duration * 10
     * to get progress, so it keeps the full length even after a resume.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the rest (info, detail, share, pause, close, back,
     * skip). Cleared only by the continue button. Both onTick and onFinish read it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the rest as abandoned by skip or exit. A timer that is still queued then cancels on
     * its next tick and does nothing in onFinish.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Last millisUntilFinished recorded by an unpaused tick. It stays 0 until the first tick, and
     * the continue button uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * ejercicioName is spoken when the rest ends or is skipped forward; ejercicio0Name is spoken
     * only when the left button goes back.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(Pause_3.this);
            }
        });

        //DATOS
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        //FILTROS SERIES
        ejer11 = findViewById(R.id.ejer11);
        // Hides the series markers ejer11 to ejer15 that the shared layout provides and this
        // routine does not use.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before the GIF view decodes it. If opening or
        // reading fails, the exception is swallowed and the view stays blank, while onStart still
        // calls startAnimation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //COLOR BOTONES
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // Tints marker ejer3 red with SRC_IN, so only the icon's opaque pixels take the colour.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN FONDO
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //INFO EJERCICIO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown while the detail screen is open. It stays
                // stopped on return until the continue button is pressed.
                isPaused = true;
                Intent intent2 = new Intent(Pause_3.this, DetailActivityClases.class);
                intent2.putExtra("titulo", titu);
                intent2.putExtra("desc", des);
                intent2.putExtra("gif", g);
                intent2.putExtra("video", v);
                Pause_3.this.startActivity(intent2);
            }
        });

        //PUBLI BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView text2 = findViewById(R.id.textPausa);
        text2.setText(R.string.preparate);

        //OBTENER PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //CAMBIAR TIEMPO
        this.duration = Integer.parseInt("35");

        //BARRA DE PROGRESO
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so it empties toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CUENTA ATRAS
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 34950 ms shows 34 and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 350 maps the remaining time onto 0 to 100. For
                    // example, 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;


                } else {
                    // A pause takes effect at the first tick after the flag is set. timeRemaining
                    // therefore keeps the value from the previous tick, at most one 100 ms
                    // interval old.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // If the timer reaches its end while paused or cancelled, it neither advances nor
                // plays sounds.
                if (isPaused || isCanceled) return;

                //PITO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                //PROGRESO
                progressBar.setProgress(0);

                //SIGUIENTE EJERCICIO
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so only MainActivity3 remains.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The close dialog is shown and the countdown is paused; dismissing the dialog
                // without leaving keeps it paused.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BOTTON CONTINUAR
        ImageView reanudar = findViewById(R.id.continuar);

        reanudar.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                // While the countdown is running, this tap does nothing, so the voice cue and
                // timer restart happen only after a pause.
                if (!isPaused) return;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                gifImageView.startAnimation();

                // Continuar pausa
                isPaused = false;
                isCanceled = false;


                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, in case it has not yet
                    // reached a tick that cancels it.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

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
                        //VOZ
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        //PROGRESO
                        progressBar.setProgress(0);

                        //CAMBIAR PANTALLA
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();


            }
        });

        //BOTTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag alone stops the timer at its next tick; this handler does not cancel it
                // directly.
                isPaused = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }


            }
        });

        //BOTTON LEFT
        ImageView left = findViewById(R.id.left);

        left.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cancelar pausa
                isPaused = true;
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                //CAMBIAR PANTALLA
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural end, this uses finish(), so only this rest screen is closed
                // before MainActivity2 appears.
                finish();

            }
        });

        //BOTTON RIGHT
        ImageView right = findViewById(R.id.right);

        right.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Cancelar pausa
                isPaused = true;
                // The same cancellation as the left button, but it moves forward to MainActivity3
                // and announces the upcoming exercise.
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                //CAMBIAR PANTALLA
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF resumes whenever the activity becomes visible again, even if the countdown
        // itself is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while hidden pairs with the restart in onStart.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed()
    {
        // super is not called, so back never closes the screen directly. It opens the exit dialog
        // and pauses the countdown instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The banner view is found in onCreate before this runs. The listener callbacks are empty, so
     * loading and closing the ad do not change the countdown.
     */
    private void setUpBottomBanner()
    {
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity lifecycle; the null checks cover
            // a banner not yet assigned.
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
        // Cancelling here stops ticks and onFinish from reaching views or starting activities
        // after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows a confirmation dialog when constructed; the instance itself is never kept.
     * It writes the outer activity's isCanceled field.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap. That leaves
            // isPaused true, so the countdown waits for the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener( new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener( new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Setting isCanceled makes any timer still queued cancel on its next tick. The
                    // activity then finishes and the routine's overview screen
                    // Clase6Nivel3Entreno7 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener( new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Continuar only dismisses the dialog; it does not clear isPaused, so the rest
                    // stays paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }










}
