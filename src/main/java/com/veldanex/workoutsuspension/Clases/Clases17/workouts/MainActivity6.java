/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and animated
 * GIF, counts down 35 seconds on a text view and a progress bar, and then opens the Pause_15
 * screen. Two shared flags, isPaused and isCanceled, link the UI to the countdown. Buttons that
 * pause or leave set the flags, and the running timer checks them on each tick and stops itself.
 * Resuming builds a new timer from timeRemaining. Spoken cues go through TTSManager and a whistle
 * through SoundPool, each controlled by a default-on shared preference.
 */
package com.veldanex.workoutsuspension.Clases.Clases17.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.Clases.Clases17.DialogInfoClases17NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases17.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Clases17.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate. Click handlers use it only after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also sets the progress scale: millis / (duration * 10) is
     * 100 at the full length.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise and cleared only by the continue button.
     * While it is true, the next tick cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen. It stops the timer and keeps onFinish from opening the
     * next screen after this one has moved on.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, that a tick showed. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Registered with the banner's AdRequest as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise data for this screen. The name is the title and is spoken when going back. The
        // next name is spoken when moving on. The GIF and video values go to the detail screen.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z39);

        // Thumbnail views ejer8 to ejer15 are hidden, so the shared layout shows fewer exercise
        // thumbnails for this class.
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
        imageView.setImageResource(R.drawable.clases_17);

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the GifImageView. If
            // the asset can't be read, the IOException is swallowed and the view shows no
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies that the detail click handler passes as the "titulo", "desc", "gif" and
        // "video" extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout nombreLayout = findViewById(R.id.info);
        nombreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // GIF
                gifImageView.stopAnimation();

                // Pausar contador
                isPaused = true;

                // Opening the detail screen leaves isPaused set, so the countdown stays stopped
                // after the user returns until continue is pressed.
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed duration of 35 seconds, parsed from a string.
        String time = "35";
        duration = Integer.parseInt(time);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // GIF
                gifImageView.stopAnimation();
                // Pausar contador
                isPaused = true;

                new DialogInfoClases17NoEquip(MainActivity6.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no effect unless the countdown is paused, so a running timer is never
                // replaced by a second one.
                if (!isPaused) return;

                // Reanudar contador
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last tick's remaining time. For example, a pause at 20,400 ms
                // resumes with a 20,400 ms timer, and the display shows 20.
                long timerMillis = timeRemaining;

                // Cancels any earlier timer object before replacing the reference, so only the new
                // timer can update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        // While the activity is paused or cancelled, the next tick stops this
                        // timer instead of updating the views. The flags are read here and at the
                        // start of onFinish, so a pause takes effect at the next tick, within
                        // 100 ms.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales to 0–100 against the full duration. With duration 35 the
                            // divisor is 350, so 17,500 ms gives 50. The bar is rotated 180
                            // degrees, so it empties in the opposite direction.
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

                // The spoken resume cue plays only when the "voz" preference is on, or when it has
                // never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pauseTraining = (ImageView) findViewById(R.id.pausa);
        pauseTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // GIF
                gifImageView.stopAnimation();

                // Announces the pause, then sets the flag. The timer stops at its next tick, and
                // the remaining time stays in timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Pausar contador
                isPaused = true;
            }
        });

        ImageView trainingLeft = (ImageView) findViewById(R.id.left);
        trainingLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar contador
                isPaused = true;
                // Both flags are set before leaving, so neither this timer's ticks nor its
                // onFinish act on the views or start another screen after finish().
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ex = ejercicioName;
                    // Speaks the pause prompt followed by this exercise's own name, then opens
                    // Pause_6 with no transition animation.
                    ttsManager.initQueue(text + ex);
                }

                Intent pauseIntent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView trainingRight = (ImageView) findViewById(R.id.right);
        trainingRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausar contador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Speaks the pause prompt followed by the next exercise's name, then opens
                    // Pause_15, the same screen the countdown reaches when it ends.
                    ttsManager.initQueue(text + next);
                }

                Intent pauseIntent = new Intent(MainActivity6.this, Pause_15.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown and GIF. If the user closes
                // the dialog or chooses to continue, the timer stays paused until the continue
                // button is pressed.
                new DialogCerrarRutina(MainActivity6.this);

                // GIF
                gifImageView.stopAnimation();
                // Pausar contador
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GIF
                gifImageView.stopAnimation();
                // Pausar contador
                isPaused = true;

                // Pauses, then opens the system share chooser with a plain-text store link.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The timer view and progress bar are assigned before the first timer starts, because
        // every tick writes to them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // 35 seconds times 1000 gives 35,000 ms, with a tick every 100 ms.
        long timerMillis = duration * 1000;

        countDownTimer = new CountDownTimer(timerMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same 0–100 scaling as the resumed timer. timeRemaining is updated only on
                    // ticks that run, so after a pause it holds the last value shown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // A timer that ends while paused or cancelled does nothing. Only an uninterrupted
                // run reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: super is not called, so back shows the exit dialog and
        // pauses instead of closing the screen.
        new DialogCerrarRutina(this);


        // GIF
        gifImageView.stopAnimation();
        // Pausar contador
        isPaused = true;
    }

    /**
     * Building an instance shows a confirmation dialog at once. Only the exit button leaves the
     * screen. The close icon and the continue button just dismiss the dialog and keep the
     * countdown paused.
     */
    private class DialogCerrarRutina {
        /**
         * The dialog uses a transparent window background and can be cancelled with back or an
         * outside touch, which also leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog d = new Dialog(context);
            d.requestWindowFeature(1);
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView Cerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            final Button Salir = (Button) d.findViewById(R.id.buttonSalir);
            final Button Continuar = (Button) d.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting marks the timer as cancelled before opening Clase17Activity, so the
                    // timer stops at its next tick. Then the dialog is dismissed and this
                    // activity finishes.
                    isCanceled = true;
                    MainActivity6.this.startActivity(new Intent(getApplicationContext(), Clase17Activity.class));
                    d.dismiss();
                    finish();
                }
            });
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();
        }
    }


    /**
     * Runs only when an uninterrupted countdown ends. It empties the bar, plays the whistle if
     * "pito" is on, speaks the next exercise if "voz" is on, then replaces this screen with
     * Pause_15 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean isPitoActiv = sharedPref.getBoolean("pito", true);
        if (isPitoActiv){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);

        overridePendingTransition(0,0);

        finish();

    }


    /**
     * Loads a banner ad with the constant device id registered as a test device. The listener's
     * callbacks are empty, so ad events change nothing on this screen.
     */
    private void setUpBottomBanner() {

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
        // Resumes the banner along with the activity. The null check guards the lifecycle calls in
        // case the banner was never found.
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        // Pauses banner activity while the screen is in the background. The countdown is not
        // paused here, so the exercise timer keeps running.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no tick or onFinish runs against a destroyed activity. Then
        // the banner is released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
