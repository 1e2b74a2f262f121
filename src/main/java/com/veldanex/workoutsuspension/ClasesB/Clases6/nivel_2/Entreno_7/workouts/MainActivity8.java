/*
 * Runs one timed screen of a routine: it shows a title and an animated GIF loaded from assets, and
 * counts down 40 seconds in a text view and a progress bar. When the count ends, or the next or
 * previous button is pressed, it may whistle and speak a cue through TTSManager, opens Pause_9 or
 * Pause_8 and finishes itself. Pausing only sets isPaused, and the next tick then cancels the
 * timer. The continue button builds a new timer from timeRemaining, the last ticked value.
 * isCanceled marks that the screen is being left, so a late tick or finish does nothing.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.DialogInfoClases6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is used both to build the first timer and as the divisor of
     * the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private TTSManager ttsManager = null;
    /**
     * Read by every tick, where true makes the running timer cancel itself; the continue button is
     * the only code that sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so that a pending onFinish cannot start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The info dialog does not resume anything on close, so the countdown
                        // stays stopped until continue is pressed.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases6Nivel2Entreno7(MainActivity8.this);
                    }
                }
        );

        ejercicioName = getResources().getString( R.string.trx_21);
        ejercicioDesc = getResources().getString( R.string.trx_21);
        ejercicioGif = "trx_21.gif";
        ejercicioVideo = "WNcOTAtM6n4";
        // Spoken after the "pausa" string when moving forward, so the cue names what comes next.
        ejercicioNext = getResources().getString( R.string.trx_14);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // These five images are hidden, while ejer8 gets an icon at 123.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] gifBytes;
        try {
            // The whole asset is read into memory; an IOException is swallowed, which leaves the
            // GIF view empty while the countdown still starts.
            gifBytes = IOUtils.toByteArray(getAssets().open( ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies captured by the info listener, fixed to the values set above.
        final String titu =  ejercicioName;
        final String des = ejercicioDesc;
        final String g =  ejercicioGif;
        final String v =  ejercicioVideo;

        ImageView ee8 = (ImageView) findViewById(R.id.ejer8);
        ee8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejer = findViewById(R.id.info);

        ejer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a fixed string parsed here; no preference value is read for it.
        String stringDuration = "40";
        duration = Integer.parseInt(stringDuration);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused; without this guard a second timer would run alongside the
                // first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is read before the old timer is cancelled, and the new timer
                // starts from that value.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50; the bar shows a 0 to 100 scale for any duration.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause takes effect here, on the first tick after isPaused is set,
                            // which is at most one 100 ms interval later.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches its end while paused or after leaving does not
                        // navigate.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference, true by default, controls every spoken cue in this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String PAUSAR = getResources().getString( R.string.sn_weiter);
                    ttsManager.initQueue(PAUSAR);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);

        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing does not cancel the timer directly; it relies on the next tick seeing
                // isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String PAUSAR = getResources().getString( R.string.sn_pause);
                    ttsManager.initQueue(PAUSAR);
                }
                isPaused = true;
            }
        });

        ImageView siguiente = findViewById(R.id.right);

        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so that neither a tick nor onFinish of the
                // running timer acts again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString( R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // Skipping forward leads to the same Pause_9 screen as a finished countdown, but
                // without the whistle.
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity (intent);
                // Passing 0 for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView anterior = findViewById(R.id.left);

        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString( R.string.pausa);
                    String name = ejercicioName;
                    // Going back speaks the current name rather than ejercicioNext.
                    ttsManager.initQueue(pausa + name);
                }
                // Going back opens Pause_8 instead of Pause_9.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity (intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);

        close.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses; leaving happens through its exit button.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar drain in the opposite direction as its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, since onCountdownFinish and the buttons call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity8.this);

        // The int product is 40000 ms for a duration of 40.
        long temporal = duration * 1000;
        countDownTimer = new CountDownTimer(temporal, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This first timer follows the same tick rules as the one built by the continue
                // button, so both store timeRemaining in the same way.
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
                // A finish that arrives while paused or after leaving is dropped here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even if the countdown is paused; the timer is not
        // touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops in onStop; the countdown keeps running in the background unless
        // it is paused.
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen by itself and always asks through the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of a completed countdown: the bar is set to 0, then the optional whistle ("pito",
     * true by default), then the optional voice cue, then navigation to Pause_9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString( R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity (intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * No instance is kept; the constructor builds and shows the dialog, and its listeners reach
     * the activity's fields directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or by touching outside leaves isPaused true, so the countdown
            // stays stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salirAnuncio =  dialog.findViewById(R.id.buttonSalir);
            Button continuarAnuncio =  dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss and do not resume the
            // timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirAnuncio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that the countdown cannot open a pause screen
                    // after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // Clase6Nivel2Entreno7 is started.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class);
                    startActivity(intent);
                }
            });

            continuarAnuncio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The ad is loaded once from onCreate, and its listener callbacks are empty.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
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
        // The banner is paused and resumed with the activity lifecycle; the null check covers
        // calls where it has not been looked up.
        if(null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(null != mBottomBanner){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from updating views of an activity that has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(null != mBottomBanner){
            mBottomBanner.destroy();
        }
    }
}
