/*
 * Runs a 40-second preparation countdown that shows the upcoming exercise's name and looping GIF,
 * then announces the exercise and opens MainActivity6. onCreate wires the views and starts the
 * first CountDownTimer. The isPaused and isCanceled flags are shared by every timer callback and
 * button handler, so a pause or a navigation stops the running timer on its next tick and blocks
 * its finish action. Continue builds a fresh timer from timeRemaining, the last value an active
 * tick stored. The side buttons jump to MainActivity5 or MainActivity6, and the close button or
 * Back opens DialogCerrarRutina, which can leave for Clase6Nivel3Entreno11 and show an
 * interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds its state in fields because the anonymous listeners and timers created in onCreate read
 * and write that state after onCreate returns.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Set once in onCreate. ejercicioName is both the screen title and the phrase spoken when the
     * countdown ends or Next is pressed, while ejercicio0Name is spoken only when going back.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    // banner variables
    private AdView mBottomBanner;

    // variables de tts
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * True while the countdown must not advance. It is set by the pause, info, share and close
     * buttons and by Back, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by Previous, Next or the exit dialog, so a timer that is still pending
     * cannot run onFinish and open MainActivity6 a second time.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran unpaused. It starts at 0 and becomes the length
     * of the timer that Continue creates.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);

        // BOTON INFO
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Halts the GIF and pauses the countdown, but nothing here resumes them; the user has to
        // press Continue after closing the info dialog.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for the GIF view. An IOException is ignored, which
            // leaves the view without an animation while the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // BOTTOM NAV SELECTED IMAGE
        ImageView image1 = findViewById(R.id.ejer6);
        image1.setImageResource(R.drawable.ic_ejercicios);
        image1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // BACKGROUND IMAGE
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // BOTON DE INFO:
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout botonInfo = findViewById(R.id.info);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTIVITY:
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this,
                        DetailActivityClases.class);

                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Requested before the timer starts, so the banner loads while the countdown runs.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default shared preferences holding the sound and voice settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. Both the timer length (40 × 1000 = 40000 ms) and the
        // progress scaling in the ticks depend on it.
        duration = Integer.parseInt("40");

        // COUNT DOWN TIMER
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar empties toward the side opposite its default direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        // Initialise CountDownTimer
        long millisInFuture = duration * 1000;

        // Ticks every 100 ms. A tick updates the screen only while neither flag is set; otherwise
        // it cancels this timer so that a later Continue can start a replacement.
        countDownTimer = new CountDownTimer(millisInFuture,100){
            public void onTick(long millisUntilFinished){
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows "39" and the display reads 0
                    // during the final second.
                    textView.setText("" + millisUntilFinished / 1000);

                    // Dividing by duration × 10 turns the remaining milliseconds into a 0–100
                    // figure: with 40 s, 40000 / 400 = 100 at the start and 20000 / 400 = 50
                    // halfway.
                    int prozent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(prozent);

                    timeRemaining = millisUntilFinished;

                } else if (isPaused || isCanceled){
                    cancel();
                }
            }

            public void onFinish(){
                // A timer that runs out after a pause or a navigation must not announce anything
                // or open the next screen.
                if (isPaused || isCanceled) return;
                ////////// Manage Sound
                if (!sharedPref.getBoolean("pito", true)){
                    // Do nothing
                } else if (sharedPref.getBoolean("pito", true)){
                    // Play the whistle
                    SoundPool.playWhistle(getApplicationContext());
                }

                ////////// Manage Voice
                if (!sharedPref.getBoolean("voz", true)){
                    // Do nothing
                } else if (sharedPref.getBoolean("voz", true)){
                    // Play the voice

                    String speak = ejercicioName;
                    // Queues the next exercise's name on the TTS engine. Like the whistle above,
                    // it plays unless "voz" is stored as false, and an absent key counts as on.
                    ttsManager.initQueue(speak);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this,MainActivity6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back on MainActivity6 does not return to this countdown.
                finishAffinity();

            }
        }.start();

        // BUTTON CLOSE
        ImageView buttonCerrar = this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, and the reference is not
                // used afterwards. Because this handler pauses, dismissing the dialog with its X
                // or Continue button leaves the countdown paused until the screen's Continue is
                // pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // BUTTON SHARE
        ImageView buttonShare = this.findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Share pauses as well, so the countdown does not expire behind the chooser.
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // BOTON CONTINUAR
        ImageView buttonContinue = this.findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                ////////// Manage Voice
                if (!sharedPref.getBoolean("voz", true)) {
                    // Do nothing
                } else if (sharedPref.getBoolean("voz", true)) {
                    // Play the voice
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the new timer exists. If a pause came before any unpaused tick
                // stored a value, this is 0.
                long millisInFuture1 = timeRemaining;

                // The old timer may not yet have reached a tick that cancels it, so it is stopped
                // explicitly before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture1,100){
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Still scaled by the full duration rather than by the shorter resumed
                            // length, so the bar continues from where it stopped instead of
                            // refilling.
                            int prozent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(prozent);

                            timeRemaining = millisUntilFinished;

                        } else if (isPaused || isCanceled){
                            cancel();
                        }
                    }

                    public void onFinish(){
                        if (isPaused || isCanceled) return;

                        // Same finish sequence as the first timer: a whistle, the spoken exercise
                        // name, then MainActivity6 with the task's earlier activities closed.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        ////////// Manage Voice
                        if (!sharedPref.getBoolean("voz", true)){
                            // Do nothing
                        } else if (sharedPref.getBoolean("voz", true)){
                            // Play the voice

                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);

                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this,MainActivity6.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // BOTON PAUSA
        ImageView buttonPausa = this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag. The running timer notices it on its next tick and cancels
                // itself, and timeRemaining keeps the value from the last unpaused tick.
                isPaused = true;

                ////////// Manage Voice
                if (!sharedPref.getBoolean("voz", true)){
                    // Do nothing
                } else if (sharedPref.getBoolean("voz", true)){
                    // Play the voice
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        // BUTTON ANTERIOR:
        ImageView buttonAnterior2 = this.findViewById(R.id.left);
        buttonAnterior2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set before leaving, so the pending timer neither updates the
                // views nor fires onFinish once this activity starts finishing.
                isCanceled = true;

                ////////// Manage Voice
                if (!sharedPref.getBoolean("voz", true)){
                    // Do nothing
                } else if (sharedPref.getBoolean("voz", true)){
                    // Play the voice
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                // Uses plain finish(), unlike the timer's finishAffinity, so earlier activities in
                // the task remain.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // BUTTON SIGUIENTE:
        ImageView buttonSiguiente2 = this.findViewById(R.id.right);
        buttonSiguiente2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                ////////// Manage Voice
                if (!sharedPref.getBoolean("voz", true)){
                    // Do nothing
                } else if (sharedPref.getBoolean("voz", true)){
                    // Play the voice
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                // Skips the rest of the countdown and goes to the same screen the timer would
                // open.
                Intent intent = new Intent(Pause_6.this,MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a fresh load, so the exit dialog has another ad to
        // show the next time.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Starts the first load now, so an ad can be ready by the time the exit dialog may show
        // it.
        requestNewInterstitial();

    }

    // ANIMATION
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, including on return from the
        // detail screen or the share chooser. isPaused still keeps the countdown stopped until
        // Continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    // BACK BUTTON
    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // BOTON CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows a dialog from within the constructor. The X and Continue buttons only
         * dismiss it and leave the countdown paused, while Exit leaves the workout.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a touch outside the dialog or Back also dismisses it without leaving.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Closes this screen and the task's earlier activities before opening the
                    // routine screen, so Back from there does not return into the workout.
                    finishAffinity();

                    // ACTIVITY Clase6Nivel3Entreno11
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                    mInterstitialAd.show();

                    // Set last, so any timer that is still scheduled ends without running
                    // onFinish.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and starts loading into the shared
     * interstitial. It is called once from onCreate and again from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner that onCreate looked up. Its listener callbacks are empty, so loading has
     * no effect on the countdown.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner so that it follows the screen's
        // lifecycle.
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
        // Cancels whichever timer is current, either the first one or one built by Continue, when
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
