/*
 * Runs one timed exercise step. It loads the exercise's title and animated GIF, starts a 35-second
 * countdown that drives a seconds label and a reversed progress bar, and moves to a rest screen
 * when time runs out or the user skips. Every control shares the isPaused and isCanceled flags and
 * the timeRemaining field. An interrupting button sets a flag, the running timer cancels itself on
 * its next tick, and the continue button builds a fresh timer from the last recorded
 * timeRemaining. Spoken cues and the whistle follow the "voz" and "pito" preferences, and both
 * default to on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen. A countdown runs for the exercise, and when it ends the app moves on
 * to Pause_4. Pausing is flag-driven: the timer stops itself on its next tick once isPaused or
 * isCanceled is set.
 */
public class MainActivity3 extends AppCompatActivity {
    /**
     * Registered as a test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Shared by every click handler and both timer bodies. isPaused halts the countdown while
     * staying on screen, and isCanceled also marks that the screen is being left. Either flag
     * makes onTick cancel and onFinish return without navigating.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds the current timer, first the one started in onCreate and later each replacement from
     * the continue button, so it can be cancelled before replacement and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. The continue button uses it
     * as the length of the resumed timer.
     */
    private long timeRemaining = 0L;
    /**
     * Exercise length in seconds. It sets the initial timer length and is also the base of the
     * progress divisor, so changing it rescales both.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Per-exercise content filled in onCreate. ejercicioNext is what the voice announces when
     * moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Wires every control first and starts the countdown last, once progressBar, textView and
     * ttsManager are assigned, so any tick or click finds them set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView iv3= findViewById(R.id.buttonInfoClases);
        iv3.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opening the info dialog only pauses. Nothing here resumes, so the user must
                // press continue afterwards.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases5Nivel2Entreno15 alert=new DialogInfoClases5Nivel2Entreno15(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc= getResources().getString(R.string.Desc_z38);
        ejercicioGif="z38.gif";
        ejercicioVideo="8XToAM3I8YE";
        ejercicioNext=getResources().getString(R.string.z39);

        ImageView image = findViewById(R.id.image);
        image .setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, which leaves the GIF view empty while the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //handing of the info.
        String titu=ejercicioName;
        // Local copies that the anonymous listener below can capture as effectively final values.
        String des=ejercicioDesc;
        String g=ejercicioGif;
        String v=ejercicioVideo;


        ImageView ejer3=findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout i=findViewById(R.id.info);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The detail screen is opened with isPaused still set. On return, onStart restarts
                // only the GIF, not the timer.
                Intent j=new Intent(MainActivity3.this, DetailActivityClases.class);
                j.putExtra("titulo", titu);
                j.putExtra("desc",des);
                j.putExtra("gif",g);
                j.putExtra("video",v);
                startActivity(j);
            }
        });

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, so the exercise is always 35 seconds here.
        duration=Integer.parseInt("35");

        mBottomBanner=findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView botoncontinuar=findViewById(R.id.continuar);
        botoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presses while the timer is running are ignored, so continue cannot start a
                // second timer alongside a running one.
                if (!isPaused) return;
                // Resumes from timeRemaining with a new timer. Any earlier timer is cancelled
                // before the new one starts.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The bar counts down from 100 to 0. With duration 35, 35000 ms gives
                            // 35000 / 350 = 100 and 17500 ms gives 50, while the label shows 17500
                            // / 1000 = 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A flag set between the last tick and this call still blocks navigation.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });

        ImageView botonpausa=findViewById(R.id.pausa);
        botonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The running timer sees it on its next 100 ms tick and
                // cancels, and timeRemaining keeps the last unpaused value for resuming.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused=true;
            }

        });


        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the live timer cancels on its next tick
                // and its onFinish cannot open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt1 = getResources().getString(R.string.pausa);
                    String txt2 = ejercicioName;
                    ttsManager.initQueue(txt1 + txt2);
                }
                // Left goes to Pause_3. Right and a finished countdown go to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Removes this exercise screen after the zero-duration transition to the pause
                // screen.
                finish();
            }
        });
        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt1 = getResources().getString(R.string.pausa);
                    // Announces the next exercise, as onCountdownFinish does, because this button
                    // also moves forward.
                    String txt2 = ejercicioNext;
                    ttsManager.initQueue(txt1 + txt2);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView iv= findViewById(R.id.buttonClose);
        iv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. Closing the dialog without exiting
                // leaves the countdown stopped.
                DialogCerrarRutina alert=new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        //SHARE BUTTON
        ImageView BS= findViewById(R.id.buttonShare);
        BS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar's fill is drawn from the opposite end as the value
        // drops.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Created after all listeners are attached. The handlers use ttsManager only when clicked,
        // which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with a tick every 100 ms.
        int millisInFuture = duration * 1000;
        CountDownTimer timer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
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
        };
        timer.start();
        // Kept so the continue button can cancel it before replacing it, and so onDestroy can
        // cancel it.
        countDownTimer = timer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation. The countdown flags are untouched, so an exercise paused
        // before leaving stays paused with the GIF moving.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses the countdown.
        DialogCerrarRutina alert=new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an onFinish that found neither flag set. It empties the bar, plays the
     * whistle and voice cue per preferences, then opens Pause_4 without a transition animation and
     * finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String txt1 = getResources().getString(R.string.pausa);
            String txt2 = ejercicioNext;
            ttsManager.initQueue(txt1 + txt2);
        }
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, and the instance itself is
     * never kept. The close and continue buttons only dismiss, so isPaused stays set until the
     * on-screen continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botoncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button botonsalir = dialog.findViewById(R.id.buttonSalir);
            Button botoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            botoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so the stopped timer's onFinish cannot
                    // navigate after the exit.
                    isCanceled=true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity before the plan screen is started again.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase5Nivel2Entreno15.class);
                    startActivity(i);
                }
            });

            botoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device. The listener callbacks are empty,
        // so loading or closing the banner changes nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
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
        // Cancels whichever timer is current so no tick or finish runs against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
