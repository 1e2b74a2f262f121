/*
 * Runs one timed exercise step of a suspension workout: it shows the exercise GIF and title,
 * counts down 40 seconds on a progress bar and a seconds label, then hands over to the Pause_2
 * rest screen. Pausing works through two shared flags, isPaused and isCanceled, which each running
 * timer checks on every 100 ms tick; a tick that sees either flag cancels its own timer, and the
 * continue button builds a fresh timer from the last saved timeRemaining. Voice cues go through
 * TTSManager and a whistle through SoundPool, gated by the "voz" and "pito" preferences, both on
 * unless stored as false. A bottom banner and an interstitial ad are loaded, and the interstitial
 * is shown when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.DialogInfoClases3Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Passed to both ad requests to mark that device as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    //TTS
    private TTSManager ttsManager = null;
    //Progressbar
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left; it is assigned late in onCreate but before the first timer starts,
     * since every tick writes to it and to progressBar.
     */
    private TextView textView;
    /**
     * Length of the exercise in seconds; it is turned into milliseconds for the first timer and
     * also scales the progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every button that interrupts the exercise; a running timer cancels itself on its next
     * tick when this is true, and the continue button does nothing unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the exercise is skipped or abandoned, so that a timer stops and its onFinish does
     * not open the rest screen after the user has already moved on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value, so a resume can repeat up to one 100 ms tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //informacion
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and raising isPaused freezes the exercise while the info dialog
                // is open; the timer notices the flag on its next tick and cancels itself, and
                // only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases3Nivel3 DialogInfoClases3Nivel3 = new DialogInfoClases3Nivel3(MainActivity1.this);

            }
        });


        ejercicioName = getResources().getString(R.string.trx_11);
        ejercicioDesc = getResources().getString(R.string.trx_11);
        ejercicioGif = "trx_11.gif";
        ejercicioVideo = "Fk57kheTfgQ";
        // Name of the following exercise, spoken after the pause cue when this step ends or is
        // skipped.
        ejercicioNext = getResources().getString(R.string.trx_15);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //Gifs
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF asset is read into memory because GifImageView takes its frames as a
            // byte array.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // without the GIF the screen still works
        }

        //Info ejercicio

        final String titulo = ejercicioName;
        // These final local copies are what the anonymous listener below captures and sends to the
        // detail screen.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening details also pauses the countdown, so the user comes back to a stopped
                // exercise and must press continue.
                Intent i = new Intent(MainActivity1.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Icon slots 9 to 15 of the layout are hidden for this step.
        ImageView imageView9 = (ImageView) findViewById(R.id.ejer9);
        imageView9.setVisibility(View.GONE);
        ImageView imageView10 = (ImageView) findViewById(R.id.ejer10);
        imageView10.setVisibility(View.GONE);
        ImageView imageView11 = (ImageView) findViewById(R.id.ejer11);
        imageView11.setVisibility(View.GONE);
        ImageView imageView12 = (ImageView) findViewById(R.id.ejer12);
        imageView12.setVisibility(View.GONE);
        ImageView imageView13 = (ImageView) findViewById(R.id.ejer13);
        imageView13.setVisibility(View.GONE);
        ImageView imageView14 = (ImageView) findViewById(R.id.ejer14);
        imageView14.setVisibility(View.GONE);
        ImageView imageView15 = (ImageView) findViewById(R.id.ejer15);
        imageView15.setVisibility(View.GONE);
        //sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Progressbar
        duration = Integer.parseInt("40");
        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming only applies after a pause; without this guard a second timer could
                // start while the first is still ticking.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer has usually cancelled itself on a paused tick already, but
                // cancelling here ensures only one timer can reach onFinish and open the rest
                // screen.
                if (timer != null) {
                    timer.cancel();
                }
                // Restarts from the time saved at the last unpaused tick, with the same tick and
                // finish logic as the first timer.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39950 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50, and the value falls toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Voice cues are on unless the "voz" preference was stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    String text = weiter;
                    ttsManager.initQueue(text);
                }
            }
        });
        //Pausa
        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);

        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF and sets the flag; the timer stops itself at its next
                // tick, up to 100 ms later.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    String text = pause;
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });
        //Cerrar rutina
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The leave dialog pauses the exercise; choosing continue in it only dismisses the
                // dialog, so the user then presses the continue button to resume.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Saltar
        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the running timer and keep its onFinish from reaching
                // onCountdownFinish, because the rest screen is started here directly.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.pausa);
                    final String next = ejercicioNext;
                    String text = pausa + next;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 for both animations switches to the rest screen without a transition.
                overridePendingTransition(0, 0);
            }
        });
        //salir
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same handling as the back key and the left arrow: show the leave dialog and
                // pause.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing also pauses the exercise, since the chooser takes the user away from the
                // screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts; the voice cues in the handlers and in
        // onCountdownFinish all go through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Seconds to milliseconds: 40 becomes 40000.
        int durationTemp = duration * 1000;

        // Created only after progressBar and textView are assigned, since its ticks write to both.
        CountDownTimer countDownTimer = new CountDownTimer(durationTemp, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // Stored so that the continue button and onDestroy can cancel it.
        timer = countDownTimer;


        // The interstitial is shown only from the leave dialog; its listener loads a new ad after
        // each one closes so another is ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts loading the first interstitial right away.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, such as on return from the
        // detail screen; a countdown cancelled by a pause stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the leave dialog and pauses.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference was stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            //play sound
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String pausa = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            // The spoken cue is the pause string followed by the next exercise's name.
            String text = pausa + next;
            ttsManager.initQueue(text);
        }
        startActivity(new Intent(MainActivity1.this, Pause_2.class));
        overridePendingTransition(0, 0);
        // Finishing removes this step from the back stack, so going back from the rest screen does
        // not return to a finished countdown.
        finish();
    }

    //Custom dialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows the leave dialog as a side effect of construction, so callers only
         * create an instance; being cancelable, an outside tap or back press dismisses it and
         * leaves the exercise paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the same task
                    // before the level screen is opened, so the workout screens are not left
                    // behind.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                    // mInterstitialAd is built in onCreate, before any button can open this
                    // dialog.
                    mInterstitialAd.show();
                    // Raising isCanceled keeps any still-pending timer callback from opening the
                    // rest screen after the user has left.
                    isCanceled = true;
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

    //Google Play Services
    private void setUpBottomBanner() {
        // The banner request also marks DEVICE_ID as a test device; both listener callbacks are
        // empty.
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
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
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
        // Cancelling stops further ticks, so no callback touches views or starts the rest screen
        // after destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a fresh request with the test device and loads it into the same
     * interstitial; it runs once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
