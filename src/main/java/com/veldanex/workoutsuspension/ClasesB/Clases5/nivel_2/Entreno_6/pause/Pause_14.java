/*
 * Runs a countdown before one exercise screen. It loads the exercise GIF from assets, sets the
 * title, shows a bottom ad banner, and counts down while updating a seconds label and a rotated
 * progress bar. The countdown, the click listeners and DialogCerrarRutina share three fields:
 * isPaused, isCanceled and timeRemaining. Ticks keep timeRemaining current, and continue builds a
 * new timer from it. The arrows and the exit dialog set isCanceled just before they leave the
 * screen. Whistle and voice cues depend on the "pito" and "voz" preferences, which both count as
 * true when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen before exercise 15 of this routine. It counts down 40 seconds, then opens
 * MainActivity14 and announces the exercise by voice and whistle if enabled. Every control that
 * leaves the screen or shows a dialog sets isPaused, so the running timer stops itself.
 */
public class Pause_14 extends AppCompatActivity {

    /**
     * Shows the exercise GIF. It is stopped by every pausing control and restarted by continue and
     * onStart.
     */
    private GifImageView gifImageView;

    /**
     * Bottom ad view. Its resume, pause and destroy calls follow the activity's onResume, onPause
     * and onDestroy below.
     */
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * ejercicioName is the title, the name spoken when the countdown ends or right is pressed, and
     * the detail screen's title. ejercicioDesc is read from the same string resource.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when left moves to MainActivity13.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null;

    /**
     * Rotated bar whose value is the percentage of the countdown still left.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the progress divisor duration * 10.
     */
    private int duration;
    /**
     * Default shared preferences, read only for the "pito" and "voz" booleans.
     */
    private SharedPreferences sharedPref;

    /**
     * Pausing and leaving stop timers through these flags, checked on each tick. After isPaused or
     * isCanceled is set, the timer runs up to one more 100 ms tick before it cancels, and then
     * onFinish does not run.
     */
    private boolean isPaused = false;
    /**
     * The timer now counting. Continue replaces it with a new instance, and onDestroy cancels
     * whichever one is current.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks portrait, so turning the device does not recreate the activity and start a fresh
        // 40-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_20);


        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        // Asset file name. It is read into bytes here and passed unchanged as the "gif" extra.
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. A missing or unreadable asset is swallowed,
            // leaving the view blank while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){
        }


        ImageView ejer1 = findViewById(R.id.ejer14);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and replaces all of its colour with the red
        // resource.
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_05);


        final String titleS = ejercicioName;
        final String descS = ejercicioDesc;
        final String gifS = ejercicioGif;
        final String videoS = ejercicioVideo;
        // click on info area
        LinearLayout infoB = findViewById(R.id.info);
        infoB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets only strings under the keys titulo, desc, gif and video.
                // The gif value is a file name, not image data.
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleS);
                intent.putExtra("desc", descS);
                intent.putExtra("gif", gifS);
                intent.putExtra("video", videoS);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView breakText = findViewById(R.id.textPausa);
        breakText.setText(R.string.preparate);


        // setup view
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // seconds
        duration = Integer.parseInt("40");
        // progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the filled part shrink toward the opposite end as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        // timer text
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and several controls queue speech
        // through it.
        ttsManager.init(this);

        // convert seconds to milliseconds
        Long time = 1000 * (long) duration;

        // ms counter
        countDownTimer = new CountDownTimer(time, 100) {
            // Called every 100 ms. The first tick that sees either flag cancels the timer, so
            // timeRemaining keeps the last unpaused value.
            public void onTick(long l) {
                if(isPaused || isCanceled){
                    cancel();
                } else{
                    // Integer division floors the label: 39950 ms shows 39, and anything under
                    // 1000 ms shows 0.
                    textView.setText(String.valueOf(l / 1000));
                    // progress bar
                    int i = (int) (l / (duration * 10));
                    // The divisor is 40 * 10 = 400, so 30000 ms gives 75 and 399 ms gives 0, a
                    // percentage of the whole 40 seconds.
                    progressBar.setProgress(i);
                    // Written only on unpaused ticks, so continue resumes from the last time
                    // shown.
                    timeRemaining = l;
                }
            }
            public void onFinish() {
                // Covers a flag set after the last tick but before the end: the whistle, speech
                // and navigation are then all skipped.
                if (isPaused || isCanceled) return;
                // Each cue is skipped on its own when its preference is false. Both are queued
                // before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = ejercicioName;
                    ttsManager.initQueue(sound);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to MainActivity14 instant.
                overridePendingTransition(0, 0);
                // finishAffinity rather than finish, so this screen and the activities below it in
                // the task are closed. Back from MainActivity14 then cannot return to this pause.
                finishAffinity();
            }
        }.start();


        // click on close button
        ImageView close = findViewById(R.id.buttonClose);
        // Works like back: it shows the exit dialog and halts the countdown. The dialog's own
        // buttons never clear isPaused, so only continue restarts the timer.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);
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

                // Plain-text share of the store link, routed through a chooser titled "Share
                // with".
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so only a paused screen can build a new timer.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // For example, paused with 23400 ms left, the new timer counts 23400 ms and the
                // bar resumes at 23400 / 400 = 58.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the replaced instance explicitly before the field is overwritten.
                    countDownTimer.cancel();
                }
                // ms counter
                countDownTimer = new CountDownTimer(time, 100) {
                    // Repeats the first timer's tick and finish logic, so a change to one must be
                    // made in both.
                    public void onTick(long l) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else{
                            textView.setText(String.valueOf(l / 1000));
                            // progress bar
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sound = ejercicioName;
                            ttsManager.initQueue(sound);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag and speaks; the timer cancels itself on its next tick.
                // Pressing again just repeats the spoken cue.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // click on left button
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is also set so the running timer stops rather than reaching onFinish
                // and opening MainActivity14 after this screen has moved to MainActivity13.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    // Announces the previous exercise, matching the MainActivity13 target.
                    String sound = ejercicio0Name;
                    ttsManager.initQueue(sound);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Calls finish rather than finishAffinity, so activities below this one stay in
                // the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // click on right button
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops the timer first so its onFinish cannot open MainActivity14 a second time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String sound = ejercicioName;
                    ttsManager.initQueue(sound);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even when returning from the
        // detail or share screens with isPaused still true. The countdown stays stopped in that
        // case.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // click back button
    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog, and only that dialog's exit button
        // finishes the screen.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation built and shown entirely in its constructor. As an inner class it sets the
     * activity's isCanceled and calls finish on it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // open close-routine dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With setCancelable(true), back or a tap outside also dismisses the dialog, just like
            // the X and continue buttons. Each way leaves isPaused set.
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // x close
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the countdown before leaving, so a late tick cannot finish and open
                    // MainActivity14 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The activity is still alive right after finish, so it can still start
                    // Clase5Nivel2Entreno6.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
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

    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device, loads the banner, then attaches a listener whose
        // callbacks do nothing.
        AdRequest mBottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(mBottomAdRequest);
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
        if (mBottomBanner != null) {
            // Keeps the banner's activity in step with the screen's visible state.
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
        if (countDownTimer != null) {
            // Cancels whichever timer is current at destruction, so it does not keep ticking
            // against a destroyed screen.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
