/*
 * Runs a 50-second countdown screen that shows an exercise's name, GIF and a progress bar, then
 * opens MainActivity15. onCreate wires everything. The isPaused and isCanceled flags are shared by
 * every button, both timer instances and the exit dialog. A running timer reads these flags on
 * each tick and cancels itself rather than being stopped directly. timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer where the old one stopped. On
 * finish, a whistle and the spoken exercise name follow the "pito" and "voz" preferences, both of
 * which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    String ejercicioName;
    /**
     * This is the name spoken when the left button goes back to MainActivity9. The other ejercicio
     * fields describe the exercise shown on this screen and are passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * True while the countdown should not advance. The timer does not stop at the moment this is
     * set; it cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and exit actions, which also leave the screen. The continue button
     * clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not skipped. Continue reads it to size the
     * replacement timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exercise list pauses the countdown. The dialog never clears
                // isPaused, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(Pause_15.this);
            }
        });

        // ejercicio0Name is what the left button announces. ejercicioName is shown as the title,
        // announced when moving forward and sent to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = ("z64.gif");
        // The video id is only forwarded to DetailActivityClases as the "video" extra.
        ejercicioVideo = ("kJTcAzsC1Go");

        TextView ejercicioTitle = (TextView) findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

// ---------- Gif en InputStream ---------
        gifImageView = findViewById(R.id.gifImageView);
        // As in the info dialog, a failed open or read is swallowed and leaves the view without
        // animation. gifImageView is still assigned beforehand, which onStart, onStop and every
        // pause handler rely on.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] gifData = IOUtils.toByteArray(stream);
            gifImageView.setBytes(gifData);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ejer10 gets the exercise icon tinted colorRojo, and ejer11 to ejer15 are hidden below,
        // so ten ejer icons remain, the same count as the rows in the info dialog.
        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Returning does not resume it, because no
        // lifecycle method here clears isPaused.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                Pause_15.this.startActivity(intent);
            }
        });

        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // mBottomBanner has to be assigned before setUpBottomBanner runs, because that method
        // dereferences it to load the ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 seconds. Multiplied by 1000 below, this gives 50000 ms for the first timer.
        duration = Integer.parseInt(("50"));
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill shrinks toward the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One TTSManager serves every announcement on this screen. init runs before any timer
        // callback or button can queue text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milliseconds = duration * 1000;
        // Ticks every 100 ms. Each tick either cancels, when paused or canceled, or shows whole
        // seconds and progress. Progress is ms / (duration * 10): 50000 / 500 = 100 at the start
        // and 25000 / 500 = 50 halfway, so it runs from 100 to 0.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    // Integer division truncates, so 49950 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // The flag check keeps a timer that was paused or canceled between ticks from moving
            // on. Otherwise, finishAffinity finishes this activity and those below it in the task,
            // leaving MainActivity15 on top.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                Pause_15.this.startActivity(intent);
                // overridePendingTransition(0, 0) switches screens without an animation.
                Pause_15.this.overridePendingTransition(0, 0);
                Pause_15.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing asks for confirmation through DialogCerrarRutina and pauses meanwhile.
                // Dismissing that dialog leaves the countdown paused.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses first so the countdown cannot run out and navigate away while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a paused screen, so pressing continue while the countdown runs
                // cannot start a second timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused= false;
                isCanceled = false;
                // remaining is copied before the old timer is cancelled so the new timer starts
                // from the last ticked value: pausing at 31200 ms gives a fresh 31200 ms
                // countdown. Progress still divides by duration * 10, so the bar continues from 62
                // rather than restarting at 100.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any timer still running was cancelled above, so only one runs and navigates on
                // finish.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        Pause_15.this.startActivity(intent);
                        Pause_15.this.overridePendingTransition(0, 0);
                        Pause_15.this.finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag. The running timer notices on its
                // next tick and cancels itself, and timeRemaining keeps the value from the tick
                // before.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer neither ticks nor finishes after the
                // screen is left. This handler goes back to MainActivity9 and finishes only this
                // activity, unlike the finishAffinity used on timeout.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                Pause_15.this.startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                Pause_15.this.finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and moves to MainActivity15, the same target as
                // the timeout, but with finish() instead of finishAffinity() and without the
                // whistle.
                isPaused= true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                Pause_15.this.startActivity(intent);
                Pause_15.this.overridePendingTransition(0, 0);
                Pause_15.this.finish();
            }
        });
    }
    /**
     * Restarts the GIF whenever the screen becomes visible. It does not touch isPaused or the
     * timer, so a paused countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the exit confirmation and pauses the countdown.
     */
    @Override
    public void onBackPressed () {
        new DialogCerrarRutina (this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set the activity's isCanceled and call finish. As with
     * the info dialog, the constructor builds and shows everything.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

            // Exit marks the run canceled so the timer stops on its next tick, finishes this
            // screen and opens Clase5Nivel2Entreno2.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno2.class));
                }
            });

            // Close and continue both only dismiss the dialog. The countdown stays paused until
            // the screen's own continue button is used.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //---------------------- AdMob -----------------------------

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        //AdMob bottom banner at the bottom of the screen
        final AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();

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

    /**
     * The banner is paused and resumed along with the activity lifecycle, with a null check before
     * each call.
     */
    @Override
    public void onResume() {
        super.onResume();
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
    /**
     * Cancelling here keeps a running timer from navigating after the activity is gone; destroy
     * releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
