/*
 * Runs a 10-second "get ready" countdown before an exercise, showing its title and animated gif,
 * then opens MainActivity4 with a whistle and the spoken exercise name. Button listeners and the
 * timer callbacks share three fields: isPaused, isCanceled and timeRemaining. Pausing buttons set
 * a flag, and the timer cancels itself on its next tick; Continue builds a new timer from
 * timeRemaining. Left, Right, Close and the back key leave through MainActivity3, MainActivity4 or
 * a confirmation dialog. A bottom banner and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.Clase5Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.DialogInfoClases5Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets the timer length (duration*1000 ms) and is also the
     * progress divisor (duration*10), so the bar runs from 100 to 0 whatever the length.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    /**
     * Set by every button that interrupts the countdown. While true, the next onTick cancels the
     * timer and onFinish does nothing; only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through Left, Right or the dialog's exit, so any timer callback still
     * pending cannot navigate to MainActivity4 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; Continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // datos ejercicio actual:
    String ejercicio0Name;
    /**
     * Spoken when the countdown ends or Right is pressed; ejercicio0Name above is spoken instead
     * by Left.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, loaded into the GifImageView below and passed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bloquea la orientación a portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Aparece cuadro de información
        final ImageView buttonInfoDetalle = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfoDetalle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the gif and pauses the countdown while the info dialog is open; the user
                // resumes with Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno3(Pause_4.this);
            }
        });


        // ejercicio que viene antes:
        ejercicio0Name = getResources().getString(R.string.trx_02);

        // ejercicio actual:
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // The detail listener below reads these locals, so it sends the values held at this point.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        // Setting details to its respective textView:
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // Obtener referencia al GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // carga el gif correspondiente
        try {
            // Reads the whole asset into memory for setBytes. On IOException the view gets no
            // bytes and the animation is not started here.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imgEjercicio4 = (ImageView) findViewById(R.id.ejer4);
        imgEjercicio4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely with colorRojo.
        imgEjercicio4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgEjercicio1 = (ImageView) findViewById(R.id.image);
        imgEjercicio1.setImageResource(R.drawable.clases_b_05);


        //PARA VER INFORMACIÓN DE CADA UNO DE LOS EJERCICIOS:
        LinearLayout containerTraining = findViewById(R.id.info);
        containerTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /**
         * añade publicidad: banner en la parte de abajo
         */
        // Set up bottom banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, since setUpBottomBanner loads into it
        // directly.
        setUpBottomBanner();

        //LÓGICA PARA LAS PAUSAS ENTRE EJERCICIOS DE LA CLASE:

        //Texto para indicar tiempo de descaso...
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //sharedPreferences para sonido y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        String time1 = "10";
        // Parses "10" to 10, so the countdown lasts 10 seconds.
        int time = Integer.parseInt(time1);
        duration = time;

        // configura la rotación del progressBar
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite end to the default.
        progressBar.setRotation(180);

        //configura y muestra el tiempo (int) en el textView de tiempo
        textView = (TextView) findViewById(R.id.timer);

        // inicia el TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // CountdownTimer para tiempo de dura lo predefinido en progress bar
        long countDownInterval = 100;
        // 10 * 1000 = 10000 ms with a tick every 100 ms, giving about 100 updates.
        countDownTimer = new CountDownTimer(duration*1000, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Updates only while running; otherwise cancel() stops this timer, and
                // timeRemaining keeps the last running value for Continue.
                if (!isPaused && !isCanceled) {

                    //muestra tiempo restante en segundos
                    String timeText = String.valueOf(millisUntilFinished/1000);
                    // Integer division truncates, so 4500 ms shows "4" and 999 ms shows "0".
                    textView.setText(timeText);

                    // Actualiza el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration*10));
                    // millisUntilFinished / (10*10): 10000 ms gives 100, 4500 ms gives 45, so
                    // progress tracks the percentage left.
                    progressBar.setProgress(progress);

                    // Saved on every running tick so a pause loses at most one 100 ms interval.
                    timeRemaining = millisUntilFinished;
                } else {
                    // En caso de estar pausado, cancela el CountDownTimer
                    cancel();
                }
            }

            public void onFinish() {
                // Guard so a paused or cancelled countdown never plays sounds or opens the next
                // screen.
                if (isPaused || isCanceled) return;

                // si pito = on sonara el silbatazo
                if (sharedPref.getBoolean("pito", true)) {
                    // Both "pito" and "voz" default to true when the preference has never been
                    // saved.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // si voz = on sonara la voz
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Imposta el progreso en 0
                progressBar.setProgress(0);


                //Al terminar ejercico pide el siguiente:
                Intent exerciseIntent = new Intent(Pause_4.this, MainActivity4.class);
                // Opens the exercise screen with no transition animation.
                startActivity(exerciseIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the exercise does not return here.
                finishAffinity();
            }
        }.start();

        /**
         * LÓGICA PARA LOS BOTONES DE LA VENTANA
         */
        //BOTÓN CERRAR:
        final ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog decides whether to leave; the countdown is paused meanwhile and
                // resumes only via Continue.
                new Pause_4.DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //BOTÓN PARA COMPARTIR:
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before handing off to the share chooser, so the countdown does not finish
                // behind it.
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        //BOTÓN PARA CONTINUAR A FRENTE:
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so it cannot restart the timer from an
                // older timeRemaining.
                if (!isPaused) return;

                // si voz = on sonara la voz
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // vuelve a iniciar gif:
                gifImageView.startAnimation();
                // se flaguea para iniciar el CountedDownTimer de nuevo:
                isPaused = false;
                isCanceled = false;
                // define ese nuevo CountedDownTimer:
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // Cancels the previous timer before replacing the reference, so only one timer
                    // drives the views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, with the same pause guards.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            //muestra tiempo restante en segundos
                            String timeText = String.valueOf(millisUntilFinished/1000);
                            textView.setText(timeText);

                            // Actualiza el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // En caso de estar pausado, cancela el CountDownTimer
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // si voz = on sonara la voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Imposta el progreso en 0
                        progressBar.setProgress(0);

                        //Al terminar ejercico pide el siguiente:
                        Intent exerciseIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(exerciseIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTÓN PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses; the timer stops itself on its next tick after seeing isPaused.
                isPaused = true;

                // si voz = on sonara la voz
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BOTÓN IZQUIERDA:
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags make the running timer cancel on its next tick and skip onFinish, so
                // it cannot open MainActivity4 after this screen has moved on.
                isCanceled = true;

                // si voz = on sonara la voz
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //vuelve al ejercicio anterior:
                Intent exerciseIntent = new Intent(Pause_4.this, MainActivity3.class);
                // Goes back to the previous exercise screen; finish() closes only this activity,
                // not the whole task.
                startActivity(exerciseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTÓN DERECHO: pasa al ejercicio siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            // MÉTODO DONDE SALTA AL SIGUIENTE EJERCICIO
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // si voz = on sonara la voz
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                //pasa al ejercicio siguiente:
                Intent exerciseIntent = new Intent(Pause_4.this, MainActivity4.class);
                // Skips the rest of the countdown straight to the exercise.
                startActivity(exerciseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //ANUNCIO INTERSTICIAL:
        //Aqui se crea el anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID"); //AdUnit normal
        mInterstitialAd.isLoaded();
        // Reloads after each close, so a fresh ad is requested whenever the previous one has been
        // dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        //Al iniciar se pide por primera vez un anuncio
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible; onStop stops it while hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown like the
        // Close button.
        new Pause_4.DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Built fresh for each load; the banner is loaded once here in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so banner load and close events cause no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Null check because onResume and onPause can run when the banner reference is not set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback touches views or starts activities after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at startup and again from onAdClosed, so each show is followed by a new load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    // AQUÍ DEFINIMOS LOS CUADROS DE DIALOGO
    private class DialogCerrarRutina {

        /**
         * The constructor builds, wires and shows the dialog; the instance itself is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it like the close icon does.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // carga el contenido del cuadro de dialogo desde un inflate
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and Continue only dismiss; the countdown stays paused until the screen's
            // Continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Clears this task's activities, then opens the workout overview, so Back
                    // there does not return to the countdown.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno3.class));

                    mInterstitialAd.show();
                    // Flags cancellation so a pending timer callback cannot still open
                    // MainActivity4 after leaving.
                    isCanceled = true;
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



}
