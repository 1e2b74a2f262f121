/*
 * A ten-second rest screen before the next exercise in a tabata sequence. It shows that exercise's
 * title and looping GIF, counts down with a number and a rotated progress bar, then whistles or
 * speaks the exercise name and opens MainActivity4. Buttons can pause, resume, jump back to
 * MainActivity3, skip ahead to MainActivity4, share, show details or open an exit dialog. Every
 * timer callback reads the shared isPaused and isCanceled flags. Ticks write timeRemaining, and
 * the resume button reads it to build a replacement timer.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.DialogInfoClases22;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Countdown length in seconds. It also scales the progress value, so that value runs from 100
     * down to 0 whatever the length.
     */
    private int duration;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by every button that interrupts the countdown. A running timer that sees it cancels
     * itself on its next tick, and its onFinish returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left and right arrows and the exit dialog's leave button, and cleared again by
     * the resume button. It stops the timer just as isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished recorded by a tick. The resume button starts the replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Name of the exercise that follows this pause. It is shown as the title and spoken when the
     * countdown ends or the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Name spoken when the left arrow returns to the previous exercise.
     */
    String ejercicio0Name;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation never recreates the activity and restarts
        // the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // para gif
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases22 dialogInfoClases22 = new DialogInfoClases22(Pause_4.this);
            }
        });


        // Name of the exercise that MainActivity3 presents, used only by the left arrow's speech.
        ejercicio0Name = getResources().getString(R.string.trx_03);

        // The description comes from the same string resource as the title. The GIF is an asset
        // file name.
        ejercicioName = getResources().getString(R.string.trx_18);
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If the asset cannot be
        // opened, the exception is swallowed and the countdown still runs.
        try {
            byte[] bytes =
                    IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
        }
        // Tints the ejer4 step icon with colorRojo. SRC_IN keeps the icon's shape and replaces its
        // colour.
        final ImageView image = findViewById(R.id.ejer4);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagenDetalle = findViewById(R.id.image);
        imagenDetalle.setImageResource(R.drawable.clases_b_11);
        // Final local copies so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Información General Sobre El Ejercicio
        LinearLayout layout = findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen. When the user comes back, the
        // timer has already cancelled itself, and only the resume button restarts it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // para gif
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

        // Publi
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, since the method loads an ad into it.
        setUpBottomBanner();


        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds. The first timer runs for 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar's fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Text-to-speech is set up here, before any timer or button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9999 ms shows "9" and the last 999 ms show
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100. So 10000 ms gives 100, 4300 ms gives
                    // 43, and 99 ms gives 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a flag is set, the timer stops here. timeRemaining keeps the value from
                    // the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or cancel does nothing, so no whistle
                // sounds and no screen opens.
                if (isPaused || isCanceled) return;
                // The whistle plays unless the "pito" preference has been set to false. It
                // defaults to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // The name is spoken unless "voz" is false. It defaults to on.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent c = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(c);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the others below it in the task, so going
                // back from MainActivity4 does not come back to this pause.
                finishAffinity();


            }
        };
        // From here on, the timer runs until it ends or sees a flag.
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses the countdown. Closing the dialog without
                // leaving keeps the countdown paused.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_4.this);
                // para gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // para gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text store link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless the countdown is paused, so a second timer never runs
                // alongside an active one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg2);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, because the replacement timer checks both flags.
                isCanceled = false;
                // This local shadows the field. The new timer counts down from the remaining time
                // saved at the pause.
                long timeRemaining = Pause_4.this.timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before its reference is replaced, so it can no
                    // longer fire onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so the bar resumes where it
                            // stopped. For example, 4300 ms left shows 43, not 100.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            // The field has to be qualified because the local of the same name
                            // hides it here.
                            Pause_4.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);
                        Intent c = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(c);
                        overridePendingTransition(0, 0);
                        // Clears the task below MainActivity4, as at the end of the first timer.
                        finishAffinity();


                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // para gif
                gifImageView.stopAnimation();
                // The timer stops itself on its next tick. timeRemaining keeps the last value for
                // the resume button.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg2);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes a running timer cancel itself on its next tick, so it
                // does not later start MainActivity4 on top of the screen chosen here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                // Returns to MainActivity3 without a transition animation. finish() closes only
                // this screen, unlike the finishAffinity used when the countdown ends.
                Intent c = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(c);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is stopped first for the same reason as on the left arrow, so that
                // MainActivity4 is not started twice.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                // Skips the rest of the pause and opens MainActivity4 at once.
                Intent c = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(c);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    /**
     * Starts the GIF each time the screen becomes visible, whatever the value of isPaused.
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
     * Back shows the exit dialog instead of closing the screen, and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_4.this);
        // para gif
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // Mensaje cuando el usuario quiere salir de la rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, like the close icon. The countdown stays
            // paused in all these cases.
            dialog.setCancelable(true);
            // Creamos un fondo transparente para que no se vea la esquina de la
            // ventana
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling before leaving stops any running timer, so that it does not open
                    // MainActivity4 after the user has left for Clase22Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    // This activity finishes first, and then Clase22Activity starts from the
                    // application context.
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                                Clase22Activity.class));
                }
            });

            // Only dismisses the dialog. The countdown resumes only through the resume button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Loads the bottom banner ad
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener's callbacks are empty, so
        // load and close events have no effect.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
    public void onResume() {
        super.onResume();
        // The null checks guard these lifecycle calls in case the banner field was never assigned.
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
        // Cancelling on destroy stops later ticks and keeps onFinish from opening MainActivity4
        // after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
