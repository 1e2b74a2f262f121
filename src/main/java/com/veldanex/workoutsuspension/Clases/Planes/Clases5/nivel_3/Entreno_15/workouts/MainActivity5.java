/*
 * Runs one timed exercise screen: it shows a title, a GIF loaded from assets and a 35-second
 * countdown with a progress bar, then hands off to a pause screen. One CountDownTimer at a time
 * ticks every 100 ms. The buttons and dialogs set the shared flags isPaused and isCanceled, and
 * each tick checks them and cancels the timer, while timeRemaining records where it stopped so the
 * resume button can build a fresh timer from there. When the countdown ends, or the right arrow is
 * pressed, the screen can whistle and speak the next exercise's name, then opens Pause_6 and
 * finishes; the left arrow opens Pause_5 instead. Back and the close icon show an exit dialog that
 * can call finishAffinity and start Clase5Nivel3Entreno15, and a bottom banner ad follows the
 * activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.Clase5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.DialogInfoClases5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; the click handlers that use it can only run after onCreate
     * returns, by which point it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set once in onCreate; it sets both the starting time and the
     * progress divisor, so changing it rescales both.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every button, dialog or Back press that interrupts the exercise, and cleared only by
     * the resume button; while true, a running timer cancels itself on its next tick and onFinish
     * does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog; it stops ticks and onFinish the same
     * way isPaused does, and the resume button clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the resume button starts its new timer from
     * this value. It stays 0 until a first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Set in onCreate: the name is the title and is spoken by the left arrow, Next is spoken by
     * the right arrow and at the end of the countdown, Gif is an asset file name, and Desc and
     * Video only go to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String  ejercicioNext;


    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Default preferences: "voz" gates every spoken prompt and "pito" the end whistle, and each
     * counts as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the GIF and sets isPaused before showing the info dialog, so the
        // countdown halts on its next tick.
        ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(MainActivity5.this);
            }
        });

        // Name, description and next-exercise name come from resources, while the GIF file name
        // and video value are literals.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif =  "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);


        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Ejercicio title
        TextView tvTitle = findViewById(R.id.titulo);
        tvTitle.setText(ejercicioName);

         gifImageView = findViewById(R.id.gifImageView);

        // Cargar GIF desde assets
        try {
            // Any IOException here, such as a missing asset, is caught and ignored, leaving the
            // GIF view blank while the rest of the screen keeps working.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final locals give the anonymous info listener below fixed values it can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Sets the icon of the ejer5 view.
        ImageView ejer5= (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);



        // Opening the detail screen pauses first; coming back does not restart the countdown,
        // because only the resume button clears isPaused.
        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed literal, so duration is always 35 here.
        duration = Integer.parseInt("35");



        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Called after the banner view is looked up, because setUpBottomBanner uses mBottomBanner
        // directly.
        setUpBottomBanner();



        ImageView ibStart = findViewById(R.id.continuar);
        ibStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so taps while the timer runs never start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Use the stored timeRemaining variable to start a new timer.
                long remaining = timeRemaining;
                // The old timer normally has already cancelled itself by now; cancelling again
                // before the reference is replaced keeps only one timer live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer checks the flags on each 100 ms tick and cancels itself; a
                        // pause therefore takes effect within one tick.
                        if (isPaused || isCanceled) {
                            // The timer has been paused or canceled, so stop it.
                            this.cancel();
                        } else {
                            // Update the timer and progress bar.


                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of duration: the divisor is 35 * 10 =
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time.
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        // Without this guard, a timer that reaches its end after a pause or a
                        // navigation would still trigger the hand-off.
                        if (isPaused || isCanceled) return;
                        // The timer has finished.
                        onCountdownFinish();
                    }
                }.start();
                // The spoken resume prompt is queued only after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // Pause does not cancel the timer itself; it only sets the flag, and timeRemaining keeps
        // the value from the last tick before it.
        ImageView ibPause = findViewById(R.id.pausa);
        ibPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });


        // Speaks the pausa string joined with this exercise's own name, then opens Pause_5.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the timer, so that the timing stops when the activity stops.
                isPaused = true;
                isCanceled = true;

                //Sprache Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.pausa);
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s1 + s2);
                }

                // Start a new activity with the Pause_5 layout file.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch instant.
                overridePendingTransition(0, 0);

                // Finish the current activity so it is removed from the back stack.
                finish();

            }
        });


        // Click para continuar ejercicio
        ImageView right = findViewById(R.id.right);
        // Does the same hand-off as onCountdownFinish, with the next exercise's name and Pause_6,
        // but skips the bar reset and the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the timer, so that the timing stops when the activity stops.
                isPaused = true;
                isCanceled = true;

                //Sprache Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.pausa);
                    String s2 = ejercicioNext;
                    ttsManager.initQueue(s1 + s2);
                }
                // Start a new activity with the Pause_6 layout file.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Finish the current activity so it is removed from the back stack.
                finish();

            }
        });


        // The close icon shows the exit dialog and pauses, so the countdown cannot finish behind
        // the dialog.
        ImageView buttonClose= findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Sharing also pauses; the chooser offers a fixed plain-text body.
        ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar mirrored as its progress falls from 100 toward 0.
        progressBar.setRotation( 180 );
        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up after the listeners are wired but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35000; the int product is widened to long afterwards and is well within int
        // range here.
        long startTimeMillis = duration * 1000;
        // First timer, with the same tick logic as the resume timer; the text shows truncated
        // whole seconds, so 34999 ms shows 34.
        countDownTimer = new CountDownTimer(startTimeMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The timer has been paused or canceled, so stop it.
                    this.cancel();
                } else {
                    // Update the timer and progress bar.


                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time.
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // Same guard as in the resume timer's onFinish.
                if (isPaused || isCanceled) return;
                // The timer has finished.
                onCountdownFinish();
            }


        }.start();
    }




    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, including after the detail or share screens, whatever
        // isPaused holds; only the resume button restarts the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it shows the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Builds and shows the exit dialog inside its constructor, and the instance keeps no state of
     * its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it just as the close and continue
            // buttons do; none of these clear isPaused, so the user must press resume afterwards.
            dialog.setCancelable(true);

            //Controlar el fondo sin bordes en Android.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so any pending tick or onFinish of the current timer
                    // stays inert.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and Clase5Nivel3Entreno15 is then started.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno15.class));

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
     * Reached only from onFinish of a timer that was neither paused nor canceled; it empties the
     * bar, may whistle and speak, then opens Pause_6 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir sonido
            SoundPool.playWhistle(getApplicationContext());
        }

        //Sprache Pausa
        if (sharedPref.getBoolean("voz", true)) {
            String s1 = getResources().getString(R.string.pausa);
            String s2 = ejercicioNext;
            ttsManager.initQueue(s1 + s2);
        }

        // Start a new activity with the Pause_6 layout file.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // Finish the current activity so it is removed from the back stack.
        finish();



    }


    /**
     * Builds a request that names DEVICE_ID as a test device and loads it; the listener is
     * attached after loadAd, and both of its callbacks are empty.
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
        // The null check only guards the banner, which onCreate looks up.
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
        // Cancelling here keeps a still-running timer from calling onCountdownFinish once the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
