/*
 * Runs one timed exercise screen of a tabata routine. It shows the exercise title, an icon and an
 * animated GIF read from assets, and counts down 20 seconds on a progress bar and a seconds label.
 * Two booleans shared by every click handler and timer callback steer the countdown: isPaused
 * stops it at the next tick and keeps the time left in timeRemaining so Continue can restart from
 * there, while isCanceled marks that the screen is being left. When the count ends, or the right
 * arrow is tapped, the screen moves on to Pause_6, and the left arrow moves it to Pause_5. A
 * banner ad is loaded, and an interstitial ad is shown when the user quits the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.DialogInfoClases22;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases22.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise, so a running timer's next tick cancels
     * it. Only Continue clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving for another activity (either arrow, or quitting from the
     * close dialog), so any timer callback still pending does nothing. Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Name announced after the pause prompt when moving forward to Pause_6.
     */
    String ejercicioNext;
    /**
     * Exercise length in seconds, also used in the progress divisor, so the bar's scale follows
     * it.
     */
    private int duration;


    private GifImageView gifImageView;
    String ejercicioName, ejercicioGif, ejercicioDesc,ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Halts the GIF and flags a pause before opening the info dialog, so the countdown stops
        // at its next tick while the dialog is in use.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases22 dialogInfo = new DialogInfoClases22(MainActivity5.this);

            }
        });

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo="q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_12);
        
        // Set the icon
        ImageView icon = (ImageView) findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_b_11);

        // Set the title
        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        // Set the gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. If opening or
        // reading throws IOException, no bytes are set and the animation does not start.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}


        // Final copies so the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video=ejercicioVideo;


        ImageView iconEjem = (ImageView) findViewById(R.id.ejer5);
        iconEjem.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF asset name and video id as extras,
        // pausing first so the countdown does not keep running behind it.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Holds the sound switches read by the handlers: "voz" for spoken prompts and "pito" for
        // the whistle. Both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 20 seconds, so the first timer starts from 20 × 1000 = 20000 ms.
        duration = Integer.parseInt("20");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView buttonSiguiente = (ImageView) findViewById(R.id.continuar);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeleft=timeRemaining;
                // The earlier timer is cancelled before the field is replaced, so the timer
                // onDestroy cancels is always the live one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // onFinish returns at once if a flag is set, so a timer that reaches zero before
                // its next tick sees a pause does not move on to the next screen.
                countDownTimer = new CountDownTimer(timeleft, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Same arithmetic as the first timer, but the divisor still uses the
                            // full duration. Resuming at 8000 ms therefore shows 40, not a full
                            // bar.
                            int progress = (int) (millisUntilFinished/ (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // A tick that sees a pause or cancel stops this timer, and
                            // timeRemaining keeps the value from the tick before.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initQueue);
                }
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            // Only flags the pause. The running timer notices it within one 100 ms tick and
            // cancels itself, while the spoken prompt starts at once.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initQueue);
                }
                isPaused = true;
            }
        });

        ImageView flechaAnt = (ImageView) findViewById(R.id.left);
        flechaAnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving, so the live timer's pending tick or onFinish
                // cannot start a second navigation to Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue =  getResources().getString(R.string.pausa);
                    initQueue +=  ejercicioName;
                    ttsManager.initQueue(initQueue);
                }

                // No transition animation, and finish() drops this screen, so Back from Pause_5
                // does not return here.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView flechaSig = (ImageView) findViewById(R.id.right);
        flechaSig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Goes to Pause_6, the same screen reached when the count ends, but announces
                // ejercicioNext instead of this exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue =  getResources().getString(R.string.pausa);
                    initQueue +=  ejercicioNext;
                    ttsManager.initQueue(initQueue);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Constructing DialogCerrarRutina shows the quit dialog, and the countdown halts
                // at its next tick while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses before handing a plain-text share intent to the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created here, after the handlers that use it are registered. Clicks are dispatched only
        // after onCreate returns, so no handler runs before ttsManager exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 = 20000 ms with a tick every 100 ms. The label shows whole seconds by integer
        // division, so 19999 ms reads 19.
        long timeleft = duration * 1000;
        countDownTimer = new CountDownTimer(timeleft, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // With duration 20 the divisor is 200, so 20000 ms gives 100, 5000 ms gives
                    // 25, and the value falls toward 0 at the end.
                    int progress = (int) (millisUntilFinished/ (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();


        // Created once with the application context and loaded right away, so an ad can be ready
        // by the time the user quits.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one is dismissed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the screen is visible. onStart restarts it on return whatever
        // the pause state, but the countdown stays stopped until Continue.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the quit dialog and pauses, the same as the close
        // button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog inside its constructor. Callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it like the close and continue buttons, leaving the
            // exercise paused until Continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCancelar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting returns to Clase22Activity and shows the interstitial. It sets
                    // isCanceled so any pending timer callback does nothing before finish() takes
                    // effect.
                    startActivity(new Intent(getApplicationContext(), Clase22Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Shared end of both timers. It empties the bar, whistles if "pito" is on, and announces the
     * next exercise if "voz" is on. Then it replaces this screen with Pause_6, leaving no way back
     * to it.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String initQueue = getResources().getString(R.string.pausa);
            initQueue += ejercicioNext;
            ttsManager.initQueue(initQueue);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }
    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device in the request. The interstitial request below is built
        // the same way.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading the banner has no effect on the rest of the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Resumes and pauses the banner together with the activity, as the ads library expects.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still running when the screen is destroyed.
        // Otherwise it could still reach onFinish and open Pause_6 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is gone.
            mBottomBanner.destroy();
        }
    }


    /**
     * Called once from onCreate and again from the listener after each close, so a loaded ad is
     * usually ready when quitting.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }



}
