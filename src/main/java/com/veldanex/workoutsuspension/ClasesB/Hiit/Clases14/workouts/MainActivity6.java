/*
 * Runs one timed exercise of a workout sequence. It shows the exercise name, a GIF read from
 * assets, and a 35-second countdown drawn as whole seconds and as a rotated progress bar. A single
 * CountDownTimer reference drives the display. The isPaused and isCanceled flags make the active
 * timer cancel itself on its next tick, and timeRemaining lets the play button resume from the
 * last shown value. When the countdown ends or an arrow is pressed, the screen can speak or
 * whistle according to the "voz" and "pito" preferences, then replaces itself with Pause_6 (back)
 * or Pause_7 (forward).
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.DialogInfoClases14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It gives both the start time (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Raised by the info, detail, pause, close, share and Back actions, and by both arrows. Only
     * the play button lowers it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by both arrows and by the dialog's exit button. A timer that sees it stops ticking
     * and skips onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last displayed tick. It is the start value of the timer the play
     * button creates.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioNext, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the info dialog opens keeps the countdown from running out behind
                // it.
                isPaused = true;
                new DialogInfoClases14(MainActivity6.this);
            }
        });


        //VARIABLES

        ejercicioName = getResources().getString(R.string.trx_12);
        // The description given to the detail screen uses the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        // The name spoken when moving forward, from either the right arrow or the end of the
        // countdown.
        ejercicioNext = getResources().getString(R.string.trx_06);


        //ESTRELLAS DIFICULTAD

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


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        //CARGAR GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and starts the animation. If an IOException
        // occurs, the view stays empty and the screen continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imageEjercicio = findViewById(R.id.ejer6);
        imageEjercicio.setImageResource(R.drawable.ic_tool_8);

//info
        LinearLayout buttonView = (LinearLayout) findViewById(R.id.info);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the name, description, GIF file name and video id under the keys titulo,
                // desc, gif and video. The timer stays paused on return.
                Intent myIntent = new Intent(MainActivity6.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity6.this.startActivity(myIntent);

            }
        });

//info


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        //bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner has been found, because setUpBottomBanner uses it right
        // away.
        setUpBottomBanner();

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a pause, so repeated presses don't start extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press starts a new timer from timeRemaining; the old one is cancelled just
                // above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Checks the flags on every 100 ms tick. The shown second, the bar and
                        // timeRemaining stop at the last tick before a pause or cancel.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway. Values
                            // under 350 give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that was paused or cancelled ends without leaving the screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The spoken prompt defaults to on when the "voz" preference was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and queues the prompt. Setting isPaused then stops the timer at
                // its next tick, and timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised so that no pending tick or onFinish can touch views or
                // start Pause_7 while this screen leaves.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String anterior = ejercicioName;
                    // The spoken text is the pause string followed directly by this exercise's
                    // name.
                    ttsManager.initQueue(pausa + anterior);
                }
                // The left arrow goes back to Pause_6, the pause before this exercise.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // No transition animation, and finish() removes this screen so Back does not
                // return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    // Speaks the next exercise's name after the pause string.
                    ttsManager.initQueue(pausa + siguiente);
                }
                // The right arrow goes to Pause_7, the same screen that ends the countdown.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewCerrar = findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina;
                // The dialog shows itself from its constructor, so the returned object is not used
                // further.
                dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses before the chooser covers the screen.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Offers a plain-text link to the app's store page through the system chooser.
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // The bar is rotated 180 degrees, so it drains in the opposite direction as the value
        // falls.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The views and TTS manager used by onTick and the voice prompts are set up just above,
        // before this first 35000 ms timer starts.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
                // Navigation at the end happens only when nothing paused or cancelled this timer.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever the state of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina;
        dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor. Close and Continue only
     * dismiss it, so the countdown stays paused until the play button is pressed. Exit cancels the
     * countdown and returns to Clase14Activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            // Back or a tap outside the dialog also dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    // Ends this activity and those below it in the task that share its affinity,
                    // then opens Clase14Activity.
                    finishAffinity();
                    Intent home = new Intent(getApplicationContext(), Clase14Activity.class);
                    startActivity(home);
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
    }


    /**
     * Called only from onFinish of an unpaused, uncancelled timer. It empties the bar, optionally
     * whistles and speaks, then moves on to Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }
        // Same target as the right arrow, with no transition animation. finish() drops this screen
        // from the back stack.
        Intent i = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }


    //bottom banner

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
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
        // The null checks guard the banner calls if the view was never found.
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
        // Stops the timer so nothing updates views or starts a screen after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //bottom banner

}
