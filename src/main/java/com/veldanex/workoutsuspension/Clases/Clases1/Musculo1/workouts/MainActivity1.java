/*
 * Runs one timed exercise screen of a routine: it shows the exercise's name and looping GIF,
 * counts down 40 seconds with a text readout and a progress bar, and then opens the Pause_2
 * screen. A single countDownTimer field is shared by the timer started in onCreate and the one
 * built by the play button. Each timer checks isPaused and isCanceled on every tick, cancels
 * itself when either is set, and otherwise stores the time left in timeRemaining so that play can
 * resume from it. Pause, info, close, back and share stop the GIF and set isPaused, while skipping
 * or reaching zero can speak through TTSManager and whistle through SoundPool, depending on the
 * "voz" and "pito" preferences, before moving to Pause_2 and finishing. A bottom banner and an
 * interstitial ad are loaded in onCreate, and the interstitial is shown only when the user
 * confirms leaving from the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {


    /**
     * Added as a test device to both ad requests built in this class, the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Exercise length in seconds. It sets the first timer's length (duration * 1000 ms) and the
     * divisor that turns remaining milliseconds into progress.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Exercise shown here: its display name, description text, GIF asset file name, video id, and
     * the name of the next exercise spoken when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * isPaused is set by pause, info, share, close and back, and isCanceled by skip and leave.
     * Both are cleared only by the play button.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused. Play builds its new timer from
     * this value, so a resume loses at most one 100 ms tick.
     */
    private long timeRemaining  = 0;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image =(ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF is read from the app assets as a byte array. If reading fails, the exception
            // is caught, the view shows no animation, and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        // Final copies of the exercise fields are captured by the info listener below and sent as
        // extras to DetailActivityClases.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicioAdd = (ImageView) findViewById(R.id.ejer1);
        ejercicioAdd.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout infoDetails = (LinearLayout) findViewById(R.id.info);
        infoDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown. It stays paused when the user returns,
                // until play is pressed.
                isPaused = true;
                Intent infoEjercicio2 = new Intent(MainActivity1.this,DetailActivityClases.class);
                infoEjercicio2.putExtra("titulo", title);
                infoEjercicio2.putExtra("desc", desc);
                infoEjercicio2.putExtra("gif", gifName);
                infoEjercicio2.putExtra("video", videoId);
                startActivity(infoEjercicio2);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");


        ImageView infoEjerciciosButton = (ImageView) findViewById(R.id.buttonInfoClases);

        infoEjerciciosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is built with this activity, and the timer is already flagged
                // paused while it is open.
                DialogInfoClasesM1NoEquip cdd=new DialogInfoClasesM1NoEquip(MainActivity1.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView play = (ImageView) findViewById(R.id.continuar);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // Each press of play builds a fresh timer from the last saved remaining time. Any
                // previous timer is cancelled first, so only one timer runs at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer((time), 100) {

                    public void onTick(long millisUntilFinished) {

                        // The flags are checked on each tick and at the start of onFinish, so a
                        // paused or cancelled timer stops within about 100 ms, not at once. A
                        // cancelled timer never reaches onFinish.
                        if(isPaused||isCanceled){
                            cancel();
                        }
                        else {
                            // Integer division truncates the seconds, so 39999 ms shows as "39".
                            textView.setText("" + millisUntilFinished / 1000);

                            // Scales the time left to 0..100 for a 40 second exercise: the divisor
                            // is 40 * 10 = 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }

                }.start();

                // The "voz" preference defaults to true, so the spoken cue plays unless the user
                // has turned it off.
                if (sharedPref.getBoolean("voz", true)) {

                    String uno=getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(uno);
                }

            }
        });


        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pause cue is spoken before isPaused is set. The running timer notices the
                // flag on its next tick and cancels itself.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String pAusE=getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pAusE);
                }

                isPaused = true;

            }
        });


        ImageView salto = findViewById(R.id.left);
        salto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                DialogCerrarRutina ruta= new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView salto2 = findViewById(R.id.right);
        salto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                isPaused = true;
                // isCanceled makes sure a timer still pending cannot also reach onCountdownFinish
                // and open Pause_2 a second time after this screen has already moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                  String uno=getResources().getString(R.string.pausa);
                  String dos=ejercicioNext;

                    // The pause string and the next exercise's name are joined directly, with no
                    // separator, into one spoken cue.
                    ttsManager.initQueue(uno + dos);
                }

                Intent jump = new Intent(MainActivity1.this,Pause_2.class);
                startActivity(jump);
                // Passing 0, 0 turns off the transition animation, and finish() removes this
                // screen so back does not return to it.
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                DialogCerrarRutina ruta= new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                gifImageView.stopAnimation();
                isPaused = true;
                String urlApp = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, urlApp);
                // Sends the store link as plain text, and the chooser lets the user pick which app
                // shares it.
                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it draw from the opposite side as the progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTSManager is created here, before any click can reach initQueue, so the play, pause and
        // skip handlers can rely on it being set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The countdown starts on its own as soon as the screen opens, without pressing play. Its
        // tick and finish logic match the timer built by the play button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused||isCanceled){
                    cancel();
                }
                else {
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested so it is loaded again for
        // the next show.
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
        // Restarts the GIF whenever the screen becomes visible, even while the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina ruta= new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of a completed exercise: the bar is reset to empty, then the "pito" whistle and
     * "voz" announcement play if enabled (both default to true), then Pause_2 opens without
     * animation and this screen finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String uno=getResources().getString(R.string.pausa);
            String dos=ejercicioNext;

            ttsManager.initQueue(uno+dos);
        }

        Intent jump = new Intent(MainActivity1.this,Pause_2.class);
        startActivity(jump);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds the banner request with the test device added and loads it. The listener's callbacks
     * have empty bodies.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
     * The banner is paused and resumed along with the activity. The null checks cover lifecycle
     * calls made before the banner field is set.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Cancelling here stops the current timer from firing ticks or onFinish after the screen
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the confirm-close dialog as a side effect of being constructed, so callers
     * create it and keep no reference. The close icon and the Continue button only dismiss it,
     * which leaves the countdown paused until play is pressed. The Leave button opens the routine
     * list, shows the interstitial, and finishes this screen. The dialog is cancelable, so back or
     * a tap outside also dismisses it without resuming the timer.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show, without the
            // default dialog frame around it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);




            // if button is clicked, close the custom dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 // Leaving opens the routine list and then shows the interstitial. isCanceled
                 // stops any timer still pending. The dialog is dismissed and this screen finishes.
                 Intent a = new Intent    (getApplicationContext(), Clase1ActivityMusculo1.class);
                 startActivity(a);
                    // Shows the interstitial loaded by requestNewInterstitial.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
        }
    }
