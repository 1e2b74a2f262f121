/*
 * Runs one timed exercise step of a workout. It shows a title and an animated GIF read from
 * assets, then counts down 45 seconds, updating a seconds readout and a progress bar every 100 ms.
 * The pause, resume, info, share, close and back-arrow actions all work through the shared
 * isPaused and isCanceled flags. The running timer checks those flags on each tick and at finish
 * and stops itself when either is set, and resume builds a fresh timer from timeRemaining, the
 * last value a tick saved. When the default shared preferences allow it, spoken cues and a whistle
 * mark pause, resume and the end. Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_6.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate; every click handler that speaks dereferences it,
     * so it must be created before any click can arrive.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every action that covers or leaves the exercise; a running timer only notices it on
     * its next tick, then cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Has the same stopping effect as isPaused in the timer callbacks; the left arrow and the exit
     * dialog set it, and resume clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. It is 0 before the first tick and after the countdown
     * ends, and resume refuses to start while it is 0.
     */
    private long timeRemaining = 0;
    /**
     * Length in seconds; it gives the total milliseconds and is also the divisor for the progress
     * value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice on both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView  buttonInfo = findViewById( R.id.buttonInfoClases );
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only the animation; the countdown halts on its next tick once it sees
                // isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(MainActivity15.this);
            }
        });
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        // Asset file name, read below into the GIF view and also handed to the detail screen.
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        ImageView imageEntrenamiento = findViewById(R.id.image);
        imageEntrenamiento.setImageResource(R.drawable.clases_b_06);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; on IOException the GIF view stays empty and the
            // rest of the screen still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copied into effectively final locals so the anonymous click listener below can capture
        // them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout buttonInfoTecnico = findViewById(R.id.info);
        buttonInfoTecnico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                // The detail screen gets the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu); //Optional parameters
                intent.putExtra("desc", des); //Optional parameters
                intent.putExtra("gif", g); //Optional parameters
                intent.putExtra("video", v); //Optional parameters
                MainActivity15.this.startActivity(intent);
            }
        });

        ImageView ejercicioImage = findViewById(R.id.ejer15);
        ejercicioImage.setImageResource(R.drawable.ic_tool_8);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo = "45";
        // Parses to 45 seconds, so the first timer runs for 45000 ms.
        duration = Integer.parseInt(tiempo);

        //Banner Anuncio en el fondo
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Clik botones
        ImageView continuarButton = findViewById( R.id.continuar );
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // Ignores the tap unless paused with time left, so an exercise that has finished,
                // or has not ticked yet, cannot be restarted here.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                // Resume the countdown timer
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer so two timers never tick against the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each resume builds a new timer from the last saved remaining time, because a
                // cancelled timer is not restarted.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percent of the full duration left: with duration 45 the
                            // divisor is 450, so 45000 ms gives 100, 22500 ms gives 50, and
                            // anything under 450 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time to a variable
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer stopped by pause or cancel must not announce the end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice setting defaults to on when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Clik botones
        ImageView pausarButton = findViewById(R.id.pausa);
        pausarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer keeps running until its next tick sees this flag, and timeRemaining
                // keeps the value from that last tick for resume.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Setting both flags stops the running timer and keeps its finish callback from
                // announcing the end.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // The pause text and the exercise name are joined with no separator.
                    ttsManager.initQueue(text + text2);
                }
                Intent intent = new Intent (MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // Switches to the pause screen with no transition animation, and finish removes
                // this step from the back stack.
                overridePendingTransition(0,0);
                finish();

            }
        });
        ImageView right = findViewById(R.id.right);
        // Hides the forward arrow, so the only way forward is the countdown.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById( R.id.buttonClose );
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog also shows it, so the reference is never used.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById( R.id.buttonShare );
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // Lets the user pick any app that accepts plain text.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Initialize the progress bar and text view
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it drain toward the opposite end as the value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Initialize the text-to-speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Computed in int and widened to long; 45 * 1000 gives 45000.
        long totalTime = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(totalTime, 100) {

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the timer and progress bar
                if (isPaused || isCanceled) {
                    // Cancelling here is the only way pause and cancel stop this timer.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time to a variable
                    timeRemaining = millisUntilFinished;
                }

            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //AdInterstitial
        mInterstitialAd = new InterstitialAd( getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial while the exercise runs.
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    public void onBackPressed(){
        // Back shows the exit dialog and pauses instead of leaving directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Zeroes timeRemaining so the resume guard rejects any later resume. It shows and speaks the
     * end text, and plays the whistle when the "pito" setting is on or unset.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }



    //Start Ad Interstitial
    private void requestNewInterstitial() {
        // Both ad requests register the same test device.
        AdRequest adRequesti = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequesti);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        // The listener is attached after loading starts and its callbacks do nothing.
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
     * The constructor builds and shows the exit dialog. Back or a tap outside dismisses it because
     * it is cancelable. The close and continue buttons only dismiss it, so the exercise stays
     * paused until the resume button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog layout show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens Clase6Nivel3Entreno6, shows the interstitial, and sets
                    // isCanceled so pending timer callbacks do nothing before this activity
                    // finishes.
                    Intent intent = new Intent(MainActivity15.this.getApplicationContext(), Clase6Nivel3Entreno6.class);
                    startActivity(intent);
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner pauses and resumes together with the activity.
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
        // Cancelling stops timer callbacks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
