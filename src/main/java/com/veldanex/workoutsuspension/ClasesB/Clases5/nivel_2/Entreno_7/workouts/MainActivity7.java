/*
 * Runs one timed suspension-training exercise screen. It shows an animated GIF read from the
 * assets, a 40-second countdown as text and a reversed progress bar, an ad banner, and optional
 * voice prompts and a whistle controlled by the "voz" and "pito" preferences. The countdown runs
 * on a CountDownTimer whose callbacks read the shared isPaused and isCanceled flags, while
 * timeRemaining remembers where a paused count stopped. Pausing only sets a flag, and the timer
 * cancels itself on its next tick. The continue button then starts a new timer from timeRemaining.
 * Finishing, or the arrow buttons, speaks a prompt and replaces this screen with Pause_8 or
 * Pause_7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.DialogInfoClases5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the first timer's total and the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every button that leaves or covers the exercise. A running timer that sees it on a
     * tick cancels itself, and continuar clears it again.
     */
    private boolean isPaused = false;
    /**
     * Holds the timer most recently started. continuar replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the exercise, so a timer still ticking never calls onCountdownFinish
     * afterward.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecondsUntilFinished seen while running. continuar builds its new timer from this
     * value. If a pause came before the first tick, it is still 0.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer7;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opens the info dialog and pauses. The count stays stopped until continuar is pressed,
        // since closing the dialog does not touch isPaused.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(MainActivity7.this);
            }
        });

        // Exercise data for this screen. The GIF name is an asset path, the video id is only
        // forwarded to the detail screen, and ejercicioNext is spoken when moving on.
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_21);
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

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // GifImageView takes raw bytes, so the whole asset is read into memory before the
        // animation starts. On an IOException the view is left without an image.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies of the current values, captured by the info listener and sent as intent
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF name and video id. It pauses
        // first so the countdown does not run out behind it.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        // Get a reference to our sharedPreferences
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Resumes after any pause. The first timer has already cancelled itself, so a fresh one is
        // built.
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the count is running, so no second timer is started alongside
                // the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Makes sure the old timer cannot tick again once the flags are cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from where the pause left off, with the same 100 ms tick and the
                // same callbacks as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 0 ms gives 0. The bar therefore resumes at the matching
                            // point.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // Voice prompts are on unless the "voz" preference has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }


            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Stops the GIF and sets the flag. Within one 100 ms tick the timer cancels itself,
        // keeping the last timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });

        // Goes back to Pause_7. The cancel flag makes the running timer stop on its next tick, so
        // it cannot fire onCountdownFinish after this screen is left.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String info = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(info);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Goes forward to Pause_8, the same screen the countdown opens when it finishes.
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String info = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(info);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Dialog de la clase
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Pauses before showing the exit confirmation. Dismissing the dialog leaves the exercise
        // paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Shares a fixed store link as plain text through the system chooser. It pauses first,
        // like the other buttons that cover the screen.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ProgressBar inversa
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains toward the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);

        // Mostrar el tiempo como texto
        textView = (TextView) findViewById(R.id.timer);

        // Must exist before any click handler or onCountdownFinish runs, because they all call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);
        long milisegundos = duration * 1000;
        // The initial countdown starts as soon as onCreate ends, ticking every 100 ms.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer does not update the views. It cancels itself
                // instead, leaving timeRemaining at its last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that runs out after a pause or exit must not open the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only restarts the GIF animation. isPaused is untouched, so a stopped count still needs
        // continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It asks for confirmation through the same dialog as the
        // close button, and pauses meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialogo para confirmar la salida de la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Create our Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside just dismisses it, the same as the close icon and the continue
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ivClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only hides the dialog. The exercise stays paused until the screen's own
                    // continuar button is pressed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so the stopped timer cannot call onCountdownFinish.
                    // finishAffinity then closes this activity and those below it in the same task
                    // with the same affinity, and Clase5Nivel2Entreno7 is opened fresh.
                    isCanceled = true;
            dialog.dismiss();
            finishAffinity();
                Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno7.class);
                startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Ends the exercise. It empties the bar, plays the whistle and speaks the next exercise when
     * those preferences are on (both default to true), then opens Pause_8 without a transition and
     * closes this screen.
     */
    private void onCountdownFinish() {
        // Set explicitly because the last tick may have left the bar above 0 when the timer ended.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle defaults to on, like the voice.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String info = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(info);
        }
        // Opened without a transition animation, and finish removes this screen so going back does
        // not return to a completed exercise.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        MainActivity7.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Creates and set up the bottom AdView banner.
     */
    private void setUpBottomBanner() {
        // Requests an ad that includes the DEVICE_ID test device.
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
        // The banner is resumed and paused with the activity. The null checks cover calls made
        // before onCreate has assigned it.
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
        // Stops the timer that is running or paused, so no tick or finish callback runs after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
