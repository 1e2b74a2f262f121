/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's looping GIF,
 * counts down forty seconds with a seconds label and a progress bar, and then moves on to the
 * following pause screen. The countdown is paused by setting the shared isPaused flag, which makes
 * the running CountDownTimer cancel itself on its next tick, and it is resumed by building a fresh
 * timer from the saved timeRemaining. The left and right arrows leave early to the previous or
 * next pause screen, and the close button or Back opens a dialog that can quit to the routine's
 * overview. Spoken cues and the whistle are controlled by the "voz" and "pito" default
 * preferences, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * ejercicioNext holds the following exercise's name, which is spoken when this screen hands
     * over to Pause_15.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Seconds the exercise lasts. Both timers use it to turn milliseconds into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Shared by every timer and click handler. While it is true, the next onTick cancels the
     * running timer and onFinish skips navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left on purpose. It stops any later tick or finish from
     * updating views or starting another activity.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, recorded by a tick that was not paused. Resuming
     * starts the new timer from this value, so the count carries on where it stopped.
     */
    private long timeRemaining = 0;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoEjerClases = findViewById(R.id.buttonInfoClases);
        buttonInfoEjerClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The GIF and timer are paused before the info dialog opens, and they stay paused
                // until the resume button is pressed.
                new DialogInfoClases5Nivel2Entreno11(MainActivity14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_03);
        ImageView ejercicioImagen = findViewById(R.id.image);
        ejercicioImagen.setImageResource(R.drawable.clases_b_05);
        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        byte[] byteArrayGif;
        try{
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be read,
            // the exception is ignored and the view stays empty while the timer still runs.
            byteArrayGif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArrayGif);
            gifImageView.startAnimation();
        } catch (IOException ignored){}
        // Final copies, so the info click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerRut0 = findViewById(R.id.ejer14);
        ejerRut0.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the exercise detail screen with its title, description, GIF asset name and
                // video id. This activity is not finished, so returning finds it paused.
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40"); // 40 seconds

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView siguiente = findViewById(R.id.continuar);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming only does anything after a pause. Without this guard, a second timer
                // could run alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the field, taken before any new tick can overwrite it.
                long timeRemaining = MainActivity14.this.timeRemaining;

                if (timer != null) {
                    timer.cancel();
                }
                // Both the first timer and this one share isPaused and isCanceled, so a timer that
                // has not yet ticked while paused is cancelled directly before this one starts.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            // Maps the remaining time to 0–100. With duration 40 the divisor is
                            // 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            MainActivity14.this.timeRemaining = millisUntilFinished; }

                        else { this.cancel(); }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Announces the resume when voice cues are enabled ("voz" defaults to true).
                    ttsManager.initQueue(text); }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The timer is not cancelled here. Its next tick, within about 100 ms, sees the
                // flag and cancels itself, leaving timeRemaining at that tick's value.
                isPaused = true;
            }
        });

        final ImageView buttonIzquierdo = findViewById(R.id.left);
        buttonIzquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the old timer neither updates views nor
                // triggers onCountdownFinish after this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Goes back to the pause screen that precedes this exercise. The zero transition
                // and finish() swap screens without animation and drop this one from the back
                // stack.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                MainActivity14.this.overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView buttonDerecho = findViewById(R.id.right);
        buttonDerecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                // Skips ahead to the same pause screen that a finished countdown opens.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                MainActivity14.this.overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the quit dialog and pauses the exercise, the same way as Back.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the exercise
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty in the opposite direction as the progress
        // value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts, and every click handler that
        // speaks runs after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity14.this);

        // 40 s × 1000 = 40000 ms. The 100 ms interval lets a pause take effect within about a
        // tenth of a second.
        long millisInFuture = duration * 1000;
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, so 39999 ms reads 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity14.this.timeRemaining = millisUntilFinished; }

                else { this.cancel(); }
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero while paused or cancelled does nothing. Only an
                // uninterrupted countdown moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible. This affects the animation only,
        // not isPaused or the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the exercise and asks through the dialog.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a quit-confirmation dialog from its constructor, so creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog, or choosing continue, only dismisses it. The exercise
                    // stays paused until the resume button is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the countdown, then finishAffinity() closes this activity and the
                    // ones below it in the task before the routine overview is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    MainActivity14.this.finishAffinity();
                    MainActivity14.this.startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it above zero.
        progressBar.setProgress(0);
        // Plays the whistle when the "pito" preference is enabled, which it is by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text); }

        // An uninterrupted countdown always leads to Pause_15, the same target as the right arrow.
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        MainActivity14.this.overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before loading the banner.
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(DEVICE_ID);

        AdRequest adRequest = builder.build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops ticks from touching the views of a destroyed activity, for example
        // when the system ends it without any button being pressed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
