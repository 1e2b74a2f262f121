/*
 * Runs a 55-second "get ready" countdown before an exercise, showing its title, looping GIF and a
 * draining progress bar, then opens MainActivity4. onCreate does all the wiring: it loads the
 * exercise strings and GIF, hides five markers, loads the banner ad and starts a CountDownTimer
 * whose ticks update the text and bar and save the time left. Pause, info, share, close and back
 * set isPaused, and the running timer then cancels itself on its next tick. Continue builds a new
 * timer from timeRemaining. Whistle and spoken cues depend on the "pito" and "voz" preferences,
 * both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Shows the whole seconds left, rewritten on every tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also the base that tick values are scaled against for the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown. Timer callbacks check it to stop
     * themselves or skip finishing, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left (left, right, exit dialog) so no late tick or finish
     * navigates a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue restarts the countdown from this
     * value.
     */
    private long timeRemaining;

    /**
     * Passed to the detail screen, and the name is spoken as the coming exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken when the left button goes back to the previous screen.
     */
    String ejercicio0Name;

    /**
     * onCreate looks up and hides only ejer11 to ejer15.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Added as a test device to the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Builds the screen and starts the countdown at once. Everything after that runs from the
     * listeners and timer callbacks set up here.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        // Pauses and opens the info dialog; the dialog object is not kept.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno14 dialogInfo = new DialogInfoClases6Nivel1Entreno14(Pause_4.this);
            }
        });

        // datos del ejercicio
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // textos
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // animaciones gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before giving the bytes to the view. If the read
        // fails, the view stays without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // imagenes
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels red and keeps its shape.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // The ejer8 field is never assigned, so the field stays null.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below capture the values.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
            // Tapping the info row pauses and opens the detail screen with title, description, GIF
            // file name and video id as extras.
            info.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titulo2);
                    intent.putExtra("desc", desc2);
                    intent.putExtra("gif", gif2);
                    intent.putExtra("video", video2);
                    startActivity(intent);
                }
            });

        // Adds
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 55 seconds.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the other side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // TIMER PREPARATE
        long millisInFuture = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing cannot reach the timer directly. It sets the flag, and the timer cancels
                // itself here on its next tick, leaving timeRemaining at the previous tick's
                // value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales milliseconds to 100..0: 55000 / (55 * 10) = 100, and 27500 / 550 =
                    // 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                // A finish that arrives after a pause or after leaving does nothing.
                if (isPaused || isCanceled) return;
                // PITO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String locText = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(locText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back does not return into this rest screen.
                finishAffinity();
            }
        }.start();

        // BUTTON CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses and shows the exit dialog.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogExit = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BUTTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses and offers a plain-text message through the system share chooser. The countdown
        // stays paused on return until continue is tapped.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);

        // Continue does nothing while the countdown runs, so only one timer counts down.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String locText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(locText);
                }

                // Both flags are cleared before the new timer starts so its first tick does not
                // cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved tick. Paused at 31400 ms, it continues from 31400
                // and the display reads 31.
                long millisInFuture = timeRemaining ;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so the bar resumes at the level where it stopped.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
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
                            String locText = ejercicioName;
                            ttsManager.initQueue(locText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);

                        // As with the first timer, earlier activities of the same affinity close
                        // too.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);

        // pausa
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            // Pause only stops the GIF and sets the flag; the timer stops itself on its next tick.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String locText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(locText);
                }

            }
        });

        // left
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags keep this screen's timer from firing while the previous screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String locText = ejercicio0Name;
                    ttsManager.initQueue(locText);
                }

                Intent intent = new Intent(Pause_4.this,MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity closes here, unlike the timer's end.
                finish();
            }
        });

        // right
        ImageView buttonRight = (ImageView) findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise at once, announcing
                // it just as the timer's end would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String locText = ejercicioName;
                    ttsManager.initQueue(locText);
                }

                Intent intent = new Intent(Pause_4.this,MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks through the exit dialog.
        DialogCerrarRutina dialogExit = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sends one banner ad request; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the lifecycle on to the banner so it pauses and resumes with the screen.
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
        // Cancelling here keeps ticks from reaching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // dialogo cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss. isPaused stays true, so the countdown stays stopped
            // until the screen's continue button is tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marked canceled so a pending timer finish cannot open the next exercise,
                    // then this screen closes and Clase6Nivel1Entreno14 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

}
