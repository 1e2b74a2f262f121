/*
 * A single 20-second timed exercise screen in a workout sequence. It shows the exercise title and
 * an animated gif from assets, and counts down with a number and a progress bar. Pause, continue,
 * info, share, close and back communicate with the running timer only through the shared flags
 * isPaused and isCanceled and the saved timeRemaining. Finishing the countdown or pressing right
 * leads to Pause_3, and left leads to Pause_2. The preference keys "voz" and "pito" turn spoken
 * announcements and the whistle on or off, and both default to true when unset. A bottom banner
 * and an interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.Clase5Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.DialogInfoClases5Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_10.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The timer state is kept in fields because the anonymous listeners and timers all read and write
 * the same values.
 */
public class MainActivity2 extends AppCompatActivity{

    /**
     * The exercise length in seconds. It also sets the divisor that turns remaining milliseconds
     * into a 0 to 100 progress value.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left as of the most recent non-paused tick. Continue restarts the timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * The next exercise's name, which is spoken when moving forward to Pause_3.
     */
    String ejercicioNext;

    /** This is the ADMOB_ID to identify the Test Devices.*/
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so a rotation does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the timer. Closing the dialog leaves the screen
                // paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno10 dialogInfo = new DialogInfoClases5Nivel1Entreno10(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView getimage = findViewById(R.id.image);
        getimage.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //load gif
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole gif asset is read into memory and handed to the view as bytes. If the
            // asset cannot be opened, the view stays empty and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {}

        // Final copies let the anonymous click listener below capture the current values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejerc2 = findViewById(R.id.ejer2);
        ejerc2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The timer is paused before the detail screen opens, so the countdown does not
                // run out while that screen is in front.
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "20";
        // This is a fixed 20 seconds. At 20, the tick handlers divide by 200 to get progress.
        duration = Integer.parseInt(time);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only has an effect after a pause, so it cannot start a second timer
                // alongside one that is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeInMilliseconds = timeRemaining;
                // The resumed timer starts from the last remaining time seen by a tick, not the
                // full duration. If no tick has run yet, timeRemaining is 0 and the timer finishes
                // at once, which moves on to Pause_3.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer is given the remaining milliseconds and 100 as its
                // interval. It uses the same tick and finish logic as the first timer.
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long ms) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(ms / 1000));
                            // With duration 20, ms 20000 gives 20000 / 200 = 100, ms 10000 gives
                            // 50, and ms 150 gives 0. This makes the bar track the percentage of
                            // time left.
                            int progress = (int) (ms / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = ms;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {

                    String message = getResources().getString(R.string.sn_weiter);
                    // The ttsManager is created later in onCreate, but this handler only runs on a
                    // click after onCreate has completed.
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the gif and sets the flag. The running timer cancels itself
                // on its next tick, and the last timeRemaining is kept for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that onTick cancels the timer and onFinish returns early.
                // Without them, a timer finishing after this click could open Pause_3 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    message += ejercicioName;
                    ttsManager.initQueue(message);
                }
                // Going back leads to Pause_2 and going forward leads to Pause_3. Each passes
                // through a pause screen, and this activity finishes so it is not kept on the back
                // stack.
                Intent intent=new Intent(MainActivity2.this,Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    message += ejercicioNext;
                    ttsManager.initQueue(message);
                }
                Intent intent1=new Intent(MainActivity2.this,Pause_3.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is built and shown by its constructor. Marking the screen paused
                // stops the countdown while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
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
                // The share chooser sends a plain-text store link. The screen is paused first, so
                // time does not run out while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation flips the bar, so it empties from the other side as progress
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 gives a first run of 20000 ms.
        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long ms) {
                // Pause, cancel, leaving the screen and the dialogs all only set these flags. The
                // running timer stops itself on its next tick, and continue cancels it before
                // starting another.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(ms / 1000));
                    int progress = (int) (ms / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = ms;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //////////////////////// Intersticial Ads ///////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.isLoaded();

        // After an interstitial is closed, a new one is requested, so a later show has a fresh ad
        // to display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts here, so one may be ready by the time the user leaves
        // through the close dialog.
        requestNewInterstitial();
        /////////////////////////////////////////////////////////////
    }

    //metodos para iniciar el gif
    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation restarts when the screen becomes visible again, for example on return
        // from the detail screen. The countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called, so back never closes the screen directly. It opens
        // the close dialog and pauses instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is reached only when the countdown runs out without a pause or cancel. It always
     * advances to the next exercise's pause screen, Pause_3.
     */
    private void onCountdownFinish() {
        // The bar is cleared here because the last tick usually leaves a small nonzero value
        // before the finish callback runs.
        progressBar.setProgress(0);
        // The whistle and the announcement both run before navigation. They use the application
        // context and the ttsManager, which are created outside this method.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            message += ejercicioNext;
            ttsManager.initQueue(message);
        }
        Intent intent1=new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent1);
        overridePendingTransition(0, 0);
        finish();
    }

    //Anuncio Banner inferior
    private void setUpBottomBanner() {

        // The banner request names the constant test device so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading and closing the banner trigger nothing in
        // this screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed(){
                // Code to be executed when the ad is closed.
            }
        });
    }


    //Solicitud de nuevo anuncio intersticial
    private void requestNewInterstitial() {
        // Each interstitial request is built fresh and marks the same test device as the banner
        // request does.
        AdRequest adRequesttercero = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequesttercero);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle. It resumes here, pauses in onPause and is
            // destroyed in onDestroy, and the null checks guard these calls.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here stops a running timer from calling back into views or starting
            // Pause_3 after the activity is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The confirm-exit dialog keeps no state of its own. Its constructor builds it, wires its
     * buttons and shows it, and each button either dismisses it or leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it like the close
            // and continue buttons do. The screen stays paused in each case.
            dialog.setCancelable(true);
            // The window background is made transparent so that only the shape drawn by the dialog
            // layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno10.class));
                    // The interstitial is shown over the plan screen that was just started.
                    // Setting isCanceled stops the paused timer from resuming or finishing later.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog and leaves isPaused set, so the countdown
                    // resumes only through the screen's own continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
