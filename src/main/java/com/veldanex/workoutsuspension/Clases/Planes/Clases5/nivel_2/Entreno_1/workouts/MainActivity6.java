/*
 * One 40-second timed exercise screen in a workout sequence. It shows the exercise name, an
 * animated GIF read from assets, a countdown label and a progress bar, and can speak cues through
 * TTSManager when the "voz" preference is on. The isPaused and isCanceled flags are shared between
 * the click handlers and the timer callbacks. A set flag makes the running timer cancel itself on
 * its next tick, and resume builds a fresh timer from timeRemaining. When the countdown ends, or
 * the user skips forward, the screen opens Pause_7 and finishes; skipping back opens Pause_6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {


    /**
     * The bar is driven from the timer ticks as remaining milliseconds divided by duration*10, so
     * it counts down from 100 toward 0.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate and used both to start the timer and to
     * scale the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; a running timer checks this on each tick and
     * cancels itself when it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is leaving. Unlike isPaused it is not cleared by any handler except
     * resume, and onFinish checks it so that leaving never triggers a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, which the resume button uses as the new
     * timer's length.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Spoken after the "pausa" string when moving forward, to announce the following exercise.
     */
    String ejercicioNext;


    //AD BANNER
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info dialog only pauses the timer; it restarts only when the user taps the
                // resume button, since closing the dialog does not clear isPaused.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno1 infoDialog = new DialogInfoClases5Nivel2Entreno1(MainActivity6.this);
            }
        });

        //Ejercicio NAME
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        //Ejercicios Foto
        ImageView imageview = (ImageView) findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_05);

        //Ejercicio NAME
        TextView textview = (TextView) findViewById(R.id.titulo);
        textview.setText(ejercicioName);

        //Ejercicio GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //LOAD GIF
        try{
            // The whole GIF asset is read into memory because GifImageView takes a byte array. If
            // the read fails, the image stays blank and the timer still runs.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){

        }

        // These locals are captured by the anonymous listener below, so they stay fixed at the
        // values set above.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ejer_1 = (ImageView) findViewById(R.id.ejer6);
        ejer_1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_image = (LinearLayout) findViewById(R.id.info);
        info_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        //timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, "40" parses to 40 seconds, which gives a 40000 ms countdown and an initial
        // progress of 40000 / 400 = 100.
        final String tiempo = "40";
        duration = Integer.parseInt(tiempo);

        //AD BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

    final ImageView btn_resume = (ImageView) findViewById(R.id.continuar);
    btn_resume.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without this guard, a tap while the timer is running would restart it from the last
            // saved tick.
            if (!isPaused) return;


            gifImageView.startAnimation();

            isPaused = false;
            isCanceled = false;

            // Continue the countdown with the remaining time
            long remainingTime = timeRemaining;

            // Cancelling first keeps two timers from ticking at once and both writing
            // timeRemaining.
            if (timer != null) {
                timer.cancel();
            }
            // Each resume builds a new timer from the saved remaining time. The previous timer is
            // cancelled before the new one starts.
            timer = new CountDownTimer(remainingTime, 100) {

                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // For example, with 12345 ms left the label shows 12 (integer division)
                        // and progress is 12345 / 400 = 30.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                public void onFinish() {
                    // A timer stopped by a pause or by leaving must not advance to the next
                    // screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                }
            };

            timer.start();

            if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
            }

        }
    });

    final ImageView btn_pause = (ImageView) findViewById(R.id.pausa);
    btn_pause.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();

            if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pause);
            }

            // The flag takes effect on the timer's next tick (within about 100 ms), so
            // timeRemaining keeps the value from the last tick before the pause.
            isPaused = true;
        }
    });

        //ANTERIOR
        ImageView ant = (ImageView) findViewById(R.id.left);
        ant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set before navigating so that any tick or finish callback that is
                // still queued does nothing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ant = getResources().getString(R.string.pausa);
                    String ant_ejercicio = ejercicioName;
                    ttsManager.initQueue(ant + ant_ejercicio);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                MainActivity6.this.startActivity(intent);
                // A zero-length transition makes the switch to the rest screen look like a single
                // continuous flow.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so pressing back on the
                // pause screen does not return to it.
                finish();
            }
        });

        //SIGIENTE
        ImageView sig = (ImageView) findViewById(R.id.right);
        sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String sig_ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + sig_ejercicio);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                MainActivity6.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CERRAR RUTINA
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity6.DialogCerrarRutina dcd = new MainActivity6.DialogCerrarRutina(MainActivity6.this);

                gifImageView.stopAnimation();
                // Like the info dialog, closing or choosing continue in the exit dialog leaves the
                // timer paused until resume is tapped.
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Initialize the progress bar and text view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180° rotation mirrors the bar, so as the value drops it drains from the opposite edge.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize the TTS engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        long start_duration = duration * 1000;

        // A timer is never set at this point in onCreate, so this check only repeats the
        // cancel-before-start pattern used on resume.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(start_duration, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the GIF only while the screen is visible; onStop stops it, so it does not animate
        // in the background.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not call super, so the activity stays open and the exit dialog is shown
        // instead; the dialog's constructor displays it.
        MainActivity6.DialogCerrarRutina dcd = new MainActivity6.DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor does all the work of building, wiring and showing the dialog, so callers
     * create an instance and discard it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set so the paused timer can never call onCountdownFinish after
                    // the exit begins.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the plan screen is opened fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));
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
     * Shared end of a completed countdown; progress is forced to 0 because the last tick may leave
     * a small non-zero value.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been set to false; the default is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String sig_ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + sig_ejercicio);
        }

        // Same destination as the forward arrow, so finishing the time and skipping ahead lead to
        // the same rest screen.
        startActivity( new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Registers DEVICE_ID as a test device, so ad requests from that device are served as test
        // ads.
        builder.addTestDevice(DEVICE_ID);

        AdRequest adRequest = builder.build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // The banner is checked for null because these lifecycle methods can be called even when
        // onCreate did not reach the banner setup.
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
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
