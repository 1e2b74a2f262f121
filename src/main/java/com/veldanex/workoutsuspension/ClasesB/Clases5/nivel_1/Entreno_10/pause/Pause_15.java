/*
 * Runs the countdown screen shown before one exercise of a workout. It displays the upcoming
 * exercise's name and gif, counts ten seconds down on a progress bar and label, and when time runs
 * out optionally plays a whistle and a spoken cue, then opens MainActivity15. The countdown is a
 * CountDownTimer whose callbacks read two shared flags, isPaused and isCanceled, and save the last
 * remaining time in timeRemaining. Pausing makes the running timer cancel itself on its next tick,
 * and the play button starts a fresh timer from timeRemaining. The side arrows jump to
 * MainActivity7 or straight to MainActivity15, while the close and back actions open an exit
 * dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.Clase5Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.DialogInfoClases5Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * This is the name of the exercise before this pause. Only the left button speaks it.
     * ejercicioName is used for the title and for the cue on entering MainActivity15.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds. It sets both the timer total and the progress divisor, so the two
     * stay in step.
     */
    private int duration;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * Read by every timer callback. It is set true by the info, share, pause, close, left and
     * right buttons and by back, and cleared only by the play button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the pause as abandoned. It is set by the left and right buttons and by the exit
     * dialog's leave button, and reset only by play. Either flag makes onTick cancel its timer and
     * onFinish return without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. It stays 0 if a
     * pause happens before any such tick, and play then restarts from 0.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ////////////////////////////////////////////////////////////////////////////////////////////////////////

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the exercise list pauses the gif and the countdown. Closing that dialog does not
        // resume them; only the play button does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno10(Pause_15.this);
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////////////////

        ejercicio0Name  = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName); //-------------------------------------------->TITULO

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);//-------------------------------------->CAMBIAR RUTINA y color

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);//----------------------------------------------------------------------------->IMAGE CAMBIAR RUTINA

        // Final local copies let the anonymous listener below capture the values held at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four values are passed under these string keys. A key changed here must also
                // be changed wherever the extras are read.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);//------------------------>TITULO
                intent.putExtra("desc", des);//------------------------>DESCRIPCION
                intent.putExtra("gif", g);//------------------------>GIF
                intent.putExtra("video", v);//------------------------>VIDEO
                startActivity(intent);
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////////////////

        // Obtener el objeto AdView y configurar la solicitud de redacción
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner once the view is found. Its lifecycle is forwarded in onResume, onPause
        // and onDestroy.
        setUpBottomBanner();

        ////////////////////////////////////////////////////////////////////////////////////////////////////////

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is 10, so the total below is 10000 ms.
        duration = Integer.parseInt("10"); //--------------> SEGUNDOS PREPARATE

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill run from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is set up before the timer starts, so that the first spoken cue has an
        // initialized engine.
        ttsManager.init(this);

        //////////////////////////////////////////////////////////////////// INICIO DEL TIEMPO
        long total = duration * 1000; //--------------------------------------------->TIEMPO PREPARATE
        long intervalTime = 100;

        countDownTimer = new CountDownTimer(total, intervalTime) {
            public void onTick(long millisUntilFinished) {
                // Verificar si la cuenta atrás está pausada o cancelada
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar la cuenta atrás
                } else {
                    // Integer division truncates, so 9950 ms shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    long millis = millisUntilFinished;

                    // With total equal to duration*1000 and a divisor of duration*10, the first
                    // value is always 100. For example, 10000/100 = 100 and 4500/100 = 45, so
                    // progress falls to 0 along with the time.
                    progressBar.setProgress((int) (millis / (duration * 10))); //--------------------->TIEMPO DEL SEGUNDO

                    // Actualizamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that was paused or abandoned must not play cues or start the next
                // screen.
                if (isPaused || isCanceled) return;
                // The whistle is played only while the "pito" preference is true, and a missing
                // key counts as true. The "voz" preference gates every spoken cue in the same way.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                // The bar is emptied because the last tick may have left a small nonzero value.
                progressBar.setProgress(0);
                //Finalizar pause y iniciar ejercicio
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity, so back from MainActivity15 does not land on them.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the pause flag is set; either order works because the
                // flag is read only by the next tick and by onFinish.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // onStop stops only the gif, not the timer. The flag set above is what halts the
                // countdown while the share chooser is in front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play does nothing unless something paused the countdown. This stops a second
                // timer from being started over a running one.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Clearing isCanceled as well lets a pause that was abandoned be resumed, since
                // either flag would make the new timer cancel itself.
                isCanceled = false; // Restablecer el estado de cancelación

                // Establecer el último tiempo restante como tiempo inicial
                long remainingTime = timeRemaining;

                // The old timer is cancelled before its reference is replaced, so it cannot keep
                // firing alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer repeats the original callbacks. Progress still divides by
                // duration*10, so resuming at 4500 ms puts the bar at 45 instead of back at 100.
                countDownTimer = new CountDownTimer(remainingTime, intervalTime) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si la cuenta atrás está pausada o cancelada
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar la cuenta atrás
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            long millis = millisUntilFinished;

                            progressBar.setProgress((int) (millis / (duration * 10))); //--------------------->TIEMPO DEL SEGUNDO

                            // Actualizamos el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);
                        //Finalizar pause y iniciar ejercicio
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the info and share buttons, pausing here leaves the screen in front and
                // optionally speaks a pause cue.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //---------------------------------------IZQUIERDA---------------------------------------------

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick and its
                // onFinish cannot open MainActivity15 after this screen has moved back.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }

                //Finalizar pause y volver al ejercicio anterior
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity used when time runs
                // out.
                finish();
            }
        });

        //---------------------------------------DERECHA---------------------------------------------

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled keeps the timer's onFinish from opening a second
                // MainActivity15 after this button has already opened one.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                //Finalizar pause y iniciar ejercicio
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the gif whenever the screen becomes visible again, for example after the
        // detail screen or the share chooser. The countdown stays halted until play is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog instead of closing the activity. The
        // countdown is paused while the dialog is up.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * As an inner class it can set the activity's isCanceled and call its finish and startActivity
     * from the dialog buttons.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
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
                    // Dismissing leaves isPaused true, so the countdown resumes only through the
                    // play button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // Setting this flag makes a still-running timer cancel itself and keeps
                    // onFinish from opening MainActivity15 once the routine screen has been
                    // started.
                    isCanceled = true; // Detener el temporizador
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno10.class));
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

    private void setUpBottomBanner() {
        // Each load builds a new request that registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null checks let these lifecycle calls run even if the banner view was not found.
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
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
