/*
 * Runs one timed exercise screen of a workout: it shows the exercise name and an animated GIF from
 * the app's assets, then counts down 40 seconds on a text label and a progress bar. Pause, info,
 * share, close and back all set isPaused, and the next timer tick then cancels the timer while
 * timeRemaining keeps the last value. The continue button builds a fresh timer from that value.
 * Finishing the countdown, or tapping the right arrow, opens Pause_3, the left arrow opens
 * Pause_2, and each can first announce a cue by text-to-speech when the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.DialogInfoClasesM2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, also reused as the divisor scale when converting
     * remaining milliseconds to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Both flags are checked on every tick and in onFinish, so setting either one stops the
     * countdown at its next tick and keeps a late finish from moving to the next screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, which is the starting length of the
     * timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    String ejercicioName ;
    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioDesc ;
    String ejercicioNext ;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The current exercise and the name of the next one are fixed here, and the next name is
        // only used in spoken cues.
        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";
        ejercicioNext = getResources().getString(R.string.z56);

        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_01);
        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try
        {
            // Reads the whole asset into memory for the GIF view, and if the asset cannot be read
            // the exception is caught and the screen runs without an animation.
            byte[] b = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(b);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {
        }

        // Final local copies of the exercise fields, captured by the info click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView im2 = (ImageView) findViewById(R.id.ejer2);
        im2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the details screen pauses the countdown, and it stays paused after
                // returning until the continue button is tapped.
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesM2NoEquip dialogInfoClases = new DialogInfoClasesM2NoEquip(MainActivity2.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before building the new timer, otherwise its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create the countdown timer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Update the TextView with the remaining seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the ProgressBar with the remaining seconds
                            int seconds = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(seconds);
                            //save the time
                            timeRemaining = millisUntilFinished;
                        }else{
                            // A tick that arrives while paused or cancelled calls cancel() on this
                            // timer and leaves timeRemaining untouched for the next resume.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Guards against finishing after a pause, which would otherwise advance to
                        // the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //start the voice
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag is set here, and the running timer cancels itself on its next
                // tick, within about 100 ms.
                isPaused=true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops this screen's timer before leaving, so it cannot fire
                // onCountdownFinish and open a second screen.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String sn_go_to = ejercicioName;
                    //start the voice
                    ttsManager.initQueue(sn_pause + sn_go_to);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen appear
                // without a transition.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.pausa);
                    String sn_go_to = ejercicioNext;
                    //start the voice
                    ttsManager.initQueue(sn_pause + sn_go_to);
                }
                // Goes to the same Pause_3 screen that onCountdownFinish opens, so skipping ahead
                // and finishing normally lead to the same place.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown, which stays paused if the
                // dialog is dismissed.
                DialogCerrarRutina dialogCerrarMenu = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before onCreate returns, so it exists before any click listener above can use
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40000 ms for the first run.
        long milliseconds = duration*1000;
        // Create the countdown timer
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Update the TextView with the remaining seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the ProgressBar with the remaining seconds
                    int seconds = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(seconds);
                    //save the time
                    timeRemaining = millisUntilFinished;
                }else{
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the GIF animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the GIF animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly but opens the exit confirmation and pauses, and
        // only the dialog's exit button finishes the activity.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Runs only from an onFinish that was not paused or cancelled: it zeroes the bar, plays the
     * optional whistle and voice cue, then replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The "pito" preference also defaults to true, and the whistle uses the application
        // context.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String sn_pause = getResources().getString(R.string.pausa);
            String sn_go_to = ejercicioNext;
            //start the voice
            ttsManager.initQueue(sn_pause + sn_go_to);
        }
        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Marks the given device as a test device for the ad request, and the banner load is
        // asynchronous.
        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdRequest);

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
    public void onResume(){
        super.onResume();
        // Keeps the banner's lifecycle in step with the activity by resuming it here and pausing
        // it in onPause.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops any pending ticks from touching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers create it
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before going to Clase1ActivityMusculo1 and
                    // finishing, so no late finish opens Pause_3.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            // Closing the dialog with either the close icon or this button does not resume the
            // timer, and the user must tap the continue image for that.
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
