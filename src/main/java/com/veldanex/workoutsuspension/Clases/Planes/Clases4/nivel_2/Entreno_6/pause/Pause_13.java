/*
 * Runs a 40-second get-ready countdown before one exercise of a workout. While it runs, the screen
 * shows the exercise title, a looping GIF from assets, a progress bar and a banner ad. When it
 * ends, it whistles, speaks the exercise name and opens MainActivity13. Every interrupting button
 * sets the shared isPaused or isCanceled flags; the timer's onTick checks them and cancels itself,
 * and its onFinish checks them before navigating. Continuing builds a new timer from
 * timeRemaining, and the voice and whistle cues follow the "voz" and "pito" preferences, both on
 * when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen shown before the exercise in MainActivity13. It counts down, then opens that
 * exercise. The left and right arrows jump to MainActivity12 or MainActivity13. Pause and the
 * arrows stop the running timers through isPaused and isCanceled.
 */
public class Pause_13 extends AppCompatActivity  {

    /**
     * Created and initialised in onCreate; every spoken cue on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Set by the info, close, share, pause and arrow buttons and by back; only the continuar
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the exit button of the close dialog; cleared again only by
     * continuar.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0 and becomes the length of the
     * timer that continuar creates.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

    /**
     * Spoken when the left arrow leads back to MainActivity12.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only constructs the info dialog here; the countdown stops at its next tick
                // because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno6 cdd = new DialogInfoClases4Nivel2Entreno6(Pause_13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif="z49.gif";
        ejercicioVideo="P7nsub4t6AE";

        TextView mTextView = (TextView) findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // open InputStream from Assets and set it to GifImageView

        try {
            // Reads the whole GIF asset into memory. On an IOException the catch does nothing and
            // the view gets no bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer13 = (ImageView) Pause_13.this.findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it with colorRojo.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) Pause_13.this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);


        // Final local copies so the anonymous click listener below can capture the values set
        // above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) Pause_13.this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The receiving screen must read the "titulo", "desc", "gif" and "video" keys.
                // Pausing first keeps the countdown from finishing and leaving while the details
                // are open.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);

            }
        });

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner; it is then resumed, paused and destroyed along with this activity.
        setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, which parses to 40.
        String duracion = "40";
        duration = Integer.parseInt(duracion);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_13.this);



        // The total is 40 * 1000 = 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Listeners never cancel the timer directly. The flags are checked on each tick,
                // so a pause takes effect within one tick interval.
                if (isPaused || isCanceled) {
                    //If the user request to cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    // Integer division floors the seconds, so 39950 ms shows 39. Progress is ms /
                    // (40 * 10) = ms / 400, so 40000 gives 100 and 20000 gives 50, a 0–100 scale.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Stored only on unpaused ticks, so a resume starts from the last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Keeps a timer that ends just after a pause or cancel from playing cues or
                // navigating.
                if (isPaused || isCanceled) return;

                // getBoolean falls back to true when the preference was never saved.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also ends the activities below this one with the same affinity,
                // so back from MainActivity13 does not return to this countdown.
                finishAffinity();
            }
        }.start();


        // Shows the exit confirmation and pauses the countdown until the user chooses.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Image button set onClickListener
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser after pausing the countdown and
                // GIF.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });



        //Continuar
        ImageView continuar = (ImageView) Pause_13.this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }


                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Same tick and finish logic as the first timer; a change to one needs copying
                    // to the other.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //If the user request to cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress stays relative to the full duration, not to timeRemaining,
                            // so the bar continues from where it stopped: 20000 ms left still
                            // shows 50.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //Pausa
        ImageView pausa = (ImageView) Pause_13.this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only sets the flag. The running timer cancels on its next tick, and
                // timeRemaining keeps its last value for continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        //left
        ImageView left = (ImageView) Pause_13.this.findViewById(R.id.left);
        // This one is bound to R.id.left and goes back to MainActivity12.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels and can never open
                // MainActivity13 after this screen has moved back.
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {

                        ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so activities below this one stay in the
                // back stack.
                finish();

            }
        });

        //right
        ImageView right = (ImageView) Pause_13.this.findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity13 at once, speaking the exercise
        // name as onFinish does but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it restarts in onStart and stops in onStop, regardless of
        // the pause flag.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog; super.onBackPressed is never
        // called.
        new DialogCerrarRutina(Pause_13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ADS
    private void setUpBottomBanner() {
        // Builds an ad request with DEVICE_ID registered as a test device; the listener callbacks
        // are empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(Pause_13.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // Null checks guard the banner calls in case the lookup returned no view.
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
        // Stops the countdown when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //cuadro al presionar boton cerrar
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in its constructor, so callers only construct it. The close
         * icon and Continuar only dismiss it, and the countdown stays paused until the continuar
         * button is pressed.
         */
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses it, with the same effect as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first stops the paused timer for good, then this screen
                    // finishes and the workout screen Clase4Nivel2Entreno6 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Pause_13.this.startActivity(new Intent(getApplicationContext(),
                            Clase4Nivel2Entreno6.class));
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
