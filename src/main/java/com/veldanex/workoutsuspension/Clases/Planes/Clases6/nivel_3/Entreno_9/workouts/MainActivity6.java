/*
 * Runs one timed exercise screen. It shows the exercise's animated GIF, counts down duration
 * seconds on a text view and a reversed progress bar, and speaks cues when the "voz" preference is
 * on. onCreate builds the screen and starts a CountDownTimer whose ticks write the shared fields
 * timeRemaining, textView and progressBar. The pause, info, share, close and back actions set
 * isPaused, and navigation sets isCanceled, so the running timer cancels itself on its next tick;
 * the continue button then builds a new timer from timeRemaining. When the count ends, or left or
 * right is pressed, the screen opens a pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Shows the exercise GIF loaded from assets in onCreate; every action that halts the countdown
     * also stops this animation.
     */
    private GifImageView gifImageView;
    /**
     * Assigned near the end of onCreate, after the click listeners that use it are registered;
     * those listeners only run once onCreate has returned, so they always see it set.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    //Estas dos variabes son para saber se si el contador fue colocado en pausa
    private boolean isPaused = false;
    /**
     * The one active timer: continue replaces it, and onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set only when leaving the screen (left, right, or the dialog's exit button) and cleared by
     * continue; a set flag keeps a late timer from calling onCountdownFinish.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts the count from
     * this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, used both for the timer length and as the base of the progress
     * divisor.
     */
    private int duration;
    ImageView ejer10;

    private AdView mBottomBanner;
    ImageView ejer14;
    ImageView ejer8;
    ImageView ejer12;
    ImageView ejer11;
    ImageView ejer15;
    ImageView ejer9;
    ImageView ejer13;

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Name of the following exercise, spoken when moving forward by button or when time runs out.
     */
    String ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Stops the GIF and flags a pause, so the countdown halts at its next tick, before the
        // info dialog is built.
        ImageView imagebuttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imagebuttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno9 mDialogClases = new DialogInfoClases6Nivel3Entreno9(MainActivity6.this);
            }
        });

        // Fixed content for this exercise: the title and description come from resources, along
        // with the GIF asset name and a video id that are passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        // The ejer11 to ejer15 images are hidden on this screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif Imageview
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView takes a byte array, so the whole asset is read into memory. If the asset
        // cannot be opened, the IOException is ignored, no GIF is set, and the rest of the screen
        // still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies let the anonymous click listener below read these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise under the keys titulo, desc, gif and video. The countdown
                // stays paused while the detail screen is open and after returning, until continue
                // is pressed.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }


        });

        // Read on each cue: "voz" turns speech on and "pito" turns the whistle on, and both
        // default to true when unset. Below, duration is set to 40, so the first timer runs 40000
        // ms.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Entero a partir de un String
        duration = Integer.parseInt("40");

        // The ad is requested during onCreate; onResume, onPause and onDestroy pass the activity
        // lifecycle on to the banner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Activa el GIF
                gifImageView.startAnimation();
                //Reinicia las pausas
                isPaused = false;
                isCanceled = false;
                //Reinicia el contador
                long timeRemaining = MainActivity6.this.timeRemaining;
                // Continue has already cleared isPaused above, so an old timer that had not ticked
                // since the pause would keep running alongside the new one; cancelling it here
                // prevents that.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //Si se cancelo el contador o id entro a pausa se detiene
                            cancel();
                            //Asigna el tiempo restante y el progreso a las variables
                        } else {
                            textView.setText("" + millisUntilFinished / 1000L);
                            // Scales the time left to a 0 to 100 value over the whole exercise.
                            // With duration 40 the divisor is 400, so 20000 ms gives 50 and 40000
                            // ms gives 100. Integer division drops the remainder.
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            // Qualified with MainActivity6.this because the local timeRemaining
                            // above shadows the field.
                            MainActivity6.this.timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //Cuando termina le contador
                        onCountdownFinish();
                    }

                };
                mCountDownTimer.start();
                // Spoken resume cue, given only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on its next tick, which leaves
                // timeRemaining at the value from the last unpaused tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer neither keeps updating nor
                // reaches onCountdownFinish. The cue speaks the pausa string followed by this
                // exercise's name. Pause_6 then opens with no transition animation, and this
                // screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String Name = ejercicioName;
                    String weiter = pausa + Name;
                    ttsManager.initQueue(weiter);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like left, but goes forward to Pause_7 and announces the next exercise,
                // the same path onCountdownFinish takes when time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String Next = ejercicioNext;
                    String weiter = pausa + Next;
                    ttsManager.initQueue(weiter);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Buttons Cerrar
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog shows itself from its constructor. Closing it without exiting
                // leaves the countdown paused until continue.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Buttons Compartir
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);


        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise, then offers the app's store page address as plain text
                // through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        //TextView que mostrara el tiempo restante
        textView = (TextView) findViewById(R.id.timer);

        //Inicza el Voz de Texto a Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //valor por defecto
        long millisInFuture = duration * 1000;
        // With duration 40, the first timer runs 40000 ms and asks for a tick every 100 ms.
        long countDownInterval = 100;
        mCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and navigation stop this timer early through these flags, checked on each
                // tick. isPaused is set by pause, info, share, close and back, and isCanceled by
                // navigation, so a cancelled timer never reaches onFinish.
                if (isPaused || isCanceled) {
                    //Si se cancelo el contador o id entro a pausa se detiene
                    cancel();
                    //Asigna el tiempo restante y el progreso a las variables
                } else {
                    // Whole seconds left, truncated: 39950 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000L);
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or cancel does nothing here, so only
                // an unpaused countdown moves on to the next screen.
                if (isPaused || isCanceled) return;
                //Cuando termina le contador
                onCountdownFinish();
            }
        };
        mCountDownTimer.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including on return from the
        // detail screen. The countdown itself is restarted only by continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the close dialog and pauses the
        // exercise, like the close button.
        new DialogCerrarRutina(MainActivity6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from the end of an unpaused timer. It empties the bar, plays the whistle and
     * speaks the next exercise when their preferences allow, then opens Pause_7 and finishes this
     * screen.
     */
    private void onCountdownFinish() {
        //Pone la barra en 0
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            //Toca el sonido de finalizado
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //Voz
            String pausa = getResources().getString(R.string.pausa);
            String Next = ejercicioNext;
            String weiter = pausa + Next;
            ttsManager.initQueue(weiter);
        }
        //Se va a la pausa
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener's two callbacks are
        // empty.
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
        // Cancelling here stops ticks from writing to views after the screen is destroyed,
        // including when it is destroyed without using the buttons.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Close confirmation dialog, built and shown entirely by its constructor.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it; that leaves the exercise paused, as the
            // close icon and continue button also do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //referenciamos los botones
            //Cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the countdown waits for the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit marks the timer cancelled, finishes this activity and those below it
                    // with the same affinity, and opens the Clase6Nivel3Entreno9 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));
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
    }//FIN DIALOG PERSONALIZADO
}
