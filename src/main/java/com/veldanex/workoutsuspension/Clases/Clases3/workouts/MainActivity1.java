/*
 * Runs one timed exercise screen of a workout class. onCreate fills in the exercise's name,
 * description and asset GIF, wires the toolbar buttons, and starts a 50-second countdown that
 * drives the numeric timer and a reversed progress bar. Every button and every timer callback
 * share the flags isPaused and isCanceled: setting either makes the next tick cancel the running
 * timer, and the continue button builds a new timer from timeRemaining. When time runs out, or the
 * next arrow is pressed, the screen may whistle and speak, then opens Pause_2 and finishes. A
 * bottom banner and an interstitial ad load alongside the countdown.
 */
package com.veldanex.workoutsuspension.Clases.Clases3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Clases.Clases3.DialogInfoClases3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases3.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Per-exercise data, set once in onCreate and then copied into final locals so the info
     * listener can send it to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause phrase when the screen moves on, so the user hears which exercise
     * comes next.
     */
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    //duracion del ejercicio en segundos
    private int duration;

    /**
     * Set by every button that interrupts the exercise and read on each tick, so the running timer
     * cancels itself; continuar only acts while this is true.
     */
    private boolean isPaused = false; // Variable to track the pause state
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the exercise; like isPaused it makes ticks cancel the timer and
     * stops onFinish from opening the pause screen, and only continuar clears it.
     */
    private boolean isCanceled = false; // Variable to track if the timer is canceled

    /**
     * Last millisUntilFinished recorded by a running tick; continuar starts its new timer from
     * this value instead of the full duration.
     */
    private long timeRemaining = 0; // Variable to store the remaining time

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name and description come from string resources, the GIF asset name is built from the
        // same key, and ejercicioNext holds the following exercise's name for the announcements.
        ejercicioName = getResources().getString(R.string.z04);
        ejercicioDesc = getResources().getString(R.string.Desc_z04);
        ejercicioGif = "z04"+".gif";
        ejercicioVideo = "Y7G1Vp_f314";
        ejercicioNext = getResources().getString(R.string.z19);

        ImageView header = (ImageView) findViewById(R.id.image);
        header.setImageResource(R.drawable.clases_03);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes a byte array, so the whole asset is read into memory first; if the
        // asset can't be opened or read, the exception is ignored and the rest of the screen still
        // works without the animation.
        try {
            InputStream inputStreamGif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStreamGif);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The extras keys titulo, desc, gif and video are what DetailActivityClases receives.
        // Setting isPaused stops the countdown on its next tick, so the user must press continuar
        // after coming back.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Preferencia de duracion tiempo ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 50 seconds, while sharedPref is still needed for the voz and pito
        // switches; duration sets both the first timer's length and the progress divisor.
        String valor = "50"; //Segundos
        duration = (Integer.parseInt(valor));

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it, so no reference is kept.
                new DialogInfoClases3NoEquip(MainActivity1.this);
            }
        });


        //Añadir Anuncio en cliente
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner must be found before this call because setUpBottomBanner uses the field.
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps can't start a second timer next to one
                // that is already running.
                if (!isPaused) return;
                // Resume the countdown

                gifImageView.startAnimation();

                // Set the paused flag to false
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The paused timer is cancelled just above, and resuming builds a fresh timer that
                // starts from the last recorded timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Set the progressbar as inverse progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the CountDownTimer if paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Once the user has paused or left, onFinish must not whistle, speak or
                        // open the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();
  //VOICE *******************************************************
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the voz preference is on, and it counts as on when it was
                    // never set.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the value continuar resumes from.
                gifImageView.stopAnimation();
                // Pause the countdown

                //VOICE*********************************************************
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
                // Set the paused flag to true
                isPaused = true;
            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and sets both flags. If the user picks continue in the
                // dialog, the countdown stays stopped until continuar clears the flags and builds
                // a new timer.
                DialogCerrarRutina dialogFinishRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });


        ImageView nextButton = (ImageView) findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause the countdown
                isPaused = true;
                // Both flags stop the current timer before the activity finishes, so neither a
                // tick nor onFinish can start a second transition.
                isCanceled = true;

                // Start the new Activity
                //VOICE*********************************************************
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // The pause phrase and the next exercise name are joined with no separator,
                    // the same as in onCountdownFinish.
                    ttsManager.initQueue(text+next);

                }
                // Skipping ends the same way as a finished countdown: Pause_2 opens with no
                // animation and this activity finishes, so back does not return here.
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                //Remove default transition
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Works the same as the back key: it shows the exit dialog and stops the countdown through
        // isPaused alone.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the countdown

                DialogCerrarRutina dialogFinishRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shared = (ImageView) findViewById(R.id.buttonShare);
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share chooser takes the user away from the exercise, so the animation and
                // countdown stop first and resume only through continuar.
                gifImageView.stopAnimation();

                isPaused = true;

                //------COMPARTIR------------------------------
                String mimeType = "text/plain";
                String textoCompartir = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(mimeType);
                shareIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
                /*Esto sera lo que aparecera en el listado para escoger que aplicacion usar para compartir*/
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Get the progressbar and set it as inverse
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // After the 180-degree rotation a falling progress value is drawn from the opposite side,
        // so the bar empties as time runs down.
        progressBar.setRotation(180);

        // Get the TextView
        textView = (TextView) findViewById(R.id.timer);

        // Vocalización
        ttsManager = new TTSManager();
        // The listeners above use ttsManager, but clicks can only arrive after onCreate returns,
        // by which time it is initialised.
        ttsManager.init(MainActivity1.this);

        // The first countdown is 50 × 1000 = 50000 ms with a tick every 100 ms. It is created
        // after progressBar and textView are found because its onTick writes to both.
        countDownTimer = new CountDownTimer(1000*duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Set the progressbar as inverse progress
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the CountDownTimer if paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // Set up the View and load ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each close requests a fresh interstitial, so another one is loading for the next exit
        // through the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load. The ad is shown only from the exit dialog's leave button.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen returns to the foreground; the countdown is left as
        // it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Function to handle the back button press
    @Override
    public void onBackPressed() {
        // Show a confirmation dialog before finishing the activity
        DialogCerrarRutina dialogFinishRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        // Back never finishes the activity directly; leaving goes through the dialog's exit
        // button.
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish while neither flag is set. The whistle depends on the
     * pito preference, which counts as on when it was never set.
     */
    private void onCountdownFinish() {
        // Handle any actions that should occur when the countdown finishes
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        // Announce the next exercise and open the pause screen
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text+next);
        }
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        //Remove default transition
        overridePendingTransition(0, 0);
        // Finish the current activity
        finish();
    }

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device, and the listener callbacks attached after
        // loading do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                // Do nothing
            }

            @Override
            public void onAdLoaded() {
            }

        });

    }


    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Only the banner follows the activity lifecycle here; the countdown flags are not
        // touched, so a running timer keeps going while the activity is paused.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or onFinish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Add a test device to show Test Ads
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    //DIALOG _ CERRAR RUTINA---------------------

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the exit dialog itself, so callers need only create it.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            // Removes the title bar and clears the window background so only the layout's own
            // content shows; setCancelable lets the back key dismiss the dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            // Close and continue only dismiss the dialog and leave isPaused set, so the countdown
            // stays stopped until continuar is pressed.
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
                    startActivity(new Intent(getApplicationContext(), Clase3Activity.class));

                    // isCanceled is set before finish so the stopped timer's onFinish cannot also
                    // open Pause_2.
                    mInterstitialAd.show();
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


}
