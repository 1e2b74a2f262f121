/*
 * Runs one timed exercise of a routine. It shows the exercise name, an animated GIF read from the
 * assets and a 25-second countdown with a progress bar, and plays whistle and spoken cues
 * according to the "pito" and "voz" preferences. The isPaused and isCanceled flags are set by the
 * buttons, and the countdown checks them on each tick and at its end, so no button stops the timer
 * itself. Each running tick stores timeRemaining, and the continue button uses it to build a fresh
 * countdown. When the countdown ends, or the right arrow is pressed, the activity opens Pause_6
 * and finishes; the left arrow opens Pause_5 instead.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases12.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.pause.Pause_5;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is also started in onCreate; starting it here and stopping it in onStop keeps
        // the animation off while the activity is not visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Cuadro de dialogo personalizado para cerrar la activity clase de ejercicios o practicar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog at once, so creating an instance is the whole call. The
         * close icon and the continue button only dismiss it and leave isPaused as the caller set
         * it, so the countdown stays stopped until the activity's own continue control is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT ));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes any tick that still arrives cancel the timer, and
                    // it makes the finish handler return, so the routine does not jump on to
                    // Pause_6 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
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

    /**
     * Bottom ad banner, paused, resumed and destroyed along with the activity.
     */
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Eight exercise indicator views, all hidden in onCreate.
     */
    ImageView ejer8 ,ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * ejercicioNext holds the following exercise's name, which is spoken before moving to Pause_6;
     * the other four describe this exercise and are also sent to the detail screen.
     */
    String ejercicioNext,
            ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by the pause, info, close, share and back actions and cleared only by the continue
     * button; while it is true, the next tick cancels the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the dialog's exit button, which all leave this screen; cleared when
     * the continue button builds a new countdown.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left, written on every running tick; it stays 0 until the first tick records a
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it sets the initial countdown (25 gives 25,000 ms) and the
     * progress divisor.
     */
    private int duration;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_53);
        ejercicioDesc = getResources().getString(R.string.Desc_est_53);
        ejercicioGif = "est_53.gif";
        ejercicioVideo = "ln7hxwKSUqw";

        ejercicioNext = getResources().getString(R.string.est_54);

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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
        imageView.setImageResource(R.drawable.est_clases_11);

        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // An IOException is swallowed here, so a missing asset leaves the GIF view empty while the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final locals capture the exercise data for the info listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView icon = findViewById(R.id.ejer5);
        icon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the routine through the flag; the countdown
                // stops itself on its next tick and the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Cargar userSettings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);

        // Tiempo del ejercicio en segundos
        String timeEserciciosString = "25";
        // Fixed at 25 seconds; parseInt would throw if this string were not a plain integer.
        duration = Integer.parseInt(timeEserciciosString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only after a pause; while the countdown runs, pressing it does
                // nothing rather than restarting from the last saved value.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cargar tiempo restante al contador
                long timeToCountDown = timeRemaining;

                // The old timer may still exist if the pause came between ticks, so it is
                // cancelled before the new one takes over.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // reset timer
                countDownTimer = new CountDownTimer(timeToCountDown, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));     //set text with the seconds remaining
                            // Progress is the time left divided by duration times 10. With 25
                            // seconds the divisor is 250, so 25,000 ms gives 100 and 12,500 ms
                            // gives 50, falling to 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //save time remaining
                            timeRemaining = millisUntilFinished;

                        }
                        else {
                            // A pause or cancel ends this timer here, and timeRemaining keeps the
                            // last value shown.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // After a pause or cancel, the finish must not advance the routine.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // Both "voz" and "pito" default to true when the preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String textzuSprechen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textzuSprechen);
                }
            }
        } );


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing stops only the animation and sets the flag; the timer notices it on its
                // next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textzuSprechen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textzuSprechen);
                }

                isPaused = true;

            }
        } );


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer neither updates views
                // nor calls onCountdownFinish after this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textzuSprechen = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textzuSprechen);
                }

                // Opens the previous step's pause screen. The zero transitions swap screens
                // without animation, and finish removes this exercise from the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pause phrase followed by the next exercise's name,
                    // the same as at the natural end.
                    String textzuSprechen = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textzuSprechen);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first and then the routine is paused; if the user dismisses
                // the dialog, the paused state remains.
                new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the routine while the chooser is open; the user resumes with the
                // continue button.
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

        // Ajuste de tiempo e inicio del contador, con pasos de 100ms
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the other side as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created here, after the listeners are set up; clicks are handled only after onCreate
        // returns, so the listeners find it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cargar tiempo ejercicio al contador
        long timeToCountDown =duration * 1000;

        countDownTimer = new CountDownTimer(timeToCountDown, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); //set text with the seconds remaining
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //save time remaining
                    timeRemaining = millisUntilFinished;
                }
                else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows the exit dialog and pauses, and only the dialog's
        // exit button closes the screen.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Reached only from a finish that was neither paused nor cancelled. It resets the bar, plays
     * the cues, then opens Pause_6 and finishes, the same target as the right arrow.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textzuSprechen = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textzuSprechen);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the ad request, loads it and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Request an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set the ad listener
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
        // Only the banner resumes here; the countdown is governed by its flags, not by the
        // lifecycle.
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Only the banner is paused; the countdown and its flags are not touched here.
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled so it is not left running after the activity is destroyed.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
