/*
 * Runs a fixed rest countdown before one exercise in a workout sequence, then hands off to the
 * next exercise screen. onCreate sets everything up: the title, the looping animation read from
 * assets, the banner ad, the timer and every button. The timer callbacks and the button handlers
 * share the isPaused, isCanceled and timeRemaining fields. Pausing handlers only set flags; the
 * next tick cancels the timer and keeps the time left, and the resume button builds a new timer
 * from that saved value. When the countdown ends, or the user steps left or right, a whistle and a
 * spoken cue may play, depending on the "pito" and "voz" preferences, and the next screen starts.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.DialogInfoClases5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set by every action that halts the countdown and checked on each tick; once true, the
     * running timer cancels itself on its next tick, within 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen; like isPaused it stops the ticks, and it also keeps
     * onFinish from opening the next screen.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress bar, so both timers fill the bar on
     * the same scale.
     */
    private int duration;
    /**
     * Last time left, in milliseconds, recorded by a tick while the timer was running; the resume
     * handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Only ejer11 to ejer15 are looked up here, and all five are hidden; the marker for this step
     * is found through a local lookup further down.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio);

        ImageView buttoninfo0 = findViewById(R.id.buttonInfoClases);
        buttoninfo0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The animation and the countdown are halted before the info dialog opens, so the
                // rest time does not run out while the user reads it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno7(Pause_9.this);

            }
        });

        // ejercicio0Name is spoken when stepping back to MainActivity8; ejercicioName is spoken
        // when moving on to MainActivity9. The description reuses the name resource.
        ejercicio0Name = Pause_9.this.getResources().getString(R.string.trx_21);
        ejercicioName = Pause_9.this.getResources().getString(R.string.trx_14);
        ejercicioDesc = Pause_9.this.getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array before it is handed to the view; if
        // opening or reading fails, the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marks the ninth step in the progress row as the current one by swapping its icon and
        // tinting it red.
        ImageView ejerActual = findViewById(R.id.ejer9);
        ejerActual.setImageResource(R.drawable.ic_ejercicios);
        ejerActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies are taken so that the anonymous click listener below can capture them.
        final String titu, des, g, v;
        titu = ejercicioName;
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // The banner must be looked up before setUpBottomBanner runs, since that method loads the
        // ad into this field.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The preferences are read only for the whistle and voice switches; the countdown length
        // does not come from them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);
        String time = "35";
        // The duration is fixed at 35 seconds here, so the first timer runs for 35000 ms.
        duration = Integer.parseInt (time);

        progressBar = findViewById (R.id.progressBar);
        // Turning the bar by 180 degrees mirrors it, so the shrinking value drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById (R.id.timer);

        ttsManager = new TTSManager ();
        ttsManager.init (this);

        // Ticks every 100 ms, so the displayed seconds and the bar refresh ten times a second.
        countDownTimer = new CountDownTimer (duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 34999 ms shows as "34" and the last
                    // second shows as "0".
                    textView.setText (String.valueOf (millisUntilFinished / 1000));
                    // Divides by duration × 10 to give a 0 to 100 scale: 35000 / 350 = 100 at the
                    // start, 17500 / 350 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here is how a pause takes effect; timeRemaining keeps the value
                    // from the last running tick.
                    cancel ();
                }
            }

            @Override
            public void onFinish() {
                // The flag check keeps a paused or abandoned timer from playing cues or opening
                // the next screen.
                if (isPaused || isCanceled) return;

                // Both switches default to true, so the whistle and the voice play until the user
                // turns them off.
                if (sharedPref.getBoolean ("pito", true)) {
                    SoundPool.playWhistle (getApplicationContext ());
                }
                if (sharedPref.getBoolean ("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);

                }
                progressBar.setProgress (0);
                Intent iclases = new Intent (Pause_9.this, MainActivity9.class);
                startActivity (iclases);
                overridePendingTransition(0,0);
                // finishAffinity also finishes the activities below this one in the task, so Back
                // cannot return to this countdown.
                finishAffinity();
            }
        }.start ();

        // Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the exit confirmation and pauses; the countdown only resumes through the
                // continue control.
                new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses first, because the chooser covers this screen while the countdown
                // would otherwise keep running.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks a resume cue before restarting, when voice is on.
                if (sharedPref.getBoolean ("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from the value saved before the pause. It checks the
                // same flags, so another pause cancels it as well. Any timer still running is
                // cancelled first, so only one runs at a time.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer repeats the first timer's logic, so finishing after a resume also
                // whistles, speaks and moves on to MainActivity9.
                countDownTimer = new CountDownTimer (millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText (String.valueOf (millisUntilFinished / 1000));
                            // The bar still divides by the full duration, so a resume at 20000 ms
                            // shows 20000 / 350 = 57, matching where the bar stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress (progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel ();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean ("pito", true)) SoundPool.playWhistle (getApplicationContext ());
                        if (sharedPref.getBoolean ("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress (0);
                        Intent iclases = new Intent (Pause_9.this, MainActivity9.class);
                        startActivity (iclases);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start ();

            }
        });


        // Pause
        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag changes here; the running timer notices it and cancels itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean ("voz", true)) {

                    // The pause cue is spoken only when the voice preference is on; the visual
                    // pause happens either way.
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);

                }

            }
        });


        // Left
        ImageView left = findViewById (R.id.left);
        left.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {

                // Both flags are set so the old timer stops ticking and its onFinish cannot start
                // another screen after this one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean ("voz", true)) {

                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);

                }

                Intent iclases = new Intent (Pause_9.this, MainActivity8.class);
                startActivity (iclases);
                overridePendingTransition (0, 0);
                // Only this activity is finished, unlike the finishAffinity call when the
                // countdown ends.
                finish();

            }
        });


        // Right
        ImageView right = findViewById (R.id.right);
        right.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {

                // Skipping forward stops this countdown the same way stepping back does, then goes
                // straight to the exercise the timer would have opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean ("voz", true)) {

                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);

                }

                Intent iclases = new Intent (Pause_9.this, MainActivity9.class);
                startActivity (iclases);
                overridePendingTransition (0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even while isPaused is true;
        // the countdown is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation through the same dialog as the
        // close button and pauses in the meantime.
        new Pause_9.DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once and keeps no reference to it; the close and
     * continue buttons only dismiss it, so the countdown stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the shape of the custom layout show instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled is set before leaving so that no callback of a pending timer runs
                    // after this screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving the routine opens Clase5Nivel2Entreno7 instead of returning to the
                    // screen below.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno7.class));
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

    private void setUpBottomBanner() {

        // Requests are marked so that the device with this ID gets test ads; the listener
        // callbacks below do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice (DEVICE_ID)
                .build();
        mBottomBanner.loadAd (adRequest);
        mBottomBanner.setAdListener (new AdListener () {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}

        });

    }

    /** Resumes the banner ad along with the activity */
    @Override
    public void onResume() {

        super.onResume();
        if (mBottomBanner != null) {
            // Resuming the banner here and pausing it in onPause ties ad activity to the screen
            // being in the foreground.
            mBottomBanner.resume(); // Resume ad completely
        }

    }

    /** Pauses the banner ad along with the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause(); // Pause ad completely
        }
    }

    /** Destroys the banner ad along with the activity */
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here stops later ticks from updating views or starting activities after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // The banner is destroyed after the timer is cancelled; the null check covers the case
            // where the view was never assigned.
            mBottomBanner.destroy(); // Destroy ad completely
        }
    }
}
