/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF and name, then counts down
 * 40 seconds with a text readout and a progress bar. The fields isPaused, isCanceled and
 * timeRemaining are shared by every button handler and both countdown timers; pausing sets a flag
 * and the running timer cancels itself on its next tick, while the continue button starts a fresh
 * timer from the last recorded remaining time. When a countdown ends unpaused, it whistles and
 * speaks the next exercise according to preferences, then opens the pause screen and closes
 * itself. Closing goes through a confirmation dialog that can show an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Clases8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Clases.Clases8.DialogInfoClases8NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases8.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Both countdown timers read this on every tick, so a pause takes effect within one 100 ms
     * tick.
     */
    private boolean isPaused = false; //try to cancel the countdowntimer when this is true
    private CountDownTimer countDownTimer;
    /**
     * Set by the exit paths (left button, the leave option in the close dialog, the next button);
     * unlike isPaused alone, it also stops onFinish from advancing. The continue button clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick while running, so it is the starting length for the
     * timer built by the continue button.
     */
    private long timeRemaining=0;
    private GifImageView gifImageView;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext ;



    // Toda la publicidad: AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // setear la orientacion del telefono
        setContentView(R.layout.activity_clase_ejercicio);

        // These five icons are hidden on this screen.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        // Toolbar Set
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_08);

        TextView text1 = (TextView) findViewById(R.id.titulo);
        text1.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app's assets into memory; on an IOException the view
            // shows no animation and the screen keeps working.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final  String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final  String video = ejercicioVideo;

        ImageView iconoEJ = (ImageView) findViewById(R.id.ejer1);
        iconoEJ.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it sets the initial timer length (times 1000) and the
        // progress divisor (times 10).
        duration = Integer.parseInt("40");


        ////////////////////////////////////////////////////////////////////////////
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8NoEquip dialog = new DialogInfoClases8NoEquip(MainActivity1.this);
            }
        });


        // BottomBanner Booster
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause; a tap while the timer runs does nothing, so two timers
                // are never started from here.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer so it cannot tick alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the remaining time of the last tick; for example, paused with
                // 12,300 ms left, the new timer runs 12,300 ms and the text starts at "12".
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + (millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 12,300 ms gives progress 30
                            // and 40,000 ms gives 100.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so speech is on unless it was saved as
                // false.
                boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    String messageCuenta1 = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(messageCuenta1);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last value for the continue button.
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String messageTime = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(messageTime);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog object builds and shows the dialog; the timer stops here,
                // and isCanceled means it stays stopped until the continue button restarts it.
                MainActivity1.DialogCerrarRutina dialog = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer and keep its onFinish from opening the pause
                // screen a second time.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String messageTime = getResources().getString(R.string.pausa);
                    String messageName = ejercicioNext;
                    ttsManager.initQueue(messageTime+messageName);
                }

                // Same destination as a finished countdown, but this activity is not finished
                // here, so it stays on the back stack.
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
            }
        });


        // Unlike the left button, only pauses, so the countdown's onFinish can still run if the
        // pause is undone by the continue button.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity1.DialogCerrarRutina dialog = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text store link and pauses the countdown
                // while the chooser is up.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so as progress falls from 100 it drains
        // toward the opposite edge.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Created before any button can be tapped, which the speech calls in the click handlers
        // rely on.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timertimes = 1000*duration;
        // First run of the countdown: 40,000 ms with a tick every 100 ms; the seconds text shows
        // whole seconds rounded down, so 39,950 ms reads "39".
        countDownTimer = new CountDownTimer(timertimes, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            public void onFinish() {
                // A timer already cancelled by a pause or exit must not advance to the pause
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();




        //  INICIAR PUBLICIDAD CERRAR RUTINA
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Reloads after each close so a later show call can have a loaded ad.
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
        // Restarts the GIF whenever the screen becomes visible again, whatever the state of
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks through the close dialog instead.
        MainActivity1.DialogCerrarRutina dialog = new MainActivity1.DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish when neither flag is set. It empties the bar, plays the
     * whistle if "pito" (default true) allows, speaks the pause text followed by the next
     * exercise's name if "voz" allows, then swaps to the pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Dar el pitido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        // Hablar el ejercicio
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String messageTime = getResources().getString(R.string.pausa);
            String messageName = ejercicioNext;
            ttsManager.initQueue(messageTime+messageName);
        }

        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so back from the pause screen does
        // not return to a finished countdown.
        finish();
    }


    /////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID registered as a test device, so that device receives
        // test ads.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that could arrive before the banner is assigned in
        // onCreate.
        if (mBottomBanner != null) mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any live timer so no tick touches views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //////////////////////////////////////////////////////////
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap also dismisses it, leaving the countdown
            // paused just like the continue option.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing does not resume the countdown; the screen's continue button must be
            // tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class list, shows the interstitial ad, and flags the countdown
                    // cancelled.
                    startActivity(new Intent(getApplicationContext(), Clase8Activity.class));
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
    /**
     * Loads a new interstitial with the same test-device request as the banner; called once at
     * startup and again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
