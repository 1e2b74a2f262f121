/*
 * Runs one timed exercise screen of a class: it shows the exercise title and an animated GIF read
 * from assets, counts down from 50 seconds with a seconds readout and a progress bar, and speaks
 * cues through TTSManager when the "voz" preference allows. Pausing is cooperative: the pause,
 * info, share and close actions set isPaused rather than cancelling the timer, and the running
 * CountDownTimer cancels itself on its next tick. Each unpaused tick stores the remaining time in
 * timeRemaining, and the resume button builds a fresh timer from that value. When the countdown
 * ends, or the right arrow is tapped, the screen opens Pause_5 and finishes; the left arrow opens
 * Pause_4 instead.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity  {

    /**
     * Created near the end of onCreate, after the listeners that use it are registered; those
     * listeners fire only on later taps.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Set by any action that halts the exercise; a tick that sees it true cancels the timer,
     * finish then does nothing, and the resume button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (the arrows, or exit in the close dialog) so a timer still
     * pending cannot update views or call onCountdownFinish; cleared again on resume.
     */
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left as of the last unpaused tick; the resume handler starts its new timer from
     * this value, so up to one 100 ms interval before a pause is counted again.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, used both for the timer length and as the progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName,
            ejercicioDesc,
            ejercicioVideo,
            ejercicioGif,
            ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The name, description, asset GIF and video id describe this screen's exercise, and
        // ejercicioNext is the name announced when moving on.
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        ejercicioNext = getResources().getString(R.string.z81);

        ImageView logo = (ImageView) findViewById(R.id.image);
        logo.setImageResource(R.drawable.clases_18);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully into memory; if opening or reading the asset fails, the exception
        // is ignored and the screen runs without animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;

        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;



        ImageView imageE4 = (ImageView) findViewById(R.id.ejer4);
        imageE4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen for this exercise and sets isPaused, so the timer stops on its
        // next tick and the user must tap resume on return.
        info.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity4.this);
        // Fixed at 50 seconds, giving a durationMillis of 50000 below.
        duration =  Integer.parseInt("50");

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases18NoEquip dialogInfo = new DialogInfoClases18NoEquip(MainActivity4.this);
            }
        });

        // load ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the exercise, so repeated taps do not start
                // extra timers.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long resumeTime = timeRemaining;

                // Needed when resume is tapped before the old timer's next tick has seen isPaused;
                // clearing isPaused above would otherwise let that old timer keep ticking beside
                // the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last remaining time saved by a tick, not from the full
                // duration; a new timer is needed because the old one is cancelled above.
                countDownTimer = new CountDownTimer(resumeTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0: with duration 50 the divisor is
                            // 500, so 50000 ms gives 100 and 25000 ms gives 50.
                            int total = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(total);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A pause or navigation can land after the last tick; this check keeps
                        // that case from advancing to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //avisa por voz que continúa
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks only when the voz preference is true or has never been set.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ImageView imageView2 = findViewById(R.id.pausa);
        imageView2.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Only the animation is stopped directly; the countdown stops when its next tick
                // sees isPaused.
                gifImageView.stopAnimation();

                //avisa por voz que la app está en pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                //para el tiempo del ejercicio y el progressbar
                isPaused = true;
            }
        });

        ImageView ejercicioAnterior = findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                //para el tiempo del ejercicio y el progressbar
                isPaused = true;
                // Both flags are set so the timer stops and its finish callback cannot open
                // Pause_5 after this screen has already left for Pause_4.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // This cue names the current exercise, while the right arrow and the end of
                    // the countdown name ejercicioNext.
                    ttsManager.initQueue(pause+ejercicio);
                }

                Intent pauseIntent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(pauseIntent);
                // Zero transition animations make the switch instant; finish removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView imageView3 = findViewById(R.id.right);
        imageView3.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                //para el tiempo del ejercicio y el progressbar
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(siguiente+ejercicio);
                }

                // Same destination as onCountdownFinish, so skipping forward and letting the timer
                // run out both lead to Pause_5.
                Intent pauseIntent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView cerrarClase = findViewById(R.id.buttonClose);
        cerrarClase.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina shows the close dialog at once; the exercise is
                // paused while it is open.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareApp = findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the opposite direction to its default fill.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity4.this);

        long durationMillis = duration * 1000;

        // Ticks every 100 ms; each tick either cancels the timer because of a pause or navigation,
        // or updates the seconds text, the progress and timeRemaining.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, rounded down: 49999 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int total = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(total);
                    timeRemaining = millisUntilFinished;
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
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour without calling super, so back opens the close
        // dialog and pauses instead of leaving the screen.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer finish with neither flag set; it empties the bar, plays the
     * whistle if "pito" allows, announces the next exercise and moves to Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(siguiente+ejercicio);
        }

        Intent siguienteEjercicio = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(siguienteEjercicio);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds and shows the exit confirmation dialog entirely in its constructor; as an inner class
     * it sets the activity's flags and calls its methods directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true; the exercise restarts only through the
                    // resume button.
                    dialog.dismiss();

                }

            });

            salir.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Stops any running timer before going to the class screen; the dialog is
                    // then dismissed and this activity finishes.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase18Activity.class);
                    startActivity(intent);

                    dialog.dismiss();
                    finish();
                }

            });

            continuar.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; the timer stays stopped until
                    // resume is tapped.
                    dialog.dismiss();

                }

            });

            dialog.show();

        }

    }

    // load banner ad
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device, starts loading into the bottom banner, then attaches a
        // listener whose callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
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
        // Forwards the activity's resume to the ad view; the null check skips this if the banner
        // view was not found.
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
        // Cancels the timer so it cannot tick into views of a destroyed activity, then releases
        // the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
