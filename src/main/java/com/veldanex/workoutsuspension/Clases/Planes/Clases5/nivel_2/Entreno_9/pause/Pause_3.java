/*
 * Shows a timed rest screen before the next exercise: the exercise name, its GIF from assets and a
 * 50-second countdown with a progress bar. When the countdown ends it can blow a whistle and speak
 * the exercise name, depending on the "pito" and "voz" preferences, then opens MainActivity3 and
 * clears the task. Pausing sets the shared isPaused flag, and the next timer tick cancels the
 * countdown. Continuing builds a new timer from the saved timeRemaining. The arrows, close, back,
 * info and share controls all work through the same flags, so any finish callback that is still
 * pending does nothing.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown state is shared by every listener and both timer instances, so changing one flag
 * affects all of them.
 */
public class Pause_3 extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows the visible lifecycle: it starts when the screen becomes
        // visible and stops when it is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Showing the dialog is enough to open it, and the reference is never read. super is not
        // called, so Back never closes the screen directly; it pauses the countdown instead.
        DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // BANNER AD BOTTOM
    private AdView mBottomBanner;

    /**
     * Builds the ad request with DEVICE_ID registered as a test device, then loads the banner
     * found in onCreate; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // The banner is only assigned in onCreate, so each lifecycle hook checks it for null
        // before forwarding pause, resume or destroy.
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
        // Cancelling here stops any timer that is still running from calling back into a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // BANNER AD BOTTOM

    // GENERALES
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    // AUDIO
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    // TIMER
    private int duration;
    /**
     * When true, the next tick cancels the running timer and onFinish returns early; only
     * continuar clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so that a timer still
     * pending neither updates the UI nor navigates.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran while not paused; continuar restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;

    // GIF
    private GifImageView gifImageView;

    // PAUSA
    // Declare varables
    String ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioName, ejercicio0Name;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The info button pauses the countdown before opening the info dialog, and it stays paused
        // after the dialog closes until continuar is pressed.
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno9 dialoginfo = new DialogInfoClases5Nivel2Entreno9(Pause_3.this);
            }

        });

        // ejercicio0Name is spoken when moving back with the left arrow, and ejercicioName is
        // spoken when moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // This layout is shared with other screens, so the exercise icons from ejer11 to ejer15
        // are hidden here.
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



        // Titulo
        final TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        // GIF Animacion
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // If the asset cannot be opened or read, the IOException is swallowed, the GIF view
            // stays empty and the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView icono = (ImageView) findViewById(R.id.ejer3);
        icono.setImageResource(R.drawable.ic_ejercicios);
        // color del icono
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous listener below capture these values for the detail
        // screen.
        final String  titu2 = ejercicioName;
        final String  desc2 = ejercicioDesc;
        final String  gif2 = ejercicioGif;
        final String  video2 = ejercicioVideo;

        // DESCRIPCION DEL EJERCICIO
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Tapping the description area pauses the countdown and opens DetailActivityClases,
        // passing the title, description, GIF file name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendInfoIntent = new Intent(Pause_3.this, DetailActivityClases.class);
                sendInfoIntent.putExtra("titulo", titu2);
                sendInfoIntent.putExtra("desc", desc2);
                sendInfoIntent.putExtra("gif", gif2);
                sendInfoIntent.putExtra("video", video2);
                startActivity(sendInfoIntent);
            }
        });
        //            INICIAR ENTRENO PAUSA

        // AD BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //camibar el texto
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String countDownTime = "50";
        // duration is in seconds; it sets the timer length (duration*1000 ms) and the divisor used
        // for the progress value.
        duration = Integer.parseInt(countDownTime);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty in the opposite direction as time runs
        // down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer is created here and kept in countDownTimer. Pausing stops it through the
        // isPaused and isCanceled flags; continuar and onDestroy cancel it directly.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The remaining milliseconds divided by duration*10 give the percentage still
                    // left; for example, with 50 s, 25000 / 500 = 50 and 50000 / 500 = 100.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer on its own; the first tick after isPaused or
                    // isCanceled is set calls cancel(), within about 100 ms.
                    cancel();
                }

            }

            public void onFinish() {
                // This guard stops a paused or abandoned countdown from playing sounds or
                // navigating.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true))
                {String textToSpeech = ejercicioName; // Don't change
                    ttsManager.initQueue(textToSpeech);}
                progressBar.setProgress(0);
                Intent sendInfoIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(sendInfoIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // Back from MainActivity3 does not return into the workout flow.
                finishAffinity();
            }
        }.start();

        //CERRAR
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button acts like Back: it opens the exit dialog and pauses the
                // countdown.
                DialogCerrarRutina dialogshare = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first, so it does not run out while the chooser is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // CONTINUAR
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Continuar only works while paused; otherwise a press would start a second timer
                // alongside the running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true))
                {String textToSpeech = getResources().getString(R.string.sn_weiter); //  Don't change
                    ttsManager.initQueue(textToSpeech);}

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Because the saved value comes from the last tick that ran before pausing, the
                // new timer resumes within one tick interval of where the countdown stopped.
                final long finalTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Every press of continuar starts a new timer, once the earlier one is cancelled
                // above.
                countDownTimer = new CountDownTimer(finalTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress still uses the full duration, not finalTimeRemaining,
                            // so the bar goes on from its current level instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // This has the same early return as the first timer, so pressing pause
                        // again after continuing still blocks navigation.
                        if (isPaused || isCanceled) return;
                        String textToSpeech = ejercicioName; // Don't change
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);
                        Intent sendInfoIntent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(sendInfoIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSAR
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing keeps timeRemaining as it is; the timer cancels itself on its next tick, and
        // continuar resumes from that value.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {String textToSpeech = getResources().getString(R.string.sn_pause); //  Don't change
                    ttsManager.initQueue(textToSpeech);}
            }
        });

        // LEFT
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set before leaving, so the old timer cancels itself on its next
                // tick and never reaches its navigation code.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {String textToSpeech = ejercicio0Name; // Don't change
                    ttsManager.initQueue(textToSpeech);}

                // The left arrow returns to MainActivity2 and uses finish, so only this screen is
                // closed.
                Intent sendInfoIntent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(sendInfoIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // RIGHT
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The right arrow skips the rest of the countdown and goes straight to
                // MainActivity3, as the timer would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName; // Don't change
                    ttsManager.initQueue(textToSpeech);
                }
                Intent sendInfoIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(sendInfoIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    /**
     * The constructor builds and shows the exit dialog at once; no other members exist, so
     * creating an instance is the whole job.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside dismisses it just like the
            // close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until
                    // continuar is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that the countdown cannot open
                    // MainActivity3 after the user has chosen to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving the workout opens Clase5Nivel2Entreno9 through the dialog's context,
                    // which is this activity.
                    context.startActivity(new Intent(context.getApplicationContext(), Clase5Nivel2Entreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog; the countdown resumes
                    // only through the continuar image.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
}
