/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, a GIF read
 * from assets, and a 50-second countdown drawn as whole seconds and a percent progress bar.
 * Pausing works through flags rather than stopping the timer: every tick reads isPaused and
 * isCanceled and cancels its own timer when either is set, while timeRemaining keeps the last
 * ticked value so the continue control can start a new timer from there. A run that finishes
 * unpaused goes through onCountdownFinish, which may whistle and speak, then replaces this screen
 * with Pause_7. The left and right controls jump early to Pause_6 or Pause_7. Voice and whistle
 * follow the "voz" and "pito" preferences, both on when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6  extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Set by every control that leaves or covers the exercise (info, close, back, share, pause,
     * both skips); only the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when the screen is being left, so a late tick or onFinish cannot navigate a
     * second time; continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue control starts its new timer
     * from this value. It stays 0 until a tick has stored something.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it also forms the divisor of the percent formula used by both
     * timers.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises isPaused before the info dialog opens, so the running
                // timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno2 dialog = new DialogInfoClases4Nivel3Entreno2(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        // Name of the following exercise; it is spoken when this one ends or is skipped forward.
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Aquí abrimos el archivo desde la carpeta "assets"
        InputStream inputStream = null;

        // If the asset cannot be opened or read, the exception is swallowed, the view gets no
        // bytes and setup continues without animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            // Convertimos el objeto "inputStream" a un array de bytes usando "commons-io"
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // Y se asignan al "gifImageView["setBytes"]" para que el mismo lo interprete
            gifImageView.setBytes(bytes);
            // Y aquí iniciamos -startAnimation())- la reproducción del gif
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Values handed to the detail screen as the titulo, desc, gif and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imagen11 = (ImageView)findViewById(R.id.ejer6);
        imagen11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        ImageView imagen111 = (ImageView)findViewById(R.id.ejer11);
        imagen111.setVisibility(View.GONE);

        ImageView imagen112 = (ImageView)findViewById(R.id.ejer12);
        imagen112.setVisibility(View.GONE);

        ImageView imagen113 = (ImageView)findViewById(R.id.ejer13);
        imagen113.setVisibility(View.GONE);

        ImageView imagen114 = (ImageView)findViewById(R.id.ejer14);
        imagen114.setVisibility(View.GONE);

        ImageView imagen115 = (ImageView)findViewById(R.id.ejer15);
        imagen115.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 50 seconds: the first timer runs 50000 ms, and the progress divisor is 50 * 10
        // = 500, so 50000 ms maps to 100 and 25000 ms to 50.
        duration = Integer.parseInt( ("50") );

        // The banner is loaded here; its pause, resume and destroy calls happen in the lifecycle
        // methods further down.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView button4 = findViewById(R.id.continuar);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while the countdown runs cannot start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only what was left. For example, paused at 32400 ms, it
                // runs 32.4 s, first showing 32 and progress 32400 / 500 = 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly; the next tick sees the flag and
                        // cancels. Resume cancels any old timer first, so one timer at most keeps
                        // running after each resume.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The field is still in seconds here, because the millisecond local
                            // that hides it is declared only further down in onCreate.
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

                // The resume announcement comes after the timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsSpeak);
                }

            }
        });

        ImageView button3 = findViewById(R.id.pausa);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation and the flag change here; the timer's next tick cancels it,
                // so timeRemaining holds the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsSpeak);
                }
                isPaused = true;

            }
        });

        ImageView button2 = findViewById(R.id.left);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags go up before leaving, so neither the live timer's tick nor its
                // onFinish can reach onCountdownFinish and open Pause_7 after this screen has
                // moved to Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pausa text followed by this exercise's own name, whereas the
                    // forward skip names the next exercise.
                    String ttsSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(ttsSpeak);
                }
                Intent i = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(i);
                // Zero animations make the switch instant; finish() removes this screen so back
                // does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView button5 = findViewById(R.id.right);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the same route as a natural finish, but without the whistle or the
                // progress reset: announce the next exercise and replace this screen with Pause_7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(ttsSpeak);
                }
                Intent i = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stays paused after the chooser returns, until the continue control is pressed.
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The value falls from 100 toward 0, so the 180-degree rotation makes the bar drain from
        // the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTS is set up after the listeners are registered; this works because no click is
        // delivered before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local holds milliseconds and hides the field of the same name, which stays in
        // seconds. The tick below therefore reads the field through MainActivity6.this to get the
        // seconds value the percentage formula expects.
        int duration = this.duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 100 ms ticks refresh progress ten times a second, while the seconds text changes once
        // per second through integer division.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (MainActivity6.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Finishing while paused or canceled does nothing, so only an uninterrupted run
                // reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Without a super call, back never closes the screen directly; it opens the exit dialog
        // and pauses, as the close control does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wraps a custom Dialog that appears as soon as it is constructed. Dismissing it through the
     * close icon or Continuar leaves isPaused set, so the countdown resumes only through the
     * activity's continue control.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending tick or finish from acting. finishAffinity then
                    // finishes the activities below this one that share its affinity, and the plan
                    // screen Clase4Nivel3Entreno2 is started from the application context.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(
                            new Intent(getApplicationContext(),
                                    Clase4Nivel3Entreno2.class));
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

    /**
     * Shared end of an uninterrupted run: clears the bar, whistles if pito is on, announces the
     * next exercise if voz is on, then swaps to Pause_7 with no transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ttsSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(ttsSpeak);
        }
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();
    }

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device on the request before loading; the listener callbacks
        // below do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    // These 3 methods enable doing any extra work that's needed to
    // properly resume, pause, or clean up ads when your app moves
    // to and from the background.
    @Override
    public void onResume() {
        super.onResume();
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
        // Only the latest timer needs cancelling here, because continue cancels the previous one
        // before replacing it; this stops callbacks into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
