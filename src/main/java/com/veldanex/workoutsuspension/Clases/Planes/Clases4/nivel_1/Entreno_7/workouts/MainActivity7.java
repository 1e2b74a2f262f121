/*
 * Runs one timed exercise screen of a suspension workout. It shows an animated GIF from the app's
 * assets, counts down 40 seconds on a text view and a reversed progress bar, and speaks cues
 * through TTS when the "voz" preference allows. Every listener shares two flags, isPaused and
 * isCanceled, which make the running timer cancel itself on its next tick, while timeRemaining,
 * saved on each tick, lets the continue button restart from where it stopped. When a countdown
 * ends unpaused, the screen whistles, announces the next exercise and is replaced by Pause_8,
 * while the arrow buttons jump to Pause_7 or Pause_8 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.Clase4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.DialogInfoClases4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    /**
     * Added to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, help, info, share, close and back; only the continue button clears it, so a
     * running timer stops on its next tick until continue is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrow buttons, exit in the close dialog) so that neither
     * tick nor finish callbacks act any more.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; stays 0 until the first tick runs, and is the
     * length the continue button gives its new timer.
     */
    private long timeRemaining = 0;

    /**
     * Only ejer11 to ejer15 are looked up and hidden here; the others are never assigned in this
     * class.
     */
    ImageView ejer8, ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView help= findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the GIF and, through isPaused, the countdown; it resumes only
                // via the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno7( MainActivity7.this);
            }
        });

        //Exercise info
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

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

        ImageView imagenPrincipal = findViewById(R.id.image);
        imagenPrincipal.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed and the view simply shows no
        // animation; the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}
        catch (IOException ignored){}

        //Exercise Info
        final String title=ejercicioName;
        final String description=ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId=ejercicioVideo;
        //Tool image
        ImageView tool = findViewById(R.id.ejer7);
        tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout verInfo = findViewById (R.id.info);
        verInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intento = new Intent(MainActivity7.this, DetailActivityClases.class);
                intento.putExtra("titulo",title);
                intento.putExtra("desc",description);
                intento.putExtra("gif",gifName);
                intento.putExtra("video",videoId);
                startActivity(intento);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; all timer and progress math below scales from it.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonOn= findViewById (R.id.continuar);
        buttonOn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Each press cancels the previous timer and starts a new one. isPaused is cleared
                // first so the new one is not cancelled on its first tick.
                long TimeToApply = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer (TimeToApply, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division turns remaining time into a percentage of the full
                            // length: with duration 40 the divisor is 400, so 40000 ms gives 100,
                            // 20000 gives 50 and under 400 ms gives 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer cancelled by a flag must not advance the workout, so only an
                        // unpaused, uncanceled finish calls onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity7.this.getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but it is set before any click can
                    // reach this line.
                    ttsManager.initQueue (text);
                }
            }
        });

        ImageView buttonOff= findViewById (R.id.pausa);
        buttonOff.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text =MainActivity7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft= findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags stop the current timer so its finish cannot also start Pause_8 after
                // this activity has moved to the previous pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text =MainActivity7.this.getResources().getString(R.string.pausa)+ ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intento1 = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intento1);
                // Zero animations make the switch to the pause screen instant, and finish() keeps
                // this exercise off the back stack.
                overridePendingTransition ( 0, 0 );
                finish();
            }
        });

        ImageView buttonRight= findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same hand-off as the left arrow, but to Pause_8 and announcing the next
                // exercise, matching what a completed countdown does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text =MainActivity7.this.getResources().getString(R.string.pausa)+ ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intento1 = new Intent( MainActivity7.this, Pause_8.class );
                startActivity(intento1);
                overridePendingTransition ( 0, 0 );
                finish();
            }
        });

        ImageView closeRutina = findViewById (R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is shown and the countdown paused; if the user picks continue in the
                // dialog, the timer stays stopped until the continue button is pressed.
                new DialogCerrarRutina( MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareRutina = findViewById (R.id.buttonShare);
        shareRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser.
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workouts");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be found before the first timer starts, because its onTick writes to
        // them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visibly drains in the other direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms; ticks every 100 ms update text, bar and timeRemaining.
        long TimeToApply = duration * 1000;

        // The first timer starts as soon as the screen is created, with no press needed; the
        // continue button later swaps in replacement timers.
        countDownTimer = new CountDownTimer(TimeToApply, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused|| isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration*10) );
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Loading a fresh ad after each close keeps one ready for the next exit through the close
        // dialog.
        mInterstitialAd.setAdListener ( new AdListener () {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        } );
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts only the GIF; isPaused is not changed, so a paused countdown stays paused after
        // returning to the screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly; it opens the same confirm
     * dialog as the close button and pauses.
     */
    public void onBackPressed()
    {
        new DialogCerrarRutina( MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The instance is never stored: its constructor builds, wires and shows the dialog, and the
     * dialog lives on by itself.
     */
    private class DialogCerrarRutina {

        @SuppressWarnings("deprecation")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside tap behaves like continuar: the dialog closes and
            // the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The close icon and continuar only dismiss the dialog; the workout stays
                    // paused until continue is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine's overview and shows the interstitial. isCanceled stops its
                    // timer, then the dialog is dismissed and this activity finishes.
                    startActivity(new Intent(getApplicationContext(),
                            Clase4Nivel1Entreno7.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish with both flags clear, i.e. a countdown that ran to
     * zero without interruption.
     */
    private void onCountdownFinish() {

        // Ticks stop before reaching 0 ms, so the bar is zeroed here explicitly.
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless the user turned it off.
        if ((sharedPref.getBoolean("pito", true)))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            String text = MainActivity7.this.getResources().getString(R.string.pausa)+ ejercicioNext;
            ttsManager.initQueue (text);
        }

        // Same destination as the right arrow; finish() removes this exercise from the back stack.
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner once per activity; the attached listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls in the lifecycle methods.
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
        // Cancels whichever timer was started last, so it does not tick against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at the end of onCreate and again after each interstitial closes, so
     * mInterstitialAd is loading again before the next show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
