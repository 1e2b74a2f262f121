/*
 * Runs one timed exercise of a workout sequence: it shows the exercise title, a header image and
 * an animated GIF read from assets, then counts down 20 seconds with a progress bar, a seconds
 * label and optional spoken cues. The fields isPaused and isCanceled are shared by every click
 * handler and by the timer callbacks, which cancel the timer on their next tick once either flag
 * is set. The play button builds a new timer from timeRemaining. When the countdown ends, or the
 * right arrow is pressed, the activity moves on to Pause_15, while the left arrow goes back to
 * Pause_7. Closing or pressing back pauses the exercise and opens a dialog that can leave the
 * routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/** =============================================
 * =============================================
 * =============================================
 *                  E J E R C I C I O 6
 * =============================================
 * =============================================
 * =============================================
 */

public class MainActivity7 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Added as a test device to every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Exercise length in seconds. It is also the divisor base for the progress bar, so changing it
     * rescales both the countdown and the bar.
     */
    private int duration;

    /**
     * Stays null until the end of onCreate. The click handlers that speak only run after onCreate
     * returns, so by then it is set.
     */
    private TTSManager ttsManager = null;

    /**
     * True while the exercise is halted. Only the play button sets it back to false, so every
     * other handler that sets it leaves the exercise paused until play is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned for good, when leaving by an arrow or the exit button. Like
     * isPaused, it stops the timer on its next tick and blocks onFinish.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the most recent tick. It stays 0 until the first tick runs, and the
     * play button uses it as the length of the resumed timer.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The info button halts the GIF and the countdown before showing the info dialog. Closing
        // that dialog does not resume anything.
        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases5Nivel2Entreno4(MainActivity7.this);
            }
        });



        /*
         * Ejercicio
         */
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        /*
         * Imagenes
         */
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        /*
         * Imagen Gif
         */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);




        try {
            // Reads the whole GIF asset into memory. If the asset can't be opened, the IOException
            // is swallowed and setBytes and startAnimation are skipped.
            byte[] imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        // Final copies captured by the info listener, which forwards them to DetailActivityClases
        // under the keys titulo, desc, gif and video.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image7 = (ImageView) findViewById(R.id.ejer7);
        image7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout imageinfo = (LinearLayout) findViewById(R.id.info);
        imageinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the exercise. On return the timer stays stopped
                // until play is pressed.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);

                intent.putExtra("desc", desc);

                intent.putExtra("gif", gif);

                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Durante cuanto tiempo esta activado el Exercise
        duration =  Integer.parseInt("20");

        // AdMob
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();


        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores play while the countdown is already running, so a second tap cannot
                // start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;

                // Reanudar el cronómetro desde donde se pausó
                isCanceled = false;

                // Code timer contador.
                long timeTTS = timeRemaining;
                // Cancels the timer that paused itself before replacing it, so only one timer ever
                // drives the label and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer runs only for the time that was left. For example, pausing at
                // 12300 ms restarts a 12300 ms countdown with the same 100 ms tick.
                countDownTimer = new CountDownTimer(timeTTS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Each tick checks the shared flags and cancels itself, so a pause takes
                        // effect within one 100 ms tick, and a cancelled timer never reaches
                        // onFinish.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The bar value is the time left divided by duration times 10, which
                            // is 200 for 20 seconds. So 20000 ms gives 100, 10000 ms gives 50 and
                            // 0 ms gives 0.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                            // Saved on every tick so a pause can resume from here.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                //  Voz Continuar.
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pause button does not cancel the timer directly. Setting isPaused makes the
                // timer cancel itself on its next tick.
                gifImageView.stopAnimation();

                //  Voz Pausa.
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        //  Previous Exercise
        ImageView ivLeft = (ImageView) findViewById(R.id.left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and also makes onFinish return early, so
                // leaving by the arrow cannot trigger a second navigation.
                isCanceled = true;

                //  Voz Pausa.
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name, while the
                    // right arrow and the natural finish announce ejercicioNext.
                    ttsManager.initQueue(pause + name);
                }

                Intent intent = new Intent(MainActivity7.this,Pause_7.class);
                startActivity(intent);
                // A transition of 0, 0 removes the animation, so the switch to the pause screen
                // looks immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //  Next Exercise
        ImageView ivRight = (ImageView) findViewById(R.id.right);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cannot also trigger onCountdownFinish
                // and open Pause_15 a second time.
                isPaused = true;
                isCanceled = true;

                //  Voz Pausa.
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pause + name);
                }

                Intent intent = new Intent(MainActivity7.this,Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown while the countdown is still running. Setting isPaused just
                // after makes it stop on its next tick.
                new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Shares a fixed store listing as plain text through the system chooser, after
                // pausing the exercise.
                String share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar shrinks toward the opposite edge from the default as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Code timer contador.
        long millisInFuture = duration * 1000;
        // The timer is started last because its ticks write to textView and progressBar, which are
        // only assigned just above. With duration 20, millisInFuture is 20000 ms, ticking every
        // 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Same self-cancel rule as the resume timer. Setting isPaused or isCanceled is how
                // a pause or exit halts the countdown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 19950 ms shows "19" and any time under 1000
                    // ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a pause or exit that lands after the last tick but before
                // onFinish, so the activity does not advance while paused.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible, whatever isPaused holds. The
        // countdown itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves directly and shows the close
        // dialog instead.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    //  Cuadro de Dialogo Cerrar Rutina
    private class DialogCerrarRutina{
        /**
         * Builds and shows the dialog as a side effect of construction, so callers just write new
         * DialogCerrarRutina(context). Close, continue and a cancel by back or outside tap all
         * just dismiss it and leave the exercise paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detener
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes every activity in this task's affinity stack. The
                    // routine screen Clase5Nivel2Entreno4 is then started fresh from the
                    // application context.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno4.class));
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
     * Runs only from an onFinish that found neither flag set. It clears the bar, plays the whistle
     * if "pito" is on (default true), announces the next exercise, then replaces this screen with
     * Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //  Final de Exercise.
        boolean pitoPref = sharedPref.getBoolean("pito", true);
        if (pitoPref) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //  Voz Pausa.
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pause + name);
        }

        // Pause_15 follows this exercise, and Pause_7 precedes it (see the left arrow).
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Every banner request is marked with DEVICE_ID as a test device.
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
        // The null checks cover lifecycle calls that may arrive before onCreate has assigned the
        // banner.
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
        // Cancelling here stops the timer from calling back into views of a destroyed activity
        // when it is left by any path.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
