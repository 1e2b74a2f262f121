/*
 * Runs one timed exercise screen: a 40-second countdown with a looping animated GIF, spoken cues,
 * a whistle and ads, after which it moves to a rest screen. Two flags, isPaused and isCanceled,
 * are shared between the click handlers and the timers. Handlers only set them, and the running
 * timer reads them on each tick and cancels itself. timeRemaining keeps the last shown value, so
 * the continue button can build a fresh timer from there. When the countdown ends,
 * onCountdownFinish whistles, announces the next exercise and opens Pause_15, while the arrows
 * jump to Pause_9 or Pause_15 at once and the close button or back key opens an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set true by every control that interrupts or leaves the exercise; only the continue handler
     * sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and the exit dialog. Together with isPaused it makes the timer
     * cancel itself and makes onFinish skip onCountdownFinish, so no second screen is opened; the
     * continue handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick, used as the length of the timer that the
     * continue button creates. If the user pauses before the first tick, it is still 0 and the
     * resumed timer is built with 0 ms.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; the timers use it both as duration * 1000 ms for the full run
     * and as the divisor duration * 10 for the progress value.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor, so the object is not
                // kept; setting isPaused stops the countdown on its next tick.
                new DialogInfoClases5Nivel2Entreno9(MainActivity9.this);
            }
        });

        String titulo              = getResources().getString(R.string.trx_07);
        String desc                = getResources().getString(R.string.trx_07);
        String gif                 = "trx_07.gif";
        String video               = "s-ImSgX1Fl4";
        ejercicioName              = titulo;
        ejercicioDesc              = desc;
        ejercicioGif               = gif;
        ejercicioVideo             = video;
        // ejercicioNext is the title spoken when this exercise ends or the right arrow is pressed,
        // and ejercicioName is spoken by the left arrow.
        ejercicioNext              = getResources().getString(R.string.trx_08);

        // Hides the views ejer11 to ejer15; ejer9 gets its icon further down.
        ejer11 = (ImageView)findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);

        ((TextView) findViewById(R.id.titulo)).setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes a byte array, so the whole asset is read into memory first; if the
        // asset can't be opened, the exception is dropped and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases reads these four extras under these keys.
                Intent a = new Intent(MainActivity9.this, DetailActivityClases.class);
                a.putExtra("titulo", titulo);
                a.putExtra("desc", desc);
                a.putExtra("gif", gif);
                a.putExtra("video", video);
                startActivity(a);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads as soon as the screen is created, and its lifecycle is forwarded in
        // onResume, onPause and onDestroy.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only acts after a pause; a tap while the countdown runs does nothing, so a
                // second timer is never stacked on a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded timeRemaining, not from the full duration. The
                // earlier timer is cancelled just above, so only this new timer drives the views.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The pause and cancel flags are read on each tick and at the start of
                        // onFinish. A timer stops itself with cancel() on the next tick, up to
                        // 100 ms after a flag is set, and it never clears a flag.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // A missing "voz" preference counts as true, so voice cues are on by default.
                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                // Only sets the flag. The timer cancels itself on its next tick, and timeRemaining
                // keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags make the running timer cancel itself and keep its onFinish from
                // reaching onCountdownFinish, so only this handler picks the next screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoVoz + ejercicioName);
                }
                // The left arrow opens Pause_9, while the right arrow and a normal finish open
                // Pause_15; finish() removes this screen and overridePendingTransition(0, 0)
                // switches without animation.
                Intent a = new Intent(MainActivity9.this, Pause_9.class);
                MainActivity9.this.startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the left arrow, but it announces ejercicioNext and opens Pause_15.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoVoz + ejercicioNext);
                }
                Intent a = new Intent(MainActivity9.this, Pause_15.class);
                MainActivity9.this.startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the dialog pauses the countdown. The dialog's continue and close buttons
                // only dismiss it, so the user must tap the continue icon to resume.
                DialogCerrarRutina d = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text message through the system chooser; the countdown stays
                // paused until the continue icon is tapped.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First timer, started at once with the full duration; its tick and finish logic are the
        // same as those of the resume timer built in the continue handler.
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and anything under 400 ms gives 0. The text shows whole seconds, so 12345
                    // ms reads as 12.
                    int progress = (int) (millisUntilFinished / (duration*10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // A timer that was paused or cancelled can still reach onFinish, and this check keeps
            // it from leaving the screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Created with the application context and loaded at once; closing an ad starts another
        // load, so an ad can be ready the next time the exit button shows one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows the screen's visibility here, starting in onStart and stopping in
        // onStop, whatever the pause flag says.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen directly; it opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina d = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an onFinish that found both flags false. Progress is forced to 0 because
     * the last tick can leave it above 0.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // A missing "pito" preference counts as true, so the whistle plays by default.
        if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
        if(sharedPref.getBoolean("voz", true)) {
            String textoVoz = getResources().getString(R.string.pausa);
            ttsManager.initQueue(textoVoz + ejercicioNext);
        }
        // Opens the rest screen and finishes this one, so back from there does not return to a
        // finished countdown.
        Intent a = new Intent(MainActivity9.this, Pause_15.class);
        MainActivity9.this.startActivity(a);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each call builds a new request that marks DEVICE_ID as a test device.
        final AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);
        // Both callbacks are empty, so loading or closing the banner changes nothing else on the
        // screen.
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
        // Forwards the activity lifecycle to the banner view.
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
        // Cancels whichever timer is current. A timer that the continue handler replaced was
        // already cancelled there.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // MENSAJES INTERSTICIAL //

    private void requestNewInterstitial() {
        // Called once from onCreate and again from onAdClosed, each time with a fresh request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation. The constructor builds, wires and shows the dialog, and the listeners
     * capture the local dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog is dismissed by a tap outside or the back key, which
            // leaves the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));
                    // isCanceled joins the isPaused flag set when the dialog opened, so the
                    // timer's onFinish cannot also open a rest screen.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; isPaused stays true until the continue icon on
                    // the screen is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
