/*
 * Runs a 40-second rest screen that leads into MainActivity12. It shows the coming exercise's
 * title, a looping GIF from assets, a seconds readout and a progress bar. A CountDownTimer drives
 * the readout; when it runs out it plays the whistle and queues the exercise name if the "pito"
 * and "voz" preferences allow, then opens MainActivity12 and finishes the task's stack. The fields
 * isPaused and isCanceled are shared by every button handler and both timer callbacks: handlers
 * set them, and the callbacks check them to cancel themselves and to skip navigation. Resuming
 * builds a fresh timer from timeRemaining, the last value a running tick stored.
 */
package com.veldanex.workoutsuspension.Clases.Clases3.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.Clases3.DialogInfoClases3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases3.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases3.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Pause length in seconds, fixed at 40 in onCreate. It is also the base of the progress
     * divisor, so a resumed timer still shows progress against the full pause.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button except Continue, and by Back. While it is true the next tick cancels the
     * timer and onFinish does nothing. Only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the skip buttons or the quit dialog's salir. A tick or
     * finish that still arrives then cannot update views or start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick, and the value Continue restarts from. It
     * stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The first string is announced when the left button returns to MainActivity11. The other
        // four describe the exercise after this pause, and the gif and video names are passed on
        // to DetailActivityClases.
        ejercicio0Name = getResources().getString(R.string.z75);
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // An IOException from a missing or unreadable asset is caught and ignored, leaving the
        // view without animation while the rest of the screen still works.
        try {

            // let's get the bytes from the asset url
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // set the bytes in the GifImageView
            gifImageView.setBytes(bytes);
            // start the animation!
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        // Final copies captured by the info listener below and sent as the "titulo", "desc", "gif"
        // and "video" extras; DetailActivityClases has to read the same keys.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // The countdown is paused before opening the detail screen, so it does not expire
                // meanwhile; after returning, Continue is needed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from a fixed string, not from sharedPref; sharedPref is read only for
        // "pito" and "voz".
        String duracionstr = "40";
        duration = Integer.parseInt(duracionstr);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks toward the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Widened to long before multiplying: 40 * 1000 = 40000 ms.
        long durationMs = ((long) duration) * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; the countdown stays paused until Continue is
                // pressed.
                DialogInfoClases3NoEquip alert = new DialogInfoClases3NoEquip(Pause_12.this);
            }
        });

        // Built with a 100 ms interval, the same one the resume path passes.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !Pause_12.this.isCanceled) {
                    // Integer division truncates, so 39999 ms reads 39 and 999 ms reads 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the full pause left. The divisor is duration * 10 = 400, so 40000
                    // ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / ((long) (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // A paused or canceled timer stops itself here; timeRemaining keeps the last
                    // running value for Continue.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or after leaving returns here, so it does
                // not open MainActivity12 from a paused or abandoned screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Opens with no transition animation. finishAffinity then finishes this activity
                // and those below it with the same affinity in the task, so Back from the exercise
                // screen does not return here.
                Intent activity = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; setting the flag
                // afterwards still stops the timer at its next tick.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text link through the system chooser. The timer is paused first so
                // it does not expire behind the chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused with 25000 ms left, the new timer runs 25000 ms and the bar
                // resumes near 62, since 25000 / 400 = 62.
                long duracion = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is canceled here
                    // and cannot finish beside the new one.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one has to be made to
                // the other.
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !Pause_12.this.isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((long) (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent activity = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Only the flag changes here; the running timer cancels itself on its next
                    // tick, and timeRemaining holds the resume point.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the old timer stops and its onFinish cannot open
                // MainActivity12 after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to MainActivity11 with plain finish() rather than finishAffinity(), so
                // activities below stay in the task.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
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

                    // Skips the rest of the pause and goes straight to MainActivity12, announcing
                    // its exercise as the timer would.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, e.g. after the detail screen;
        // the countdown stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops animating while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back opens the quit dialog instead of closing the screen, and pauses the countdown.
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit confirmation from its constructor; callers keep no reference.
     * Close and continuar only dismiss it and leave the countdown paused, while salir leaves the
     * routine.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside tap also just dismisses it.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marked canceled first so a pending tick or finish cannot open the exercise
                    // screen.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // finish() takes effect after this handler returns, so starting Clase3Activity
                    // afterwards still works.
                    startActivity(new Intent(getApplicationContext(), Clase3Activity.class));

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


    private void setUpBottomBanner() {

        // Each request registers DEVICE_ID as a test device; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner resume and pause follow the activity's own lifecycle.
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
        // Stops the timer so its callbacks cannot touch views or start activities after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
