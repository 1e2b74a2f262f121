/*
 * Runs a 25-second get-ready countdown before an exercise, showing its title, a looping GIF,
 * tinted side icons and a banner ad. onCreate builds the screen and starts a CountDownTimer whose
 * ticks update a numeric label and a progress bar and store timeRemaining. When the count ends it
 * plays a whistle and passes the exercise name to the speech helper, each only if its preference
 * allows, then opens MainActivity7. The info, detail, share, pause, close and back controls set
 * isPaused, so the next tick cancels the timer, and the continue button builds a new timer from
 * timeRemaining. The left and right arrows set isCanceled and jump straight to MainActivity6 or
 * MainActivity7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    // Dispositivo de prueba para los anuncios
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set once in onCreate; ejercicio0Name is spoken when the left arrow goes back, ejercicioName
     * when the count ends or the right arrow moves forward, and the other three are passed to the
     * detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Countdown length in seconds; it also scales remaining milliseconds into the progress value
     * in both onTick methods.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the count; onTick and onFinish check it, and only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog so a timer that is still running does no more work,
     * and onFinish cannot open MainActivity7 after the screen has been left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or canceled; the continue
     * button restarts the count from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and marks the count paused before the info dialog opens; the timer
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // Final copies so the detail listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be read the exception is ignored
            // and the view stays empty while the countdown still runs.
            byte[] bytes2 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes2);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

    ///Parte dedicada a el recurso que se mostrara a la izquierda ------------------------------------------->
    ImageView ejercicio7 = (ImageView) findViewById(R.id.ejer7);
    ejercicio7.setImageResource(R.drawable.ic_ejercicios);
    int mColor7 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
    // SRC_IN keeps the icon's shape but replaces its colour with the red resource.
    ejercicio7.setColorFilter(mColor7, PorterDuff.Mode.SRC_IN);
    ///Parte dedicada a el recurso que se mostrara ARRIBA------------------------------------------->
        ImageView ejercicio = (ImageView) findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_05);
        ///Parte dedicada a el recurso que se mostrara---------------------
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF name and video id as
                // extras; the count stays paused until continue is pressed.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejercicio9 = (ImageView) findViewById(R.id.ejer9);
        // The layout is shared with other screens; slots 9 to 15 are hidden here.
        ejercicio9.setVisibility(View.GONE);
        ImageView ejercicio10 = (ImageView) findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE);
        ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView Pausa = (TextView) findViewById(R.id.textPausa);
        Pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 25 seconds; sharedPref is read only for the whistle and voice
        // switches, never for the duration.
        String durationString = "25";
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the progress
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Started before the timer so the helper exists by the time onFinish or a button passes it
        // a message.
        ttsManager.init(this);

        // 25 * 1000 is done in int and widened to long, giving 25000 ms; ticks come every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long milliTillEnd) {
                // Pausing works through this check rather than by cancelling from the buttons, so
                // the count can run up to one more interval after a pause before it stops.
                if(isPaused || isCanceled){

                cancel();

                }else{
                // Integer division truncates: at 24900 ms left the label shows 24, and under 1000
                // ms it shows 0.
                textView.setText(String.valueOf(milliTillEnd / 1000));
                // duration * 10 is 250, so 25000 ms gives 100 at the start and 12340 ms gives 49,
                // counting down toward 0.
                int progress = (int) (milliTillEnd / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = milliTillEnd;}
            }

            @Override
            public void onFinish() {
                // Repeats the flag check so a count that still finishes after a pause or cancel
                // does nothing.
                if (isPaused || isCanceled) return;

                // Both preference keys default to true, so whistle and voice are on when the user
                // has never saved a choice.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // the next exercise screen becomes the base of the task.
                finishAffinity();
            }
        }.start();


//botones--------------------------------------------------------------

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself in its constructor, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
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

                // Pauses the count and opens the system chooser with a plain-text store link as
                // the shared text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the count is paused, so pressing continue while it runs
                // never starts a second timer.
                if (!isPaused) return;
                //Comprobamos si mencionar en audio o no el Encabezamiento
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);}

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // If the pause came before any tick stored a value, timeRemaining is still 0 and
                // the new timer starts with nothing left.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancels the old timer before replacing it so two timers never update the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; duration still scales the
                // progress, so resuming at 12340 ms puts the bar back at 49 instead of 100.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long milliTillEnd) {
                        if(isPaused || isCanceled){

                            cancel();

                        }else{
                            textView.setText(String.valueOf(milliTillEnd / 1000));
                            int progress = (int) (milliTillEnd / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milliTillEnd;}
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the animation and sets the flag without cancelling the timer; the
                // next tick does that.
                gifImageView.stopAnimation();

                isPaused = true;

                //Comprobamos si mencionar en audio o no el Encabezamiento
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);}
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any tick or onFinish of the running timer stops instead of
                // opening MainActivity7 later.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so activities below this one in the task
                // stay.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the countdown and goes straight to MainActivity7, speaking the
                // name that the end of the count would have spoken.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible, without checking isPaused,
        // so the GIF moves again when the user returns from the detail screen while the count is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable, untitled exit dialog with a transparent background; only the
     * leave button changes the activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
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
                    // The close icon, the keep-going button and tapping outside only dismiss the
                    // dialog; isPaused stays true, so the count resumes only through the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Blocks the stopped timer from acting, then closes this screen and opens
                    // Clase5Nivel3Entreno8.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    Intent in = new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class);
                    startActivity(in);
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
        // Each request carries the fixed test device id, then the ad loads into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener only calls the default handlers and changes no state.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume and pause to the banner; the null checks cover a call
            // made before onCreate assigned it.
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
        if (countDownTimer != null) {
            // Cancelling here means no tick or onFinish can touch views or start MainActivity7
            // after the activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
