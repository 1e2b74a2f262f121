/*
 * Runs a 40-second rest countdown before the next exercise. The screen shows that exercise's
 * title, a looping GIF and a draining progress bar. When time runs out it whistles, speaks the
 * exercise name and opens MainActivity6. Every button and both timer instances share the isPaused
 * and isCanceled flags: setting either one makes the next tick cancel its timer and makes onFinish
 * return without moving on. Resuming builds a new timer from timeRemaining, while the arrows and
 * the close dialog leave early for MainActivity5, MainActivity6 or Clase14Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.DialogInfoClases14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Test-device identifier handed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * ejercicio0Name is spoken only when the left arrow returns to MainActivity5; the other texts
     * feed the title, the detail screen and the announcement made when the countdown ends.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress scale, since each tick computes
     * percent as millisUntilFinished / (duration * 10).
     */
    private int duration;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * Set by every control that interrupts the rest (pause, info, share, close, back and both
     * arrows); a running timer cancels itself on its next tick while this is true, and only
     * continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the exit button of the close dialog, so that no timer's onFinish
     * opens MainActivity6 after the user has already left this screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar builds the replacement
     * timer from it. It stays 0 if a pause comes before any tick has run.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases14(Pause_6.this);
            }
        });

        // The title and the description both take trx_12, while trx_17 is the text spoken when the
        // left arrow goes back.
        ejercicio0Name = getResources().getString(R.string.trx_17);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        // Hides the views ejer11 to ejer15 of the shared layout activity_clase_ejercicio.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array for GifImageView; if it can't be
            // opened, the IOException is dropped and the view stays empty while the countdown
            // still runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Marks ejer6 with the exercises icon; SRC_IN keeps the icon's shape and fills it with
        // colorRojo.
        final ImageView ejercicios = findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        // Final copies let the anonymous listener below read the exercise values as set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the rest, and coming back doesn't resume it;
                // the user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned before this call, which loads an ad into it.
        setUpBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Must be set before the timer starts, because onFinish and the buttons read the "pito"
        // and "voz" flags from it, and both flags count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timerS = "40";
        // "40" parses to 40 seconds, so mil below is 40000 ms.
        duration = Integer.parseInt(timerS);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it is drawn from the opposite side as it
        // drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Speech is set up before the countdown starts because onFinish and several buttons queue
        // text through ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        int mil = duration * 1000;

        // The first timer starts from mil as soon as onCreate runs, with no wait for the user.
        countDownTimer = new CountDownTimer(mil, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Whole seconds left, rounded down: 12950 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Maps time left onto 0–100: with duration 40 the divisor is 400, so 40000 ms
                    // gives 100 and 12950 ms gives 32.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here rather than in the click handlers, so
                    // timeRemaining keeps the last value seen while it was running.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause, an arrow or the exit dialog must
                // neither whistle nor navigate.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity; the arrows use plain finish and close only this
                // one.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The close dialog leaves the countdown paused; its Cerrar and Continuar buttons
                // only dismiss it, so the rest waits for continuar.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the rest too; the chooser offers a plain-text store link for the
                // app.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the countdown runs, so pressing it then can't start a second
                // timer.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is canceled before it is replaced, so only one timer updates
                    // the views and can reach onFinish.
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or cancel reaching the end must
                        // not advance.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        // Same end-of-rest steps as the first timer: whistle, announcement, then
                        // MainActivity6 with no transition animation.
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the GIF and the flag change here; the timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // This local String pausa hides the ImageView of the same name inside this
                    // listener.
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigating, so the still-running timer cancels itself
                // and can't also open MainActivity6 from onFinish.
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)){

                    String ejercicio0 = ejercicio0Name;
                    // Announces the exercise being returned to, not the one this rest leads to.
                    ttsManager.initQueue(ejercicio0);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                // Skipping ahead reaches the same MainActivity6 as the natural end and is
                // announced the same way, but without the whistle.
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)){

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; after returning from the detail or share screens the countdown
        // stays paused until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back doesn't leave directly; it opens the exit dialog and pauses the countdown like the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){

        // The request lists DEVICE_ID as a test device; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity lifecycle to the banner; the null check skips it if no banner view
        // was found.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Canceling here keeps a live timer from reaching onFinish and starting MainActivity6
            // after this screen is gone.
            countDownTimer.cancel();
        }

        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Only its constructor is used, to build and show the exit dialog; as an inner class it can
     * set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap dismisses it just like Cerrar and
            // Continuar, and the countdown stays paused.
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes show
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir, buttonContinuar;

            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking this screen as canceled stops the running timer's next tick, before
                    // finish, from going on to MainActivity6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish only schedules the close, so the activity can still start
                    // Clase14Activity right after it.
                    startActivity(new Intent(getApplicationContext(), Clase14Activity.class));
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
}
