/*
 * Runs a 40-second rest countdown that shows the next exercise's animation and name, then opens
 * MainActivity15 when the count reaches zero. The timer callbacks and the button handlers share
 * three fields: isPaused, isCanceled and timeRemaining. Pausing sets a flag, the timer's next tick
 * cancels itself, and timeRemaining keeps the last value shown. Continuing builds a fresh timer
 * from that remainder. The arrows jump straight to MainActivity14 or MainActivity15, and close or
 * back offers a dialog that leaves for Clase4Nivel2Entreno6. The "pito" and "voz" preferences,
 * both defaulting to true, decide whether the whistle and spoken cues play.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause;

import android.app.Dialog;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds. It sets the starting milliseconds and is also the divisor of
     * every progress calculation, including after a resume.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown. The timer only stops on its next tick
     * after this becomes true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (arrows or the dialog's exit), so that neither the current
     * timer nor a resumed one can reach its finish step.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value the timer reported before being paused. The continue button restarts
     * from it, so it must be written on every tick that updates the UI.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Name of the preceding exercise, spoken when the left arrow goes back to MainActivity14.
     */
    String ejercicio0Name;

    // Admob
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown while the info dialog is open.
                // Nothing here resumes it; only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(Pause_15.this);
            }
        });


        // Definir ejercicio Siguiente
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset file name, opened from the app's assets below and also passed to the detail
        // screen.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        // Title de Toolbar
        TextView toolbarTitulo = findViewById(R.id.titulo);
        toolbarTitulo.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is dropped and the screen carries
        // on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Siguiente Ejercicio
        ImageView ejercicio = findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);



        // Datos a pasar DetailActivityClases
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Ir a Detalle Ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // start DetailActivityClases
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Load Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal, so the rest is always 40 seconds and does not come from sharedPref.
        duration = Integer.parseInt("40"); // 40 segundos


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar run from the opposite end as it empties.
        progressBar.setRotation(180); //rotate progress bar
        textView =  findViewById(R.id.timer);

        //Allocate a TTSManager instance
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);


        // 40 * 1000 = 40000 ms total, with tick callbacks requested every 100 ms.
        int millisInFuture = duration * 1000; //tiempo
        int countDownInterval = 100; //refresco

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a flag is set, the next tick cancels the timer instead of updating it,
                // which leaves timeRemaining at the value of the previous tick.
                if (!isPaused && !isCanceled) {
                    //Update UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Update ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            //Si el conteo de la cuenta regresiva llego a 0...
            @Override
            public void onFinish() {
                // Prevents a paused or abandoned countdown from playing sounds or opening the next
                // exercise.
                if (isPaused || isCanceled) return;


                // Whistle plays unless the "pito" preference was switched off.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                // Announces the upcoming exercise by name, unless the "voz" preference is false.
                if (sharedPref.getBoolean("voz",true)) {
                    String textNext = ejercicioName;
                    ttsManager.initQueue(textNext);
                }


                //volvemos a reiniciar el progressBar
                progressBar.setProgress(0);

                // MainActivity15 iniciar
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);

                // Eliminar animacion transicion
                overridePendingTransition(0, 0);

                // Finalizar Pause_15
                finishAffinity();
            }

        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog does not resume the
                // timer.
                DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Compartir
        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser takes over the screen. The user must press
                // continue afterwards.
                isPaused = true;
                //creating a new intent for sharing
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                //setting type
                shareIntent.setType("text/plain");
                //put Playstore URL here
                String playStoreUrl = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                //putting URL in intent
                shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreUrl);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a second timer is never started on
                // top of the active one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz",true)) {
                    final String weiterText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels the old timer before replacing the reference, so at most one timer
                    // from this screen is left running.
                    countDownTimer.cancel();
                }
                // se reanuda la cuenta regresiva
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so pausing again or leaving the screen
                        // stops this one from finishing too.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String textNext = ejercicioName;
                            ttsManager.initQueue(textNext);
                        }

                        //volvemos a reiniciar el progressBar
                        progressBar.setProgress(0);

                        // MainActivity15 iniciar
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);

                        // Eliminar animacion transicion
                        overridePendingTransition(0, 0);

                        // Finalizar Pause_15
                        finishAffinity();

                    }

                }.start();

            }
        });



        // Boton de Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    final String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }

            }
        });


        // Ejecucion Anterior
        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the running timer cancels on its next tick and its finish
                // step does nothing after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                String textEjer = ejercicio0Name;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(textEjer);
                }

                // MainActivity14 iniciar
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);

                // Eliminar animacion transicion
                overridePendingTransition(0, 0);

                // Finalizar Pause_15
                finish();

            }
        });

        // Siguiente Ejecucion
        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead opens the same MainActivity15 the countdown would have opened,
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                String textEjer = ejercicioName;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(textEjer);
                }

                // MainActivity15 iniciar
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);

                // Eliminar animacion transicion
                overridePendingTransition(0, 0);

                // Finalizar Pause_15
                finish();

            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs again each time the screen becomes visible, for example on return from the detail
        // screen. isPaused stays true, so the animation moves while the count stays stopped until
        // continue is pressed.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    // Back pressed Dialog
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, which would finish the screen, with the exit
        // dialog, and pauses the countdown.
        DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuador de Dialogo Cerrar Rutina
    private void DialogCerrarRutina() {
        // Untitled dialog with a transparent window background, so only the custom layout shows.
        // setCancelable(true) lets back or an outside tap dismiss it, again leaving the timer
        // paused.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                // Marks the countdown as abandoned before leaving, so a later callback from the
                // timer cannot open MainActivity15.
                isCanceled = true;
                dialog.dismiss();
                finish();
                // Started with the application context after finish(), going back to the workout's
                // overview screen.
                Intent intent = new Intent(getApplicationContext(), Clase4Nivel2Entreno6.class);
                startActivity(intent);
            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog. The countdown stays paused until the screen's own
                // continue button is used.
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void setUpBottomBanner() {
        // Builds a single ad request for the bottom banner, with the test device registered. The
        // listener callbacks are empty.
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

        //Anuncios
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner, which is null-checked before use.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner along with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so no tick or finish callback runs against a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }

    }
}
