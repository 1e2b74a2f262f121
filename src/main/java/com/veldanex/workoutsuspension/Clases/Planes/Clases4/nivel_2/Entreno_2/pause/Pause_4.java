/*
 * Runs a 50-second countdown screen before the exercise that MainActivity4 shows, displaying that
 * exercise's name and GIF. When the countdown ends, it whistles and speaks the exercise name if
 * those preferences allow, then opens MainActivity4 and closes the task beneath it. The buttons
 * and the timer callbacks communicate only through the fields isPaused, isCanceled, timeRemaining
 * and countDownTimer. Most buttons only set isPaused, and the running timer reacts on its next
 * tick. The Continue button is the only path that clears the flags, and it replaces the timer with
 * a new one started from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.Clase4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.DialogInfoClases4Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//------------------------------------------------------------------------------------------------
public class Pause_4 extends AppCompatActivity {

    /**
     * The banner is loaded once in setUpBottomBanner, then resumed, paused and destroyed along
     * with the activity lifecycle.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice each time the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Spoken when the left button leaves for MainActivity3.
     */
    String ejercicio0Name;

    /**
     * This one name is shown as the title, passed to the detail screen, and spoken whenever the
     * screen moves on to MainActivity4.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Pause length in seconds. It sets the first timer's length and is also the divisor base for
     * the progress value in every tick.
     */
    private int duration;
    /**
     * Set by the info, detail, close, share, pause and back actions, and cleared only by Continue.
     * While it is true, a timer stops on its next tick and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or the dialog's exit), so that no timer can
     * still navigate to MainActivity4 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last recorded tick, which Continue uses as the new timer's length.
     * It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is fixed so that a rotation does not recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses the countdown before building the plan's info dialog.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno2(Pause_4.this);
            }
        });

        // The z78 string is used only for the left button's announcement.
        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, read in full into a byte array just below.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened or read, the IOException is ignored: the view gets no
            // image, and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The ejer4 marker gets the exercises icon, tinted colorRojo. SRC_IN keeps the icon's
        // shape and replaces its colour.
        ImageView ejer0 = findViewById(R.id.ejer4);
        ejer0.setImageResource(R.drawable.ic_ejercicios);
        ejer0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Local copies are captured by the detail listener below.
        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already true at this point, so the countdown is stopped and stays
                // stopped when the user returns from the detail screen, until Continue is pressed.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        ImageView ejer1 = findViewById(R.id.ejer11);
        ImageView ejer2 = findViewById(R.id.ejer12);
        ImageView ejer3 = findViewById(R.id.ejer13);
        ImageView ejer4 = findViewById(R.id.ejer14);
        ImageView ejer5 = findViewById(R.id.ejer15);

        // All five ejer11 to ejer15 markers are hidden on this screen.
        ejer1.setVisibility(View.GONE);
        ejer2.setVisibility(View.GONE);
        ejer3.setVisibility(View.GONE);
        ejer4.setVisibility(View.GONE);
        ejer5.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);
        // Parsed into 50, which gives a 50-second countdown.
        String time = "50";
        duration = Integer.parseInt(time);


        // Init the progressbar
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it fills and drains from the opposite end to its
        // default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts, because its callbacks and the buttons queue speech
        // through ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // 50 * 1000 = 50,000 ms. The multiplication is done in int and then widened to long.
        long milliseconds = duration * 1000;

        // start the countdown
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            // The timer is set up with the total milliseconds and 100. Each tick shows whole
            // seconds left by integer division, so 49,950 ms displays "49".
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing only sets a flag, and the timer cancels itself on its next tick, up to
                // 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // update the countdown...
                    textView.setText("" + millisUntilFinished / 1000);
                    // set progressbar status
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is ms / (duration * 10). With duration 50 the divisor is 500, so
                    // 50,000 ms gives 100, 25,000 gives 50, and anything under 500 gives 0.
                    progressBar.setProgress(progress);
                    // Remember the remaining time for resuming
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause, skip or exit must not navigate.
                if (isPaused || isCanceled) return;

                //Sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // The "voz" preference, which also defaults to true, controls every spoken
                // announcement on this screen.
                if (sharedPref.getBoolean("voz", true)) {

                    String audio = ejercicioName;
                    // Speech text
                    ttsManager.initQueue(audio);

                }
                progressBar.setProgress(0); // When countdown is completed, set the progressbar to 0
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the task.
                // Only MainActivity4 remains, so Back from there does not return to this pause
                // screen.
                finishAffinity();

            }
        }.start();

        // The close icon opens the exit confirmation and pauses the countdown.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is built and shown inside the constructor. No reference to it is
                // kept.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then offers the app's store address as plain text through the system chooser.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing Continue while the timer is running does nothing. This prevents a
                // second timer from running alongside the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String audio = getResources().getString(R.string.sn_weiter);
                    // Speech text
                    ttsManager.initQueue(audio);
                }

                // Start gif animation
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, because its first tick
                // checks them.
                isPaused = false;
                isCanceled = false;

                // For example, a pause after a tick recorded 23,400 ms starts a 23,400 ms timer.
                // It shows 23 and progress 46, because the divisor is still 500, so the bar
                // carries on from where it stopped.
                long time = timeRemaining;
                // The old timer is cancelled explicitly, in case it has not yet reached the tick
                // that would stop it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // start the countdown
                countDownTimer = new CountDownTimer(time, 100) {
                    // Same tick logic as the first timer, which keeps timeRemaining current for
                    // any later pause.
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // update the countdown...
                            textView.setText("" + millisUntilFinished / 1000);
                            // set progressbar status
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Remember the remaining time for resuming
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same guard and the same end sequence as the first timer's onFinish.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String audio = ejercicioName;
                            ttsManager.initQueue(audio);
                        }
                        progressBar.setProgress(0); // When countdown is completed, set the progressbar to 0
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // The tasks below are cleared here as well, exactly as in the first timer.
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pause method
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pausing keeps timeRemaining and the timer object. Only Continue brings the countdown
        // back.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String audio = getResources().getString(R.string.sn_pause);
                    // Speech text
                    ttsManager.initQueue(audio);
                }

            }
        });

        // Setting both flags keeps the timer from also opening MainActivity4. finish() closes only
        // this activity, unlike the finishAffinity used at the end of the countdown.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String audio = ejercicio0Name;
                    // Speech text
                    ttsManager.initQueue(audio);

                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips the rest of the countdown and opens MainActivity4 at once, announcing the same
        // name as the normal finish.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String audio = ejercicioName;
                    // Speech text
                    ttsManager.initQueue(audio);

                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    } // End Of onCreate

    //------------------------------------------------
    protected void onStart() {
        // The GIF restarts whenever the screen becomes visible again, but the countdown does not.
        // After returning from the detail screen or the share chooser, the GIF animates while the
        // timer stays stopped until Continue.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF is stopped here. The countdown keeps running unless a flag has been set.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of closing the screen, and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //------------------------------------------------
    // Set up bottom ad banner
    private void setUpBottomBanner() {

        // Build the ad request with the test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the banner view.
        mBottomBanner.setAdListener(new AdListener() {

            // Both listener callbacks are empty, so loading and closing the ad change nothing on
            // this screen.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    //------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner in each lifecycle callback.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer, which may be the replacement Continue created, when the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------
// Close rutine dialog
    private class DialogCerrarRutina {

        /**
         * None of the dialog's dismiss paths clear isPaused. After Cerrar, Continuar or Back, the
         * countdown stays stopped until the screen's own Continue button is pressed.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses the dialog with the same effect as Cerrar.
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own drawn content is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // The three controls come from cuadro_dialogo_cerrar_rutina. The dialog content must
            // be set before these lookups.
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

                    // Setting isCanceled first means that if the timer is still running, its next
                    // tick cancels it rather than letting it reach onFinish and open
                    // MainActivity4.
                    isCanceled = true;

                    dialog.dismiss();
                    // finish() removes only this activity before Clase4Nivel2Entreno2 opens, so
                    // any activities below it stay in the task.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno2.class));

                }
            });

            // Continuar only closes the dialog. The countdown is still paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            // The dialog is shown as the last step of construction.
            dialog.show();
        }
    }


}
