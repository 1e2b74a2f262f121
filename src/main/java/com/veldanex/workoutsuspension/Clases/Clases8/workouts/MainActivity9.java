/*
 * Runs one timed exercise of a workout class. It shows the exercise title, plays its GIF from the
 * app assets, and counts down 40 seconds with a progress bar and a seconds label, then moves on to
 * a pause screen. Two boolean flags, isPaused and isCanceled, are shared by every control and by
 * the timer callbacks. The running timer cancels itself on its next tick once either flag is set,
 * and the continue button builds a new timer from the saved remaining time. Spoken cues depend on
 * the "voz" preference, and a bottom banner ad follows the activity's resume, pause and destroy.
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
import com.veldanex.workoutsuspension.Clases.Clases8.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Clases8.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;


public class MainActivity9 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as the test device id.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. While it is true the running timer
     * cancels itself on its next tick, and only the continue button clears it.
     */
    private boolean isPaused=false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (the arrows or the exit dialog), so that no pending tick
     * or finish callback acts. The continue button resets it.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last tick. Each timer's onTick writes it and the continue button
     * reads it. It stays 0 until the first tick of the first timer.
     */
    private long timeRemaining=0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Exercise data set in onCreate. ejercicioNext is the name spoken when moving forward to
     * Pause_15.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo ="sFNgGBd9M7w" ;
        ejercicioNext = getResources().getString(R.string.z99);
        // Hides the ejer11 to ejer15 images of the layout on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_08);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Final copies so that the anonymous info listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array and handed to the view. If the asset can't
            // be opened, the IOException is caught and the countdown still starts, without an
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ejer8 = findViewById(R.id.ejer9);
        ejer8.setImageResource(R.drawable.ic_tool_8);
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF name and video id. Setting isPaused
        // makes the running timer cancel itself, so the count resumes only through the continue
        // button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
          });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. The timer runs for duration * 1000 ms, and the progress
        // formula divides by duration * 10.
        duration = Integer.parseInt("40");
        //Informacion dejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog is built and shown by its constructor. isPaused stops the timer
                // meanwhile.
                new DialogInfoClases8NoEquip(MainActivity9.this);
            }
        });




            //ADS BANNER
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // Must follow the assignment of mBottomBanner, because setUpBottomBanner loads the ad
            // into it.
            setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only from a paused state, so a second timer is never started while one is
                // still counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // A local copy taken at click time. The new timer's ticks then overwrite the
                // field.
                long timeRemaining = MainActivity9.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer starts from the saved timeRemaining rather than the full duration, so
                // the count resumes where the paused timer stopped. The old timer is cancelled
                // first, so only one runs at a time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 this is millis / 400: 100 at 40000 ms, 50 at 20000
                            // ms, 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity9.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer stopped by pause or exit skips the transition to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Spoken after the new timer has started, only when "voz" is on (default true).
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only sets the flag. The timer notices it on its next tick, within 100 ms, and
                // cancels itself, so timeRemaining keeps the last tick's value for resuming.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused=true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the old timer cannot fire
                // onCountdownFinish. This arrow opens Pause_9 and speaks the pause text followed
                // by the current exercise name.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(pausa+text);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leads to the same screen as the countdown's end, Pause_15, and announces the
                // next exercise name.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(pausa+text);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. Dismissing the dialog without leaving keeps
                // the timer stopped until continue is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens a chooser to send the store link as plain text. isPaused stops the
                // countdown while the user shares.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Contador
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the bar is drawn from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created during onCreate, before any click can reach a listener, because every spoken cue
        // goes through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 s gives 40000 ms. This local shadows the field, which only ticks update.
        long timeRemaining = duration * 1000;

        // Started last in onCreate, after progressBar and textView are assigned, because its ticks
        // write to them. It ticks every 100 ms and follows the same pause and cancel rules as the
        // resume timer.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity9.this.timeRemaining = millisUntilFinished;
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
        // The animation follows visibility, started here and stopped in onStop, whatever the value
        // of isPaused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    //DIALOG para cerrar la rutina//
    private class DialogCerrarRutina {
        /**
         * Builds and shows a cancelable dialog with no title and a transparent window background.
         * The close icon and the continue button only dismiss it and leave isPaused true, while
         * Salir ends the exercise.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish so that no pending timer callback runs the
                    // transition. Clase8Activity is opened afterwards.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8Activity.class));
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

    /**
     * This runs when the countdown reaches zero. It plays the whistle if the "pito" setting is on
     * (default on) and announces the next exercise if "voz" is on (default on), then moves to
     * Pause_15 without a transition.
     */
    private void onCountdownFinish() {
        // Zeroed explicitly, since the last tick can leave the bar slightly above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(pausa+ejer);
        }
        startActivity(new Intent(MainActivity9.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID and then loaded into the banner. The listener's
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity. The null checks guard the lifecycle
        // calls against a banner that was never found.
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
        // Cancelling stops any further tick or finish callback from touching views or opening
        // Pause_15 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
