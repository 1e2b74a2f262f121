/*
 * Drives one timed exercise of a workout sequence: the exercise title, an animated GIF from the
 * assets, a 40-second countdown shown as whole seconds and a mirrored progress bar, plus a bottom
 * banner ad. Click handlers never stop the timer directly. They set isPaused or isCanceled, which
 * the running CountDownTimer checks on each tick before cancelling itself, while timeRemaining
 * keeps the last value so continue can build a replacement timer. Reaching zero unpaused, or the
 * right arrow, leads to Pause_6; the left arrow leads to Pause_5, and each path finishes this
 * activity. Speech and the whistle depend on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Clases7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Clases.Clases7.DialogInfoClases7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases7.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases7.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Created near the end of onCreate. The click handlers and onCountdownFinish use it, and none
     * of them can run before it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * True from pause, info, share, close or back until continue. While it is true, each tick
     * cancels its timer and onFinish returns without advancing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a timer still pending stays inert. Only continue
     * resets it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Fixed to 40 seconds below. It doubles as the progress scale: dividing millis by duration *
     * 10 maps 40,000 ms to 100 and 0 ms to 0.
     */
    private int duration;
    /**
     * Updated on every running tick and read by continue. Before the first tick it is 0, and that
     * is the length a replacement timer would then get.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Layout slots; ejer11 to ejer15 are hidden in onCreate.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * Filled in onCreate; ejercicioNext is the name spoken before moving forward.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.z21);
        ejercicioDesc = getResources().getString(R.string.Desc_z21);
        // The name must match a file in the assets, or the load below lands in the empty catch and
        // the view gets no bytes.
        ejercicioGif = "z21.gif";
        ejercicioVideo = "MXCiTkb6AOU";
        ejercicioNext = getResources().getString(R.string.z23);

        // These five slots are hidden for this exercise; ejer5 gets its icon further down.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView imgview = findViewById(R.id.image);
        imgview.setImageResource(R.drawable.clases_07);

        TextView textview = findViewById(R.id.titulo);
        textview.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // IOUtils reads the entire asset stream into a byte array, which setBytes takes before
            // the animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final locals let the anonymous listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer6 = (ImageView) findViewById(R.id.ejer5);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout imageView5 = findViewById(R.id.info);
        // Stops the animation and pauses the countdown, then opens the detail screen with title,
        // description, GIF name and video ID as extras. On return the countdown waits for
        // continue.
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String selectedDuration = "40";
        // Parsing the fixed string gives 40; the sharedPref loaded just above is not consulted for
        // it.
        duration = Integer.parseInt(selectedDuration);


        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor runs, with this activity as context. Pausing first keeps
                // the countdown from running behind it.
                new DialogInfoClases7NoEquip(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar6 = findViewById(R.id.continuar);
        buttonContinuar6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused with 12,300 ms left, the replacement timer counts 12,300 ms,
                // shows 12 and sets the bar to 30 (12,300 / 400).
                long remainingDuration = timeRemaining;
                // Needed because both flags were just cleared: an old timer that has not ticked
                // since the pause would otherwise keep going next to the new one and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Whole seconds are truncated, so 39,999 ms shows 39. The bar value is
                        // millis / 400 for a 40 s duration.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // A pause that lands after the final tick still blocks moving on here. The
                        // exercise then waits for continue with the last stored time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when "voz" is true, which is its default when unset.
                if(sharedPref.getBoolean("voz",true)){
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue( ejercicio);}

            }
        });

        ImageView buttonPausar6 = findViewById(R.id.pausa);
        buttonPausar6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set after the spoken cue. The timer stops at its next tick, and the
                // shown seconds and bar freeze at their last values.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)){
                    String ejercicio = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue( ejercicio);
                }
                isPaused = true;

            }
        });


        ImageView buttonLeft6 = (ImageView) findViewById(R.id.left);
        buttonLeft6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself and never
                // fires onCountdownFinish, which would open Pause_6 a second time.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    // The spoken text is the pausa string followed directly by the current
                    // exercise name.
                    String ejercicio = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue( ejercicio);}
                // The left arrow goes back to Pause_5. overridePendingTransition(0,0) removes the
                // switch animation, and finish drops this screen from the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight6 = (ImageView) findViewById(R.id.right);
        buttonRight6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the left button, cancelling first keeps the pending countdown from also
                // starting Pause_6 after this activity finishes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String ejercicio = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue( ejercicio);}
                // Same destination as onCountdownFinish, but no whistle plays and the bar is not
                // zeroed.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses. Dismissing it with Cerrar or Continuar does
                // not resume, so the countdown waits for the on-screen continue.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link through the system chooser titled "Share with"; the
                // countdown stays paused after returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            };
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it drains from the other side as progress
        // goes from 100 to 0.
        progressBar.setRotation(180);


        textView = findViewById(R.id.timer);

        // The speech helper is created before the first timer starts; the timer's callbacks and
        // all click handlers rely on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40,000 ms, with a 100 ms tick interval below.
        long durationInMillis = duration * 1000;


        // First countdown of the screen. Continue replaces it with a timer built the same way from
        // timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; isPaused is untouched. After returning from the detail or share
        // screens, the animation runs while the count stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while hidden; the countdown keeps whatever state its flags give it.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, back never closes the screen directly. It shows the close
        // dialog and pauses, as the close button does.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero without being cancelled. It plays the whistle only if
     * "pito" is on (default on), announces the next exercise, then moves to Pause_6 and closes
     * this screen.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 before leaving, since onFinish itself sets no progress.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)){
            String ejercicio = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue( ejercicio);}

        // Pause_6 is started with this activity as context; the finish that follows removes this
        // screen from the back stack.
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Sets up Banner Ad
     */
    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // loadAd is called before the listener is attached, and both listener callbacks are empty.
        mBottomBanner.loadAd(adRequest);



        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }

        });

    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Banner pause and resume follow the activity's own onPause and onResume.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a pending timer here keeps onCountdownFinish from starting Pause_6 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Confirmation dialog shown from its constructor. As an inner class it sets the activity's
     * isCanceled and calls its finish. Only Salir leaves; the other two buttons just dismiss.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes the running timer stop at its next tick, so it
                    // cannot move on to Pause_6 after the user has chosen to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7Activity.class));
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
}
