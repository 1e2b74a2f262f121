/*
 * Runs a 45-second rest countdown and then opens MainActivity4, sounding an optional whistle and
 * speaking the exercise name. onCreate loads the title and GIF, starts one CountDownTimer and
 * wires each control to three shared fields. isPaused and isCanceled are checked by every tick,
 * and timeRemaining is where the continue control restarts from. A halting control only sets a
 * flag, and the timer cancels itself on its next tick. The left, right and exit actions set
 * isCanceled so that a late onFinish cannot also navigate.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    // Test device for ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Texts for the exercise that follows. ejercicioName is shown and spoken, ejercicio0Name is
     * spoken when going back to MainActivity3, and the title, description, GIF and video values go
     * to DetailActivityClases.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    //Sound
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True once any control halts the countdown. A tick that sees it cancels its own timer, and
     * only the continue control sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * The timer currently counting. Continue replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set true only by the left, right and exit actions. While it is true, ticks cancel their
     * timer and onFinish returns without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick. Continue starts its new timer from this
     * value, so the count resumes where the last tick left it.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeping the screen upright means rotating the device does not recreate the activity,
        // which would rerun onCreate and start the countdown again from the full time.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Halts the animation and the countdown before the info dialog opens. In the shown code,
        // nothing but the continue control clears isPaused, so the count stays stopped after the
        // dialog closes.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(Pause_4.this);
            }
        });

        // ejercicioDesc reads the same resource as the name. The GIF value is an asset file name,
        // and the video value is passed through unchanged.
        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        TextView nameEjer = (TextView) findViewById(R.id.titulo);
        nameEjer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView. If the asset cannot be opened or
        // read, the exception is dropped and the screen carries on without frames.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Marks the ejer4 indicator with the exercise icon tinted colorRojo. SRC_IN colours only
        // the icon's opaque pixels.
        ImageView fotoR = (ImageView)findViewById(R.id.ejer4);
        fotoR.setImageResource(R.drawable.ic_ejercicios);
        fotoR.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fotoEj = (ImageView) findViewById(R.id.image);
        fotoEj.setImageResource(R.drawable.clases_b_04);

        // Effectively final copies, so the anonymous listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Halts the countdown, then opens the detail screen with four extras. Returning from it
        // restarts the GIF through onStart, but the count stays paused until continue is tapped.
        LinearLayout info_ejercicio = (LinearLayout) findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // -----> SECCION ADS <-----

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        // -----> SECCION PRINCIPAL PROGRAM <-----

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        //Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);

        // Rest length in seconds. The progress formula below also uses duration, so changing this
        // value keeps the bar on the same 0 to 100 scale.
        String timer = "45";

        duration = Integer.parseInt(timer);

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Sound
        ttsManager = new TTSManager();
        // Set up before any timer or control can queue speech on it.
        ttsManager.init(Pause_4.this);

        // Create a CountDownTimer object
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing never cancels the timer directly. This check does it on the next tick
                // and skips writing timeRemaining, so the value saved for continue is the last one
                // seen while running.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the percentage of time remaining
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Update the progress bar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer has been paused, stop it
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // A pause or exit that comes after the last tick must not still advance, so this
                // returns without any sound or navigation.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never stored, so the whistle and speech
                // stay on unless they were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task, so
                // back from MainActivity4 does not return here or to earlier screens.
                finishAffinity();
            }
        }.start();

        // Shows the exit dialog and halts the countdown. Dismissing the dialog without exiting
        // leaves it halted until continue is tapped.
        ImageView cerrarVentana = (ImageView) findViewById(R.id.buttonClose);
        cerrarVentana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Halts the countdown, then offers the store link as plain text through the system
        // chooser.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so repeated taps cannot start a second timer alongside
                // the first.
                if (!isPaused) return;
                //Sound
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelled explicitly in case it has not ticked since the pause and so has not
                // yet stopped itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create a new CountDownTimer object with the time that was remaining
                CountDownTimer timer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Update the text view with the time remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the progress percentage as a fraction of the total duration
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            // Update the progress bar
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // The timer has been paused, stop it
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //Sound
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
                // Kept so that the next continue and onDestroy cancel this timer rather than an
                // earlier one.
                countDownTimer = timer;
            }
        });

        // Only sets the flag, so the count may show one more tick before the timer stops itself.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // ---------- OnClick Left/Rigth Button -----------
        ImageView left = (ImageView) findViewById(R.id.left);
        // Sets both flags so the running timer stops and its onFinish cannot also open
        // MainActivity4. It then returns to MainActivity3 announcing ejercicio0Name, and finish
        // here leaves earlier activities in the stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity4 at once. The same flags keep the
        // old timer from opening it a second time.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Leaves out the superclass call, so back no longer finishes the screen and instead opens the
     * exit dialog and halts the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Registers DEVICE_ID as a test device in the request, then starts loading the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Banner Is Visible
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        // Only the banner follows resume and pause. The countdown is not tied to these callbacks
        // and keeps running while the screen is hidden.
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
        // Cancelling here stops a timer that is still counting from later running onFinish after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // -----> METODO DIALOG CERRAR EJERCICIO <-----
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog, and callers keep no reference to it. Close and
         * continue only dismiss it, leaving isPaused set.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses it, with the same effect as close.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarVentana = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrarVentana.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so the running timer stops on its next tick
                    // and any onFinish returns early, instead of opening MainActivity4 over the
                    // routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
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
