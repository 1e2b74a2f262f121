/*
 * Runs a 50-second rest countdown before the next exercise and shows that exercise's title,
 * looping GIF from assets and a link to its details. One helper timer counts down, and four fields
 * tie the controls to it: isPaused, isCanceled, timeRemaining and countDownTimer. Info, share,
 * pause, close and the system back key set isPaused; the running timer then cancels itself on its
 * next tick, and continue builds a new timer from timeRemaining. When the time runs out, the
 * screen whistles and speaks as the preferences allow, then opens MainActivity6. The arrows jump
 * to MainActivity5 or MainActivity6 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Rest length in seconds; it sets the timer length and is also the divisor that scales the
     * remaining milliseconds to the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown, and cleared only by continue; each tick
     * checks it and cancels the timer once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left (both arrows and the exit button), so a timer still running
     * cannot reach its launching onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; continue uses it as the length of the new
     * timer.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken only by the back arrow; the other four describe the exercise that
     * follows this rest.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and start a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog halts the GIF and the countdown; the dialog object is built and
        // its reference is not kept.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno5 dialog = new DialogInfoClases5Nivel3Entreno5(Pause_6.this);

            }
        });

        // z38 is the name the back arrow speaks; the z73 strings and assets describe the upcoming
        // exercise.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole into a byte array for GifImageView; an IOException is caught,
            // so a missing asset leaves the view without an animation instead of crashing.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicios = findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer6 icon with colorRojo through SRC_IN, which keeps the icon's shape and
        // replaces its colours.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // The anonymous listener below captures these final copies, so the detail screen gets the
        // values assigned above.
        final String titulo2 = ejercicioName;
        final String ejercicioDesc2 = ejercicioDesc;
        final String ejercicioGif2 = ejercicioGif;
        final String ejercicioVideo2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Tapping the info area pauses the countdown, so the rest does not run out while the
        // detail screen is in front, and passes the four extras under the keys titulo, desc, gif
        // and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", ejercicioDesc2);
                intent.putExtra("gif", ejercicioGif2);
                intent.putExtra("video", ejercicioVideo2);
                startActivity(intent);
            }
        });


        // The banner must be looked up before setUpBottomBanner, which calls methods on
        // mBottomBanner directly.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // The keys pito (whistle) and voz (spoken cues) are read with a default of true, so both
        // are on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_6.this);

        String pausa = "50";
        // 50 seconds gives a COUNTDOWN_LENGTH of 50 000 ms below.
        duration = Integer.parseInt(pausa);


        progressBar = findViewById(R.id.progressBar);
        // Draws the bar rotated half a turn, so the direction in which the fill shrinks is
        // reversed.
        progressBar.setRotation(180);
        textView =   findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // A 100 ms interval lets the bar move smoothly: up to 500 ticks over the 50 s rest.
        final long PROGRESS_UPDATE_INTERVAL = 100;
        long COUNTDOWN_LENGTH = (long) duration * 1000;

        countDownTimer = new CountDownTimer(COUNTDOWN_LENGTH, PROGRESS_UPDATE_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Checks the flags on each tick rather than cancelling the timer from every
                // button.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12 900 ms left shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 500, so 50 000 ms maps to 100, 10 000 to 20 and
                    // anything under 500 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update remaining time

                } else {
                    // The timer stops itself here, and timeRemaining keeps the value from the
                    // previous tick for a later continue.
                    cancel(); // Cancel the countdown timer
                }

            }

            @Override
            public void onFinish() {
                // A pause or exit that lands just before the end must not trigger the whistle,
                // speech or navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    // Announces the exercise that MainActivity6 is about to show.
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                // finishAffinity, not finish, means back from MainActivity6 cannot return to this
                // pause or earlier screens.
                finishAffinity();
            }

        }.start();

        // The close icon asks for confirmation through DialogCerrarRutina and pauses the countdown
        // while the dialog is open.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialogoPersonalizado = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses so that time does not expire while the share chooser covers this screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue works only after a pause; otherwise a second timer would run beside the
                // first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer's onFinish proceed.
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, PROGRESS_UPDATE_INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scaled by the full duration, so the bar picks up where it
                            // stopped: 15 000 ms left gives 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Finishes exactly as the first timer does: whistle, voice, then
                        // MainActivity6 with the task cleared.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }

        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only raises the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView backButton = findViewById(R.id.left);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags before leaving makes whichever timer is running stop on its
                // next tick instead of firing onFinish and launching MainActivity6 over the new
                // screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The back arrow announces and returns to the previous exercise,
                    // ejercicio0Name, shown in MainActivity5, whereas the forward arrow skips
                    // straight to the upcoming one.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // Plain finish() here, so unlike the timeout path the rest of the back stack is
                // left in place.
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView nextButton = findViewById(R.id.right);

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags stop the running timer, which skips the rest of the pause and goes
                // straight to the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible: it starts here and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance shows the exit confirmation, because the constructor creates the
     * Dialog, wires the buttons and calls show().
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog and leaves isPaused true, so the
            // countdown waits for continue.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show, with no default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button cancel = dialog.findViewById(R.id.buttonSalir);
            Button yes = dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog only dismisses it; the timer stays stopped until continue is
            // pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the routine marks the timer cancelled so it cannot finish later and
                    // push MainActivity6 after the user has exited.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to Clase5Nivel3Entreno5 after this activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            });
            // The continue choice also only dismisses; resuming needs the screen's own continue
            // button.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key opens the exit dialog instead of closing the screen, and pauses the
        // countdown.
        DialogCerrarRutina dialogoPersonalizado = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

// AD-- SET UP ---------------------------------------------------------------------------------------------------------------------

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Sends one ad request with DEVICE_ID registered as a test device; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Passes this activity's resume and pause on to the banner so its ad follows the screen's
        // lifecycle.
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
        // Cancelling here keeps a live timer from calling onFinish and starting MainActivity6
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
// AD-- END ---------------------------------------------------------------------------------------------------------------------


}
