/*
 * Counts down a ten-second get-ready pause before an exercise in the class routine, then opens
 * MainActivity3 when the time runs out. onCreate sets up the exercise data, the GIF and the
 * buttons, then starts a CountDownTimer that updates the timer text and progress bar and stores
 * the time left in timeRemaining. The isPaused and isCanceled flags are the only link between the
 * buttons and the timer: setting either one makes the next tick cancel the timer and makes
 * onFinish skip navigation. continuar clears both flags and restarts the countdown from
 * timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Clases19.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.Clases.Clases19.DialogInfoClases19NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases19.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Clases19.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Ad view that setUpBottomBanner loads once; the lifecycle overrides at the end pause, resume
     * and destroy it.
     */
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    /**
     * Step indicators; onCreate looks up ejer9 to ejer15 only to hide them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise data for the title, the GIF and DetailActivityClases; ejercicio0Name is spoken by
     * left, ejercicioName by right and at the end of the countdown.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Seconds in the countdown (10); the progress math also divides by duration * 10.
     */
    private int duration;
    /**
     * True after pause, info, share, detail, close or Back; continuar is the only place that sets
     * it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is left early by left, right or the dialog's exit button, so an
     * outstanding onFinish returns early.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run while the countdown is live; continuar uses it as the new
     * timer's length.
     */
    private long timeRemaining = 0;
    /**
     * Device id passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Wires the whole screen and starts the timer. The anonymous listeners share this activity's
     * fields, which is how a button press reaches the running countdown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Both fields come from one string resource, so left and right announce the same name.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Hides the indicators from ejer9 onward, leaving the earlier ones shown.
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

        TextView txtView = findViewById(R.id.titulo);
        txtView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the asset fully into memory for the GIF view; if opening fails, the exception is
        // ignored and the screen continues without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Highlights the ejer3 indicator with the exercise icon, recoloured to colorRojo through
        // SRC_IN.
        ImageView ejer5 = findViewById(R.id.ejer3);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_19);

        // Final copies that the anonymous click listener below can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout ejer = findViewById(R.id.info);
        // Pauses first, so the countdown cannot expire and open MainActivity3 behind the detail
        // screen.
        ejer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Banner layout
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration of ten seconds, so the first timer gets 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction in which it empties.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeLeftInMillis = duration * 1000;

        final ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; only continuar starts it again.
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases19NoEquip(Pause_3.this);
            }
        });

        /* TIMER */
        countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {

            // Runs every 100 ms while the countdown is live. With 7300 ms left the text reads 7300
            // / 1000 = "7" and the bar is set to 7300 / (10 * 10) = 73. When either flag is set,
            // the tick cancels the timer instead of updating, which keeps timeRemaining at its
            // last live value.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Returns at once if the countdown was paused or left. Otherwise it plays the whistle
            // when "pito" is on and speaks ejercicioName when "voz" is on (both default to true),
            // clears the bar and opens MainActivity3 with no animation.
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task below this one too, so going
                // back from MainActivity3 does not land on an earlier step.
                finishAffinity();
            }
        }.start();
        /* FIN TIMER */

        final ImageView close = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; closing the dialog does not restart the countdown.
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView shareMsg = findViewById(R.id.buttonShare);
        // Pauses, then offers the system share chooser with a plain-text store link.
        shareMsg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /* OPTIONS MENU*/
        final ImageView continuar = findViewById(R.id.continuar);
        // Returns unless paused, which keeps a second timer from starting while one is already
        // running. Otherwise it speaks the resume phrase, cancels the old timer and starts a new
        // one for timeRemaining ms. For example, from 7300 ms the bar goes on from 73, because the
        // divisor is still based on duration.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; keep the two copies in step
                // when changing either.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        // Sets the flag and announces the pause; the timer stops on its next tick.
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting isCanceled as well as isPaused stops the running countdown, so it cannot
                // later fire onFinish and open MainActivity3 after this screen has already moved
                // on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }

                // Returns to MainActivity2 and finishes only this activity, whereas the end of the
                // countdown uses finishAffinity.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        // Skips the remaining wait. It raises both flags so the old timer stops, then opens
        // MainActivity3 straight away.
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /* FIN OPTIONS MENU */
    }

    /**
     * Starts the GIF again whenever the screen is shown; the countdown keeps whatever paused state
     * it had.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Skips super, so Back cannot close the screen; it pauses and asks through the exit dialog
     * instead.
     */
    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Everything happens in the constructor: it builds the dialog, binds its three buttons and
     * shows it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside closes it like the close and continue buttons,
            // and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Raising isCanceled before finish() makes a pending onFinish return instead of
            // opening MainActivity3; the routine screen Clase19Activity opens instead.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Clase19Activity.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /* Banner AdMob */
    private void setUpBottomBanner() {
        // The device registered through addTestDevice receives test ads.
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

    /**
     * Lets the banner resume when the activity returns to the foreground.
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
     * Cancels the countdown along with destroying the banner, so the timer does not outlive the
     * activity.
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
    /* FIN Banner AdMob */
}
