/*
 * Runs a 40-second countdown before an exercise, showing the exercise's GIF, its title and a
 * progress bar that empties as time passes. If the countdown ends by itself, it can whistle and
 * speak the exercise name, then opens MainActivity10 and finishes this task's activities. The
 * buttons share two flags, isPaused and isCanceled. Once either flag is set, the running timer
 * calls cancel() on its next tick. The play button then builds a new timer from timeRemaining, the
 * last value an active tick recorded. The left and right arrows jump straight to MainActivity9 or
 * MainActivity10. Close and back open a confirm dialog that can leave for Clase1ActivityMusculo1.
 * The preferences "pito" and "voz", both defaulting to true, control the whistle and the speech.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.DialogInfoClasesM2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the divisor in the progress formula, so it has to
     * stay non-zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close, back and the arrows; cleared only by the play button.
     */
    private  boolean isPaused = false;
    /**
     * Set by the arrows and by the exit button of the confirm dialog. It stops a timer even though
     * isPaused might later be cleared.
     */
    private  boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while neither flag was set. It is 0 until the first
     * such tick, so pressing play before any tick starts a timer of 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Name of the exercise reached by the left arrow, spoken when that arrow is pressed.
     * ejercicioName is the exercise this countdown leads to.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed to portrait, so rotation does not recreate the activity and restart the countdown.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z56);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // The asset name and the video id are loaded here and are also forwarded to the detail
        // screen by the info row.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing GIF asset leaves the image view blank; the empty catch lets the rest of the
        // screen set up normally.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        // Local copies captured by the info listener, holding the values as they are at this
        // point.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen first pauses the countdown, so it cannot finish and open
        // MainActivity10 on top. Coming back does not resume it; the user has to press play.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Default shared preferences, read on each check of "pito" and "voz" rather than once, so
        // changes made on other screens take effect here.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String numero = "40";
        // Parses "40", giving duration = 40 seconds.
        duration = Integer.parseInt(numero);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction on screen.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The speech engine is initialised once here; later initQueue calls queue the text to
        // speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms. The int multiplication is widened to long only after it is
        // computed.
        long milliseconds = (duration * 1000);


        ImageView infoEjercicio = findViewById(R.id.buttonInfoClases);
        // Same pause behaviour as the info row, but shows the exercise list dialog instead of
        // leaving the screen.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM2NoEquip(Pause_10.this);
            }
        });

        // Ticks every 100 ms, so the text and the bar update about ten times a second.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds; for example 39950 ms displays as "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress = ms / (duration * 10) = ms / 400 here. So 40000 ms gives 100,
                    // 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on active ticks, so after a pause it is at most one tick, 100 ms,
                    // older than the real stop.
                    timeRemaining = millisUntilFinished;
               } else {
                    // A set flag stops the timer from its own tick, so pause only needs to flip
                    // the flag.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // A timer that reaches its end while paused or cancelled does nothing, so it
                // cannot navigate away.
                if (isPaused || isCanceled) return;
                // The whistle plays when the first timer finishes on its own; the resumed timer's
                // onFinish below does the same.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Empties the bar even if the last tick left a small value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // MainActivity10 is left on its own rather than returning to this pause screen.
                Pause_10.this.finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog is created first, but the flag is set in the same click, so the timer cannot
        // finish between the two steps.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown, so leaving for the chooser does not let it run out unseen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume when voice is on, before the timer is rebuilt.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the saved value. For example, pausing at 23450 ms starts a 23450 ms
                // timer whose first tick shows 23 and progress 58 (23450 / 400), because duration
                // is still 40.
                long milliseconds = timeRemaining;

                // Each press of play creates another timer; the earlier one is cancelled first so
                // that only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Changes to one must be mirrored
                // in the other.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_10.this.finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag and speaks. The running timer cancels itself on its next tick, and
        // timeRemaining keeps the last active value for play to use.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // Goes to the exercise named ejercicio0Name. finish() closes only this screen, unlike the
        // finishAffinity used when the timer ends.
        final ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick
                // instead of finishing later and opening MainActivity10 over the screen chosen
                // here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_10.this.finish();
            }
        });
        final ImageView derecha = findViewById(R.id.right);
        // Skips the rest of the countdown. MainActivity10 opens at once with speech but no
        // whistle.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_10.this.finish();
            }
        });

    }
    /**
     * Restarts the GIF each time the screen becomes visible again, even if the countdown is still
     * paused.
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


    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set isCanceled and finish this activity. The constructor
     * builds the dialog and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses the dialog. isPaused stays true, so the countdown
            // remains stopped until play is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                // isCanceled is set before leaving, so a timer that still runs out cannot open
                // MainActivity10. This screen is finished and the class screen is opened.
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_10.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });


            botonContinuar.setOnClickListener(new View.OnClickListener() {
                // Continuing only dismisses the dialog. The countdown resumes only when the play
                // button is pressed.
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device, loads it into the bottom banner
     * and attaches a listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {

            }

            public void onAdLoaded() {

            }

        });
    }

    /**
     * Resumes the banner along with the activity. The null check covers a banner id missing from
     * the layout.
     */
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
