/*
 * Runs one timed rest screen: onCreate loads the next exercise's name, text and GIF asset, then
 * starts a 50-second countdown. Every 100 ms the countdown updates a number and a progress bar.
 * When it finishes, it plays a whistle and speaks the name, as the preferences allow, and then
 * opens MainActivity8. The button handlers and both timers share the flags isPaused and
 * isCanceled: setting either one makes the running timer cancel itself at its next tick and skip
 * its onFinish work. timeRemaining is written on each tick, and the continue button builds a
 * replacement timer from it, so pausing and resuming keeps the elapsed time. Closing or pressing
 * Back opens an inner confirmation dialog that either leaves for the plan screen or only dismisses
 * itself.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise launched as MainActivity8. It counts down, shows the next
 * exercise's GIF and name, and can pause, resume, skip forward to MainActivity8 or go back to
 * MainActivity7.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Image views of the layout; ejer11 to ejer15 are looked up and hidden in onCreate.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer7, ejer9, ejer10;

    /**
     * Display data for the exercise that follows. ejercicioName is also spoken when the countdown
     * ends or the user skips forward, and ejercicioName, ejercicioDesc, ejercicioGif and
     * ejercicioVideo are all forwarded as extras to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Set by each control that interrupts the rest; while it is true, each tick cancels the timer
     * and onFinish returns without doing anything.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left (left, right, or exit in the dialog); continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; it is 0 until the first tick and is the
     * starting length of the timer built by continuar.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog counts as a pause: the countdown stops at its next tick
                // and only continuar resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(Pause_8.this);
            }
        });

        // Name of the previous exercise, spoken when going back to MainActivity7.
        ejercicio0Name = getResources().getString(R.string.z102);

        // The exercise shown and launched after this rest; the GIF name is an asset path, and the
        // video string is passed on as the detail screen's video extra.
        ejercicioName =  getResources().getString(R.string.z37);
        ejercicioDesc =  getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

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

        TextView tvName = (TextView)findViewById(R.id.titulo);
        tvName.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole asset into memory because GifImageView takes its frames from a byte
            // array. If the asset can't be opened, the exception is dropped, the view stays empty
            // and the countdown still runs.
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
            // ignore
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's alpha and fills it with the red color, so the icon is drawn
        // as a solid red shape.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView isMyImageView = (ImageView) findViewById(R.id.image);
        isMyImageView.setImageResource(R.drawable.clases_06);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the exercise details pauses the rest; returning from that screen does
                // not resume it, so the user has to press continuar.
                Intent detailIntent = new Intent(Pause_8.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", ejercicioName);
                detailIntent.putExtra("desc", ejercicioDesc);
                detailIntent.putExtra("gif", ejercicioGif);
                detailIntent.putExtra("video", ejercicioVideo);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView tvPause = (TextView) findViewById(R.id.textPausa);
        tvPause.setText(R.string.preparate);

        // Default preferences, read later for the keys pito and voz.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds, parsed from a fixed string; 50 gives a 50000 ms countdown below.
        String durationString = "50";

        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the fill is drawn from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Inicializamos el TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000;

        // Ticks every 100 ms over duration * 1000 ms.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 49999 ms shows 49.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // duration * 10 equals duration * 1000 / 100, so progress is the remaining
                    // share as a percentage: with duration 50, 25000 / 500 gives 50, and the full
                    // 50000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so a pause keeps the last shown value for
                    // continuar.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a flag is set, the timer stops itself here; onFinish also checks the
                    // flags before doing anything.
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preference keys default to true, so without stored settings the screen
                // whistles and speaks.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                // Passing 0 for both animations switches to MainActivity8 without a transition.
                Pause_8.this.overridePendingTransition(0, 0);
                // finishAffinity clears the whole task, so Back from MainActivity8 doesn't return
                // to this pause or to the screens before it.
                Pause_8.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing doesn't leave at once: it pauses the rest and asks through the dialog,
                // just as Back does.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping it while the timer runs can't start a second
                // timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the new one starts, so two timers never write
                // to the same views. For example, paused at 32400 ms, the new timer runs 32400 ms
                // and its first progress is about 64 (32400 / 500).
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // duration is unchanged, so the percentage scale matches the first
                            // timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        Pause_8.this.overridePendingTransition(0, 0);
                        // Same end-of-rest path as the first timer: whistle, name, then
                        // MainActivity8 with the task cleared.
                        Pause_8.this.finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer notices it at its next tick, and
                // timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running countdown, so its onFinish can't also
                // launch MainActivity8 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                Pause_8.this.overridePendingTransition(0, 0);
                // finish, unlike finishAffinity in onFinish, removes only this screen from the
                // back stack.
                Pause_8.this.finish();
            }
        });
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward cancels the countdown first so MainActivity8 is started only
                // once.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                Pause_8.this.overridePendingTransition(0, 0);
                // As with left, only this screen is finished, not the whole task.
                Pause_8.this.finish();
            }
        });
    }

    /**
     * Created and initialised in onCreate; queues speech for pause, resume, skip and the end of
     * the rest.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; set in onCreate and used by the progress formula of both timers.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Read for the key pito, which gates the whistle, and the key voz, which gates speech.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, without checking isPaused; neither
        // onStart nor onStop touches the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Pauses the rest and opens the confirmation dialog instead of leaving at once.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor, so creating an instance is enough; it
     * reads and writes the outer activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button both only dismiss, leaving isPaused set, so
            // the rest stays paused until continuar is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //cerrar cuadro de dialogo
                    mDialog.dismiss();

                }
            });
            // Only isCanceled is set, so the timer cancels itself at its next tick; finish
            // followed by starting Clase6Nivel3Entreno9 returns to the plan screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //cerrar timer
                    isCanceled = true;

                    //cerrar actividad
                    mDialog.dismiss();
                    finish();
                    Intent intent = (new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //cerrar cuadro de dialogo
                    mDialog.dismiss();

                }
            });
            mDialog.show();
        }
    }

    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        // Builds a banner request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener methods are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers a layout without
        // the banner view.
        if(mBottomBanner !=null) mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner !=null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer is current, either the first one or the one built by continuar,
        // so it stops ticking once the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner !=null) mBottomBanner.destroy();
    }
}
