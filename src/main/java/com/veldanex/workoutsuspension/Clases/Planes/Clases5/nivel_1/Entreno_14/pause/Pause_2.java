/*
 * The rest screen has one timer at a time, a field that onCreate sets and that Continue replaces.
 * The timer and the button listeners share state only through isPaused, isCanceled and
 * timeRemaining. A tick redraws the seconds label and the percentage bar only while neither flag
 * is set, and it saves the remaining time so a later Continue can start a fresh timer from it.
 * onFinish and the right button both speak ejercicioName and open MainActivity2. The left button
 * speaks ejercicio0Name and opens MainActivity1. The lifecycle methods keep the GIF animation and
 * the ad banner in step with visibility and cancel the current timer on destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise z39. It counts down a fixed 40 seconds and then opens
 * MainActivity2. It can be paused and resumed, the user can step back to MainActivity1 or skip
 * ahead, and closing it asks first through DialogCerrarRutina.
 */
public class Pause_2 extends AppCompatActivity {

        //Layout//
    private AdView mBottomBanner;
    /**
     * ejercicio0Name names the exercise before this rest and is spoken when the user steps back.
     * The other four describe the upcoming exercise for the title, the GIF, the spoken cue and the
     * detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

        //Timer//
    private TextView textView;
    /**
     * The rest length in seconds. The timer length is duration*1000 ms, and the progress divisor
     * is duration*10.
     */
    private int duration;

        //Ajustes//
    private SharedPreferences sharedPref;
    /**
     * Stays null until onCreate calls init. The buttons speak only after that, and each spoken cue
     * also depends on the voz preference.
     */
    private TTSManager ttsManager = null;

        //Pausa
    private boolean isPaused = false;
    /**
     * Holds only the newest timer. Continue cancels and replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog's Salir button. Like isPaused it stops ticks and
     * blocks onFinish, and Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each live tick and never on a stopped one, so after a pause it holds the value
     * from the last tick before the flag was seen. It is 0 before any tick.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

            //XML//
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

            //info//
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is given this activity as its context. Setting isPaused means
                // the countdown stays stopped after the dialog closes until Continue is pressed.
                new DialogInfoClases5Nivel1Entreno14(Pause_2.this);
            }
        });

            //Definicion ejercicio//
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

            //GIF//
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into a byte array. If it fails, the empty catch
            // leaves the view without bytes and the rest screen continues normally.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        };

            //icono ejercicio//
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the icon's opaque pixels with colorRojo while keeping its outline.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            //imagen ejercicio//
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


            //Detalle clase//
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        // The four final copies are captured by the listener. The detail screen reads them under
        // the keys titulo, desc, gif and video.
        LinearLayout info_layout = (LinearLayout) this.findViewById(R.id.info);
        info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

            //PUBLI//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner is assigned just above, as setUpBottomBanner requires.
        setUpBottomBanner();

            //pausa//
        final TextView text_pausa = findViewById(R.id.textPausa);
        text_pausa.setText(R.string.preparate);

            //timer//
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation flips the bar, so it empties from the opposite end as progress
        // drops from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

            //TTS//
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //------------------------------------------------------------------------
        //Timer//
        long duracion= duration*1000;
        countDownTimer = new CountDownTimer(duracion, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, skip or close only set the flags, and the next tick (within 100 ms) sees
                // them and cancels that timer. Resuming always starts a fresh timer instead.
                if (!isPaused && !isCanceled) {

                    // Whole seconds left, truncated. A value of 12345 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The remaining time is divided by duration*10 (400), which gives a percentage
                    // of the full rest. For example, 40000 gives 100, 10000 gives 25, and 399
                    // gives 0.
                    int progress = (int) (millisUntilFinished/(duration*10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the flags were set just before the time ran out, no sound plays and the next
                // exercise does not open.
                if (isPaused || isCanceled) return;

                // An unset pito or voz preference counts as true, so the whistle and the spoken
                // name are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity together with the activities below it that
                // share its affinity, so the routine continues in MainActivity2 with no rest
                // screen left behind.
                finishAffinity();
            }
        }.start();


        //------------------------------------------------------------------------
        //Cerrar
        ImageView close_image = findViewById(R.id.buttonClose);
        close_image.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog only shows itself. Pausing is done here, and leaving is left to its
                // Salir button.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

         //Share
        ImageView share_image = findViewById(R.id.buttonShare);
        share_image.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent is offered through a chooser titled Share with. Its
                // text is the fixed store link.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton continuar//
        ImageView continuar_image = findViewById(R.id.continuar);
        continuar_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the countdown is paused, which keeps two timers
                // from running at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                    //Timer nuevo//
                long tiempoRestante = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has usually cancelled itself already on a flagged tick.
                    // Cancelling it here again makes sure only the new one can reach onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished/(duration*10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this one skips the cue and the navigation when it
                        // expires while paused or canceled.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

            //Boton pausar//
        ImageView pause_image = findViewById(R.id.pausa);
        pause_image.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes. The running timer stops on its next tick, and
                // timeRemaining keeps the last value for Continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

            //Boton Antes//
        ImageView left_image = findViewById(R.id.left);
        left_image.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick and
                // never reaches onFinish. That keeps it from opening MainActivity2 after the user
                // has already moved away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown runs out.
                finish();
            }
        });

            //Boton despues//
        ImageView right_image = findViewById(R.id.right);
        right_image.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both flags are set so the running timer stops and cannot open MainActivity2 a
                // second time after this jump.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example on return from
        // the detail screen or the share chooser.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible. onStart starts it again.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed(){
        // The back key is taken over, so leaving the rest screen with back always goes through the
        // exit dialog. The countdown is paused in the meantime.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this ID
     * are marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed only if onCreate has assigned it, and onPause and onDestroy use
        // the same check.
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
        // Cancels the current timer so none of its callbacks can start another activity once this
        // one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation for leaving the routine, built with this activity's context. Cerrar,
     * continuar and the back key only dismiss it, so the countdown stays paused until Continue is
     * pressed. Only Salir leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets the back key dismiss the dialog, with the same effect as
            // cerrar.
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
                @Override public void onClick(View v) {

                    // Setting isCanceled makes sure the paused timer never finishes into
                    // MainActivity2 while the user returns to Clase5Nivel1Entreno14.
                    isCanceled = true;
                    dialog.dismiss();
                    // The activity is finished first, and then the routine screen
                    // Clase5Nivel1Entreno14 is started from the application context.
                    Pause_2.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

}
