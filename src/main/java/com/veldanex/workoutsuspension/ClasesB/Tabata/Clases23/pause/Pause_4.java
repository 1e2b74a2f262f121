/*
 * Runs a 10-second get-ready countdown before the next tabata exercise. It shows the exercise
 * title and GIF, drives a progress bar and a seconds label from a helper timer, and when the
 * countdown ends it plays an optional whistle and spoken name, then opens MainActivity4. Every
 * handler that pauses or leaves sets isPaused or isCanceled. The timer checks these on each tick
 * and cancels itself, and onFinish returns early when either is set. timeRemaining lets continuar
 * start a fresh timer from the same point. Left and right jump to MainActivity3 or MainActivity4,
 * and close or Back opens an exit dialog leading to Clase23Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.DialogInfoClases23;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases23.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It is set to 10 in onCreate and reused as the progress divisor
     * on every tick, including after a resume.
     */
    private int duration;
    private ProgressBar progressBar;

    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by each handler that stops or leaves the screen (info, close, share, pause, left, right,
     * Back) and cleared only by continuar. The timer callbacks test it to stop ticking and to skip
     * onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or the dialog's exit button). It blocks
     * onFinish just like isPaused, and continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until the first
     * such tick, and continuar starts the replacement timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Default preferences, read at call time for the whistle flag "pito" and the voice flag "voz".
     * Both default to true when unset.
     */
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Ads Google
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so turning the device does not recreate the activity and
        // run the timer setup in onCreate again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView imageViewClases = findViewById(R.id.buttonInfoClases);

        // Opening the class info dialog stops the GIF and sets isPaused, so the countdown halts on
        // its next tick until continuar is pressed.
        imageViewClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases23(Pause_4.this);
            }
        });


        // All three text values come from the same string resource, so the title, the description
        // and both spoken names match.
        ejercicio0Name = this.getResources().getString(R.string.trx_02);
        ejercicioName = this.getResources().getString(R.string.trx_02);
        ejercicioDesc = this.getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";


        //Swith info Texto en el ejercicio
        TextView itemTitleView = findViewById(R.id.titulo);
        itemTitleView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for GifImageView. On IOException the catch does
        // nothing and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer4 icon: with SRC_IN the icon's alpha is kept and its color is replaced by
        // colorRojo.
        ImageView icono = (ImageView) findViewById(R.id.ejer4);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView showImg = (ImageView) findViewById(R.id.image);
        showImg.setImageResource(R.drawable.clases_b_11);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Tapping the info area pauses the countdown and the GIF, then opens DetailActivityClases
        // with the title, description, GIF asset name and video value as extras.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;


            Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);

            intent.putExtra("titulo", titulo);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);

            startActivity(intent);
            }
        });


        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds, so the timer total is duration * 1000 = 10000 ms. Because progress divides
        // by duration * 10, the bar runs from 100 down to 0 whatever duration is.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // Started at once with 10000 ms and a step of 100. Each tick either updates the display
        // or, if the screen was paused or left, cancels this timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling here is how a pause takes effect: the handlers only set flags, and
                // the timer stops itself at the first tick that sees them.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Integer division truncates: 9950 ms shows 9 and 999 ms shows 0, so the label
                    // reads 0 during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Worked example: 7350 / (10 * 10) = 73, and the start value 10000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, so after a pause it holds the last value
                    // shown, which continuar resumes from.
                    timeRemaining = millisUntilFinished;
                }
            }


            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }
                // The last tick may leave a nonzero value (150 ms gives 1), so the bar is cleared
                // explicitly.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, leaving MainActivity4, started just before, on top.
                finishAffinity();

            }
        }.start();


        // Close shows the exit dialog and pauses. The countdown stays stopped unless the dialog's
        // exit is chosen or continuar is pressed.
        final ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Pause_4 activity = Pause_4.this;
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView shareIntent = (ImageView) findViewById(R.id.buttonShare);
        shareIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.trainingapp";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the countdown is running, so a stray tap cannot start a
                // second timer alongside the first.
                if (!isPaused) return;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sn_weiter = Pause_4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before its field is replaced, so only the new one,
                // started from timeRemaining, keeps ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same divisor as the first timer, so the bar continues
                            // rather than refilling: resuming from 4300 ms gives 43.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioVoz = ejercicioName;
                            ttsManager.initQueue(ejercicioVoz);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();



            }
        });


        // Pause only stops the GIF and sets isPaused. The running timer cancels itself on its next
        // tick and keeps timeRemaining for continuar.
        final ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sn_pause = Pause_4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }


            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any running timer cancels itself on its next tick and
                // never reaches onFinish, which would otherwise start MainActivity4 after this
                // screen has closed.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicioVoz = ejercicio0Name;
                    ttsManager.initQueue(ejercicioVoz);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // A plain finish closes only this screen, unlike finishAffinity in onFinish, so
                // the activities below stay in the back stack.
                finish();

            }
        });


        // Right skips the rest of the countdown and opens MainActivity4, the same screen onFinish
        // opens, after flagging the timer to stop.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();



            }
        });

    }


    /**
     * Restarts the GIF whenever the screen becomes visible again, for example after
     * DetailActivityClases or the chooser. isPaused is left untouched, so the countdown stays
     * stopped until continuar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }


    /**
     * Does not call super, so Back never closes the screen directly. It shows the exit dialog and
     * pauses, like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the exit dialog from its constructor. It writes the outer isCanceled, calls
     * the outer finish and startActivity, and keeps no fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so a still-running timer stops on its next tick and
                    // cannot also open MainActivity4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                }
            });

            // Neither Cerrar nor Continuar clears isPaused, so after the dialog is dismissed the
            // user resumes with the continuar button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    //Ads metodos:

    /**
     * Set up the behavior for the testing banner ad.
     * This starts loading the banner ads.
     */
    private void setUpBottomBanner() {
        // Builds a request marked for the DEVICE_ID test device and starts loading. The listener's
        // callbacks do nothing.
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
        // Stops the countdown on destroy, so no later tick or finish acts on this activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
