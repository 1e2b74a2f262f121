/*
 * Runs a 25-second countdown screen for one exercise in a fixed sequence. The screen shows the
 * exercise title, its animated GIF and a progress bar, and opens MainActivity5 when time runs out.
 * A CountDownTimer drives the countdown, and its callbacks read the shared flags isPaused and
 * isCanceled. Each control that pauses or leaves the screen sets these flags, so the next tick
 * cancels the timer instead of updating it. The last remaining time is kept in timeRemaining, and
 * the continue control builds a fresh timer from it. Whistle and spoken cues depend on the pito
 * and voz preferences, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise data set once in onCreate; ejercicioName is spoken when leaving forward,
     * ejercicio0Name when leaving through the left control.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Checked on every tick and in onFinish; once true, the running timer cancels itself on its
     * next tick, and only the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a timer still running neither updates the views
     * nor navigates from onFinish.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick processed while running; the continue control restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown from 25.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening the info dialog pauses the countdown; closing that dialog does not
                // resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif ="trx_03.gif";
        ejercicioVideo ="71elshiqis0";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into memory; if it cannot be opened, the exception
            // is swallowed and the view stays blank, while later start/stop calls still run.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer5 =  findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with the red tint and keeps the icon's transparency.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView rutina =  findViewById(R.id.image);
        rutina.setImageResource(R.drawable.clases_b_05);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The countdown is paused before opening the detail screen, so it does not run out
                // and navigate away while that screen is on top.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // Como no nos sale los ocultamos todos
        ImageView ocultar9 =  findViewById(R.id.ejer9);
        ocultar9.setVisibility(View.GONE);
        ImageView ocultar10 =  findViewById(R.id.ejer10);
        ocultar10.setVisibility(View.GONE);
        ImageView ocultar11 =  findViewById(R.id.ejer11);
        ocultar11.setVisibility(View.GONE);
        ImageView ocultar12 =  findViewById(R.id.ejer12);
        ocultar12.setVisibility(View.GONE);
        ImageView ocultar13 =  findViewById(R.id.ejer13);
        ocultar13.setVisibility(View.GONE);
        ImageView ocultar14 =  findViewById(R.id.ejer14);
        ocultar14.setVisibility(View.GONE);
        ImageView ocultar15 =  findViewById(R.id.ejer15);
        ocultar15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds; it is also the divisor base for the progress
        // calculation in onTick.
        duration = Integer.parseInt("25");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the fill is drawn from the opposite end as the progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the controls queue speech on
        // this manager.
        ttsManager.init(this);

        // Converts seconds to milliseconds: 25 gives 25000.
        long periodo = duration * 1000L;

        // Ticks every 100 ms; the field always holds the latest timer so continuar and onDestroy
        // can cancel it.
        countDownTimer = new CountDownTimer(periodo, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause or cancel is noticed here, at most one tick later; the timer stops and
                // timeRemaining keeps its last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 24999 ms shows as "24".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100 for any duration: divisor 25*10 = 250,
                    // so 25000 ms gives 100 and 12500 ms gives 50.
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Prevents a finish that arrives after pausing or leaving from playing the cues
                // and opening the next screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String name = ejercicioName;

                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // The next screen opens without animation, and finishAffinity also closes the
                // activities below this one in the task.
                Intent myIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog pauses the countdown; only its exit button leaves, and its
                // other buttons just dismiss it, leaving the countdown paused.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pauses before the share chooser takes the foreground; the chooser shares a fixed
                // text link to the app.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent /* content */, "Share with" /* title */));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps while running never start a second
                // timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded remaining time, for example 13400 ms, so the
                // display continues at 13 and the progress bar at 53.
                long periodo = timeRemaining;

                // Cancels the previous timer before replacing it, so only one timer ever drives
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(periodo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so progress stays relative
                            // to the original 25 seconds rather than to the shortened period.
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);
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

                            String name = ejercicioName ;

                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only stops the animation and sets the flag; the timer itself stops on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pause);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the timer stops on its next tick and its onFinish returns
                // early, even though this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String time = ejercicio0Name;

                    ttsManager.initQueue(time);
                }

                // Plain finish here closes only this activity, unlike finishAffinity in onFinish.
                Intent myIntent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same stop-and-leave sequence as the left control, but it opens MainActivity5 at
                // once without waiting for the countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String name = ejercicioName;

                    ttsManager.initQueue(name);
                }

                Intent myIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again, without touching
        // isPaused; the countdown stays paused until continuar is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and finish the enclosing activity;
     * constructing it builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which leaves
            // the countdown paused like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the screen as cancelled before finishing so the stopped timer never
                    // navigates on its own.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    // Started with the application context from an activity that has already
                    // called finish; the new screen is Clase5Nivel3Entreno8.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class));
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

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so load and close events have no effect on the screen.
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
        // The null checks guard against lifecycle calls arriving when the banner was not found in
        // the layout.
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
        // Stops the last timer so none of its callbacks touch views or start activities after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
