/*
 * Runs one timed exercise of a workout session: a 40-second countdown shown as seconds text and a
 * progress bar, an animated GIF of the move, spoken cues, a whistle and ads. Control passes
 * through shared flags. The pause, info, share, close and back actions set isPaused or isCanceled,
 * and every timer tick reads them and cancels its timer once either is set. timeRemaining keeps
 * the last ticked value so the continue button can build a fresh timer from it. onCountdownFinish
 * ends a run that reached zero; the left arrow leaves for Pause_15, and the close dialog returns
 * to Clase5Nivel3Entreno13.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.Clase5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.DialogInfoClases5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer10;
    ImageView ejer8;
    ImageView ejer9;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it gives the 40000 ms start and the base
     * of the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be stopped; any tick that sees it cancels its timer, and the
     * continue button only acts while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so a tick cancels the timer and onFinish skips the end
     * cues; the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; it is zero before the first tick and after
     * onCountdownFinish, which makes the continue button do nothing in those states.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Passed to every ad request as the test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Exercise data filled in onCreate and copied into final locals so the info click handler can
     * put it into the detail intent.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait so rotation cannot recreate the activity, which would run onCreate again
        // and restart the countdown from full.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the animation and, through isPaused, the countdown at its next tick, so
                // the timer does not run on behind the info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno13 dialog = new DialogInfoClases5Nivel3Entreno13(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // The GIF name is an asset file loaded below and is also passed to the detail screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo= "yadSyxuu0DA";

        // Five of the exercise slots in the shared layout are hidden for this screen.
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

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory and hands the bytes to the view; an IOException is
        // swallowed, so a missing asset leaves the rest of setup running with no animation
        // started.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info6 = findViewById(R.id.info);
        info6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening details pauses the countdown; when the user comes back, onStart restarts
                // the GIF, but the timer stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent i = new Intent(MainActivity15.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ImageView ejer10=findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer below runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only resumes a paused, unfinished run; timeRemaining is 0 before the first tick
                // and after the end, so pressing continue then does nothing.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countdownTime = timeRemaining; // Obtiene el tiempo restante cuando se pulsa "pausa"
                // Cancels the old timer before the reference is replaced, so it cannot keep
                // ticking on the shared fields alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // The new timer starts from the saved remaining time, not from duration, so a run
                // paused at 23400 ms resumes from 23400.
                timer = new CountDownTimer(countdownTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 23400
                            // ms gives 58 by integer division.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacena el tiempo restante en la variable global
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer reaching its end after a pause or exit must not play the end
                        // cues.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // Voice cues default to on when the "voz" preference was never set.
                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if (voiceEnabled) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        final ImageView pausa=(ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps that tick's value for continue.
                gifImageView.stopAnimation();
                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if (voiceEnabled) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                isPaused = true;
            }
        });

        final ImageView atras=findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish returns early after this activity closes.
                isPaused = true;
                isCanceled = true;
                boolean voiceEnabled = sharedPref.getBoolean("voz", true);
                if (voiceEnabled) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejname = ejercicioName;
                    // The spoken text is the pause phrase followed directly by the exercise name.
                    String text = pausa +ejname;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // With no transition the switch to the pause screen is immediate, and finish
                // removes this screen so back from the pause screen does not return to it.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setVisibility(View.GONE);


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it; the countdown stops at its next tick and
                // stays stopped until continue is pressed.
                DialogCerrarRutina dialogCLases1 = new DialogCerrarRutina(MainActivity15.this);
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
                // Sharing sends a plain-text store link through the system chooser; the countdown
                // stays paused after the user returns.
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The bar and text view must be found before the timer starts, since every tick writes to
        // them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any cue can be spoken; the click handlers above only run after onCreate
        // returns, so their use of ttsManager finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity15.this);

        // First run of the countdown; its tick and finish logic matches the timer built by the
        // continue button.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Divide entre 1000 para obtener el valor en segundos
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacena el tiempo restante en la variable global
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        // The interstitial is loaded now and shown only when the user leaves through the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new load is started for a later exit.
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
        // Restarts the GIF whenever the screen becomes visible again; this does not resume the
        // countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the same way the close button
        // does.
        DialogCerrarRutina dialogCLases1 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;}

    /**
     * Called only from a timer's onFinish when neither flag is set; zeroing timeRemaining disables
     * continue, and the end text replaces the seconds.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle ("pito") and voice ("voz") cues each default to on.
        boolean soundsEnabled = sharedPref.getBoolean("pito", true);
        if (soundsEnabled) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voiceEnabled = sharedPref.getBoolean("voz", true);
        if (voiceEnabled) {
            String textoVoz = getResources().getString(R.string.end);
            ttsManager.initQueue(textoVoz);
        }
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is enough; none
         * of its buttons clear isPaused, so after dismissal the countdown waits for continue.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, like the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                public void onClick(View v) {
                    // Opens the plan screen, then shows the interstitial loaded in onCreate.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno13.class));
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private void requestNewInterstitial() {
        // Every request marks DEVICE_ID as a test device; the banner request is built the same
        // way.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity.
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
        // Cancels the timer so no tick or end cue touches the views or speaks after the activity
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
