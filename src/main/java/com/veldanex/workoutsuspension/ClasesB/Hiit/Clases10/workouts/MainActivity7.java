/*
 * Runs one timed exercise step of HIIT class 10. It shows the exercise name, a looping GIF read
 * from assets, and a 40-second countdown with a progress bar and a seconds label, then moves on to
 * Pause_8. The isPaused and isCanceled flags are shared by every button handler and both timer
 * bodies: handlers only set them, and the running CountDownTimer cancels itself on its next 100 ms
 * tick when either is set. timeRemaining holds the last milliseconds a live tick saw, and the
 * resume button builds a fresh timer from it. The arrow buttons jump to Pause_7 or Pause_8, and
 * back or close opens a dialog that can leave the whole class.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.DialogInfoClases10;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("StatementWithEmptyBody")
public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this ID
     * are marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Length of the exercise in whole seconds, 40 here; it sets the first timer to duration * 1000
     * ms and scales the progress bar in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Once set, the running timer cancels itself on its next tick rather than at once, and
     * onFinish does nothing, so no screen change happens while paused.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set before this screen is left through an arrow or the exit dialog, so a tick or finish
     * arriving before onDestroy neither updates the views nor opens Pause_8 again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set; a pause at 23400 ms
     * resumes with 23400 ms.
     */
    private long timeRemaining = 0L;
    private SharedPreferences sharedPref;
    /**
     * The next exercise's name is what the voice announces when this step ends or the right arrow
     * is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Orientacion portrait
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before constructing the info dialog; the timer
        // stays stopped until the resume button is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases10(MainActivity7.this);
            }
        });

        //Nombre
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        // File name inside the app's assets, read below and also passed to the detail screen.
        ejercicioGif  = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_10);
        TextView textName = (TextView) findViewById(R.id.titulo);
        textName.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before the view gets it; if the asset cannot be
        // opened or read, the exception is dropped and the view stays without animation while the
        // rest of the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Ir a detalles del ejercicio
        final String title = ejercicioName;
        // Copied into final locals so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses first; onStart restarts the GIF on return, but the
        // timer waits for the resume button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra ("titulo", title);
                intent.putExtra ("desc", desc);
                intent.putExtra ("gif", gif);
                intent.putExtra ("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 40, which makes the first countdown 40000 ms.
        String durationString = "40";
        // parse string to integer
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call because setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        ImageView imagenC = findViewById(R.id.continuar);
        imagenC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so pressing resume while a timer runs does not restart it
                // from the value of timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled so only one timer updates the label and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the time left to 0..100 of the full duration: with duration
                            // 40, 30000 ms gives 30000 / 400 = 75, and 10000 ms gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so the voice is on unless it was turned
                // off.
                if(sharedPref.getBoolean("voz", true))
                {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView imagen = findViewById(R.id.pausa);
        imagen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF at once; the timer stops on its next tick after isPaused is set,
                // at most 100 ms later.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true))
                {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                isPaused = true;

            }
        });

        ImageView imagenL = findViewById(R.id.left);
        imagenL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so any tick or finish still pending does
                // nothing.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String ejercicio = getResources().getString(R.string.pausa);
                    String ejercicioN = ejercicioName;
                    ttsManager.initQueue(ejercicio + ejercicioN);
                }
                // Going back leads to Pause_7 and announces this exercise's name; going forward
                // leads to Pause_8 and announces the next one.
                Intent pauseIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(pauseIntent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so back from the pause screen
                // does not return to it.
                finish();
            }
        });

        ImageView imagenR = findViewById(R.id.right);
        imagenR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    String ejercicio = getResources().getString(R.string.pausa);
                    // Announces the next exercise, matching the Pause_8 screen that follows.
                    String ejercicioN = ejercicioNext;
                    ttsManager.initQueue(ejercicio + ejercicioN);
                }
                // Pause_8 is also where onCountdownFinish goes, so this skips the rest of the
                // countdown.
                Intent pauseIntent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView imagenCerrar = findViewById(R.id.buttonClose);
        imagenCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView imagenShare = findViewById(R.id.buttonShare);
        imagenShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        // Rotated by 180 degrees so the bar is drawn mirrored as progress falls.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are set but before any of them can run, since clicks are
        // handled after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Set up the countdown timer
        long millisInFuture = duration * 1000; // convert to milliseconds
        // 100 ms ticks update the label and the bar ten times a second; the label uses integer
        // division, so 39950 ms shows 39.
        long countDownInterval = 100; // 100 ms
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish that arrives after pausing or leaving is ignored.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Interceptar BACK de sistema
    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Non-static inner class so its buttons can set isCanceled and call finishAffinity and
     * startActivity on this activity; the constructor builds and shows the dialog.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context mContext){
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing with back, a tap outside, the X or continue leaves isPaused set, so the
            // resume button is needed to restart the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, then the class screen is started anew.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase10Activity.class));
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
     * Runs when the countdown reaches zero. The bar is shown empty, the whistle and voice play if
     * enabled, and then the screen moves on to Pause_8 without a transition animation and
     * finishes, so back does not return here.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true))
        {
            String ejercicio = getResources().getString(R.string.pausa);
            // The pause word and the next exercise's name are joined with no separator.
            String ejercicioN = ejercicioNext;
            ttsManager.initQueue(ejercicio + ejercicioN);
        }

        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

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
        // Forwards the screen's resume and pause to the banner.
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
        // Cancelling here keeps ticks from reaching this activity's views after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
