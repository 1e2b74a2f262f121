/*
 * Runs a ten-second rest countdown for the exercise named by trx_06. It shows that exercise's
 * title, GIF and info link, then opens MainActivity15 when time runs out. onCreate builds the
 * screen, starts one CountDownTimer and wires every button; the timer callbacks and the listeners
 * share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, and the
 * running timer cancels itself on its next tick, keeping the milliseconds left. Continue then
 * starts a fresh timer from that saved value. Going back, skipping or leaving the routine set
 * isCanceled, so the old timer never runs its finish step.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.DialogInfoClases6Nivel1Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_10.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity  {

    /**
     * Set once in onCreate from string resources and fixed asset and video ids. The timer
     * callbacks and the click listeners read them afterwards.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    // Variables
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    // Required for TTS
    private TTSManager ttsManager = null;
    /**
     * Shared by the listeners and both timers. While it is true, the next onTick cancels the timer
     * and onFinish returns without moving on. Only the Continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    // For test devices
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the previous, next and exit actions, which all leave the screen. Continue clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It starts at 0 and is first
     * written by a tick. Continue builds its new timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the countdown. Closing the dialog does not resume
                // it; only Continue does.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno10(Pause_15.this);
            }
        });


        // ejercicio0Name is the name of the previous exercise. It is spoken when going back to
        // MainActivity7. ejercicioName is the next exercise, announced before MainActivity15.
        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";



        // Setup TextView
        final TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName); // Set exercise name

        // Find GifImageView by findViewById method
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is caught and onCreate carries on
        // with no GIF bytes set on the view.
        try {
            // Read GIF data from assets folder
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints colorRojo only where the icon drawable has pixels, so the icon keeps its
        // shape.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ImageView = findViewById(R.id.image);
        ImageView.setImageResource(R.drawable.clases_b_06);

        // Local copies captured by the info listener below; they hold the values as they were at
        // setup.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before the detail screen opens makes the countdown stop on its next tick
                // while the detail activity is in front.
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Setup Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textLugar = findViewById(R.id.textPausa);
        textLugar.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
        // Rest length in seconds. With 10, the timer runs for 10000 ms and the progress divisor
        // duration * 10 is 100.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // flip the direction
        // text view
        textView = findViewById(R.id.timer);

        // initialize the tts manager
        ttsManager = new TTSManager();
        // The manager is initialised here, before any callback or listener passes text to
        // initQueue.
        ttsManager.init(Pause_15.this);


        // Built with a 100 ms interval for duration * 1000 ms, and started at once at the end of
        // the expression.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Check if paused or cancelled before updating UI
                if (isPaused || isCanceled) {
                    // The timer stops itself from inside its own tick. timeRemaining keeps the
                    // value from the last unpaused tick, so Continue resumes from there.
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // The seconds are rounded down: 7450 ms shows 7. Dividing by duration * 10 makes
                // the bar a percentage of the full rest: 7450 / 100 = 74, and 10000 / 100 = 100.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Save the remaining time
            }

            @Override
            public void onFinish() {
                // A pause or cancel that comes after the last tick still blocks the move to the
                // next screen here.
                if (isPaused || isCanceled) return;

                // The pito and voz preferences both default to true when they have never been
                // stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and every one below it in the task, so pressing back from
                // MainActivity15 cannot return to earlier screens.
                finishAffinity();

            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so it does not run on behind the chooser.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        final ImageView fabAction = findViewById(R.id.continuar);
        fabAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early unless something paused the countdown. Pause, info, detail, share,
                // close and back all set isPaused.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_15.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // reset the canceled flag

                if (countDownTimer != null) {
                    // The old timer only cancels itself on a tick that sees a flag set. If
                    // Continue comes before that tick, clearing isPaused would let the old timer
                    // run on beside the new one, so it is cancelled here.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Check if paused or cancelled before updating UI
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // The divisor still uses the full duration, so the bar picks up where it
                        // stopped: resuming at 6300 ms gives 63, not 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; // Save the remaining time
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same finish steps as the first timer, so a resumed countdown ends the
                        // same way as an uninterrupted one.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        final ImageView fabPause = findViewById(R.id.pausa);
        fabPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause does not cancel the timer itself. It sets the flag that the next tick acts
                // on, and speaks sn_pause if voz is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_15.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView fabLeft = findViewById(R.id.left);
        fabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled keeps the running timer from reaching onFinish after this
                // screen is left. Without it, it would open MainActivity15 and finish the whole
                // task.
                isCanceled = true; // set the canceled flag to true here

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Uses finish() rather than finishAffinity, so only this screen closes and earlier
                // activities stay in the task.
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView fabRight = findViewById(R.id.right);
        fabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Without this flag, the timer still running could reach onFinish and open
                // MainActivity15 a second time after this manual skip.
                isCanceled = true; // set the canceled flag to true here

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Opens the same screen the timer would, but only this activity is finished,
                // unlike the finishAffinity used when the time runs out.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
    }

    // Start gif animation
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even while the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    // Stop gif animation when go to background
    protected void onStop() {
        super.onStop();
        // Stopping here means the GIF does not animate while the activity is in the background.
        gifImageView.stopAnimation();
    }

    // Dialog Close
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses, the same as the
        // close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
     * banner found in onCreate.
     */
    private void setUpBottomBanner() {
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomAdRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner. The null checks guard against
        // the layout not providing the view.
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
        // Cancelling here keeps timer callbacks from running on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Dialog to close the routine
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog. Its buttons write isCanceled on the
         * enclosing activity.
         */
        private DialogCerrarRutina(Context Base) {
            final Dialog dialog = new Dialog(Base);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, like the close icon, and none of these
            // resume the countdown.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button gotoSalir = dialog.findViewById(R.id.buttonSalir);
            Button gotoContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            gotoSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel flag keeps the paused countdown from ever opening MainActivity15
                    // once the user has chosen to leave.
                    isCanceled = true; // set the canceled flag to true
                    dialog.dismiss();
                    finish();
                    // Returns to the routine screen Clase6Nivel1Entreno10. Only this activity is
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));
                }
            });

            gotoContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses without clearing isPaused, so the countdown stays stopped until
                    // the screen's Continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
