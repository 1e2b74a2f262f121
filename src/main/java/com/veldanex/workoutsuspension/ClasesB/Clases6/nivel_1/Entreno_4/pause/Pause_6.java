/*
 * Runs a ten-second rest countdown in the shared tabata layout, showing the upcoming exercise's
 * title, a looping GIF, a progress bar and optional spoken cues. Every handler shares two flags,
 * isPaused and isCanceled. The running timer cancels itself once it sees either flag, and
 * timeRemaining keeps the last value it showed, so Continuar can build a fresh timer from that
 * point. The info, detail, share, pause and close buttons and the back key only pause. The arrows
 * and the exit dialog set isCanceled and leave the screen. An unpaused finish whistles and speaks
 * the exercise name, depending on preferences, before navigating.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen before the exercise named by ejercicioName: counts down ten seconds, then opens
 * MainActivity6 and clears the task; arrows go back to MainActivity5 or forward to
 * MainActivity6.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * The GIF is stopped by every pausing handler and by onStop, and restarted by Continuar and
     * onStart.
     */
    private GifImageView gifImageView;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the base of the progress calculation on every tick,
     * including ticks of a resumed timer, so the bar always shows a share of the full duration.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Any interrupting handler sets this flag. A ticking timer that sees it cancels itself, and
     * onFinish then returns without navigating. Only Continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer. Continuar cancels and replaces it, and onDestroy cancels it so that
     * no navigation fires after the activity is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog, so a pending finish cannot start
     * another screen. Continuar resets it.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen on an unpaused tick, and the starting length of the resume
     * timer. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * The name the back arrow speaks when it returns to the previous exercise.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set Vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the screen. The countdown stops at its next tick
                // and resumes only through Continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(Pause_6.this);
            }
        });

        // trx_13 is announced by the back arrow. trx_12 titles this screen and is announced when
        // the rest ends or the forward arrow is used.
        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        // Asset file read into the GIF view below and also forwarded to the detail screen.
        ejercicioGif = "trx_12.gif";
        // Only forwarded to the detail screen as the "video" extra.
        ejercicioVideo = "0ClPx1LCoBg";

        TextView textEjer = (TextView) findViewById(R.id.titulo);
        textEjer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole asset into a byte array for the view. On IOException the view stays
            // without an image and the screen carries on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Puntos
        ImageView puntito = (ImageView) findViewById(R.id.ejer6);
        // Tints the ejer6 marker with colorRojo, highlighting this position in the row of exercise
        // markers.
        puntito.setImageResource(R.drawable.ic_ejercicios);
        puntito.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //Abrir Detalles
        final String titulo = ejercicioName;
        // Final copies that the anonymous detail listener captures.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening details, so the countdown cannot finish and navigate while
                // the detail screen is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                // The detail screen receives four string extras keyed titulo, desc, gif and video.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner uses it directly.
        setUpBottomBanner();

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        // The shared layout's label shows R.string.preparate here.
        textPause.setText(R.string.preparate);

        // Usa la configuración predeterminada
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Time countdown
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        // Must be initialised before any initQueue call. The timer and listeners created below all
        // speak through it.
        ttsManager.init(this);

        //Timer
        long millisInFuture = duration * 1000;
        // A 100 ms interval, so the text and the bar update ten times per second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, for example 7850 ms displays "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // ms / (10 × 10) = ms / 100, so 7850 ms gives 78, the percentage of the ten
                    // seconds still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            public void onFinish() {
                // Covers a timer that runs out after a flag was set but before a tick could cancel
                // it. Nothing plays and nothing opens.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String myText1 = ejercicioName;
                    ttsManager.initQueue(myText1);
                }

                progressBar.setProgress(0);

                Intent mainActivity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(mainActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task. The arrows
                // call only finish.
                finishAffinity();

            }
        }.start();

        //Cerrar
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing the dialog shows it. Pausing right after still stops the timer on
                // its next tick.
                new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store URL through the system chooser, after pausing.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the countdown runs, so tapping it mid-countdown cannot
                // restart the timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String myText1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myText1);

                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be clear before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // Resumes from the last recorded value. For example, pausing at 4300 ms gives a
                // new 4300 ms timer whose bar continues from 43.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have reached a tick since the pause, so it is
                    // cancelled explicitly before being replaced.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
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

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String myText1 = ejercicioName;
                            ttsManager.initQueue(myText1);
                        }

                        progressBar.setProgress(0);

                        Intent mainActivity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(mainActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        //Pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The timer stops on its next tick, leaving timeRemaining at the last value shown.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String myText1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myText1);

                }

            }
        });

        //Back
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the running timer cannot also finish and
                // open MainActivity6.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String myText1 = ejercicio0Name;
                    ttsManager.initQueue(myText1);
                }

                Intent activity = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // Only this activity closes. overridePendingTransition(0, 0) suppresses the
                // transition animation.
                finish();

            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the pause. It speaks the same name as a natural finish but
                // plays no whistle and calls finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String myText1 = ejercicioName;
                    ttsManager.initQueue(myText1);
                }

                Intent activity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. It does not touch the timer or
        // the flags, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Does not call super, so the back key opens the exit dialog and pauses instead of
        // leaving.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor, and the instance keeps no reference
     * to it. The Cerrar and Continuar buttons, and being cancelled, only dismiss the dialog.
     * isPaused then stays true, so the countdown waits for the screen's own Continuar.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Set before finishing so a pending timer finish cannot open MainActivity6.
                    // The user lands on Clase6Nivel1Entreno4 instead.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    Intent clases = new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class);
                    startActivity(clases);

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

    /**
     * Sets up and loads the ad in the bottom banner.
     */
    private void setUpBottomBanner() {

        // Build an ad request. Check logcat for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The ad request is sent before the listener is attached. Both listener callbacks are
        // empty.
        mBottomBanner.loadAd(adRequest);

        // Set up a listener for ad events.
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
        // The banner's pause, resume and destroy calls follow the activity lifecycle. The null
        // checks cover a call before the view is assigned.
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
        // Cancelling here stops a running timer from opening another screen after this one is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
