/*
 * Shows one timed exercise of class 8. The screen has the exercise title, a looping GIF read from
 * assets, and a 40-second countdown drawn as whole seconds and as a flipped progress bar. Every
 * handler and both kinds of timer share isPaused and isCanceled: a tick that sees either flag
 * cancels its timer and onFinish does nothing, so pausing freezes timeRemaining and the continue
 * button starts a new timer from it. An undisturbed finish, or the right arrow, opens Pause_8 and
 * speaks the next exercise's name; the left arrow opens Pause_7; back or the close button opens an
 * exit dialog that can return to Clase8Activity. The whistle and speech depend on the "pito" and
 * "voz" preferences, both treated as true when unset.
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Clases.Clases8.DialogInfoClases8NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases8.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases8.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Built near the end of onCreate; the handlers that use it run only on clicks, after onCreate
     * has finished.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set by info, the tool dialog, pause, share, close and back; only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * The one live countdown; the continue button cancels and replaces it, and onDestroy cancels
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so neither a tick nor onFinish can act; the continue
     * button resets it.
     */
    private boolean isCanceled = false;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Last millisecond value seen by a tick that ran unpaused; it is where the continue button
     * resumes from, and it is 0 before any tick.
     */
    private long timeRemaining = 0;
    /**
     * Length in seconds; it also gives the divisor for the progress value, duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken on the right arrow and on a normal finish; ejercicioName is spoken when going back.
     */
    String ejercicioNext;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * The publisher's bottom banner ad.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only, so a rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        // Passed only as the "video" extra to the detail screen.
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z74);

        // Five of the equipment icon slots are hidden for this exercise.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Class image
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_08);

        //Exercise title
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF view takes the whole file as bytes, so the asset is read fully before the
        // animation starts.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the GIF stays empty if the asset can't be read
        }

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // The slot with id ejer7 gets the ic_tool_8 icon, through a local named ejer6.
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer7);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing here makes the running timer cancel itself on its next tick; after
                // returning, continue must be pressed to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so duration is always 40 seconds.
        duration = Integer.parseInt("40");

        ImageView buttonDialogTool = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonDialogTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The handler only pauses and stops the GIF; the dialog is built by
                // DialogInfoClases8NoEquip.
                new DialogInfoClases8NoEquip(MainActivity7.this);

            }
        });

        //--- ADMOB Inicio
        // Find the bottom_banner ad view and load an ad request.
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //--- ADMOB Fin

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so no second timer and no repeated cue can start
                // while one runs.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled before the field is overwritten, so only one
                // countdown updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time: paused at 15250 ms, the screen showed 15 and the
                // new timer starts at 15250.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Milliseconds per percent is duration * 10 = 400, so 40000 ms maps to
                            // 100, 10000 to 25 and anything under 400 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends after a pause or exit must not navigate; only an
                        // uninterrupted run reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true) == true) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is set; the running timer notices it on its next tick, cancels
                // itself and keeps timeRemaining at the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first, so the running timer stops and its onFinish cannot
                // also open Pause_8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name_next = ejercicioName;
                    // Going back speaks the pausa string followed by this exercise's own name.
                    ttsManager.initQueue(pausa + name_next);
                }

                // Going back leads to the pause screen before this exercise. Going forward, and
                // finishing normally, both lead to Pause_8.
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                // 0, 0 removes the transition animation; finish() drops this screen from the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the left arrow; the spoken name here is the next exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name_next = ejercicioNext;
                    ttsManager.initQueue(pausa + name_next);
                }

                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses while the dialog is up; the dialog's close and continue buttons only
                // dismiss it, so the screen stays paused.
                new DialogCerrarRutina(MainActivity7.this);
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
                // Sends a plain-text message through the system chooser, leaving the screen
                // paused.
                String messageToSend = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(
                        android.content.Intent.EXTRA_TEXT,messageToSend);
                startActivity(Intent.createChooser(share,"Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn flipped, so the falling values shrink it from the other end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //iniciar temporizador

        final long millisecondsRemaining = duration * 1000;

        // Starts the full countdown of 40 * 1000 = 40000 ms; after a pause, the continue button
        // replaces it with a timer that has the same tick and finish logic.
        countDownTimer = new CountDownTimer(millisecondsRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, e.g. 39950 ms shows 39.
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
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible; the countdown is not touched.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation and pauses; super.onBackPressed is not called, so back
        // alone never leaves.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, and callers do not keep the
     * object. Only buttonSalir leaves the screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing just dismisses the dialog; the screen stays paused until the
            // continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The flag is set before leaving so the timer cannot fire onFinish and open
                    // Pause_8 after the class screen has opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8Activity.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Reached only from an onFinish whose timer ran with no pause or exit. It clears the bar,
     * plays the whistle and speaks the next name if enabled, then replaces this screen with
     * Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String pausa = getResources().getString(R.string.pausa);
            String name_next = ejercicioNext;
            ttsManager.initQueue(pausa + name_next);
        }
        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request registers DEVICE_ID as a test device; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * Called when leaving the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so it cannot run onCountdownFinish and open Pause_8 after this
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
