/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title, a GIF read from
 * assets and a 45-second countdown drawn as whole seconds and a progress bar. Click handlers never
 * stop the timer directly: they set the shared isPaused and isCanceled flags, and the timer
 * cancels itself on its next tick. timeRemaining keeps the last ticked value, so continuar can
 * build a fresh timer from it. When the countdown ends unpaused, or the right arrow is pressed,
 * the screen moves on to Pause_10; the left arrow moves to Pause_9. Voice prompts, a whistle and a
 * bottom banner ad go with the timer.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_11.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice when setUpBottomBanner builds the banner's
     * request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set once in onCreate. The name becomes the title and the left-arrow prompt, and the name,
     * description, GIF asset name and video id go to the detail screen as extras. ejercicioNext is
     * spoken when the screen moves forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Countdown length in seconds. It also sets the divisor for the progress value, so the bar
     * starts at 100 for any duration: d * 1000 / (d * 10) = 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the exercise. The running timer reads it on its next
     * tick and cancels itself, and continuar acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the exit dialog's Salir, and cleared only by continuar. While true,
     * the timer cancels itself and onFinish returns without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran before a pause, because a tick that sees a flag
     * returns before updating it. continuar starts its new timer from this value. It stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait means turning the device does not recreate the activity and restart the
        // countdown from 45 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The info dialog pauses both the animation and the countdown; only continuar
                // resumes them.
                gifImageView.stopAnimation();
                isPaused = true;

                // Only constructed; the reference is not kept or used afterwards.
                DialogInfoClases5Nivel3Entreno11 dialogInfo = new DialogInfoClases5Nivel3Entreno11(MainActivity9.this);

            }
        });

        //Ejercicio
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        // Appended to the "pausa" string and spoken by the right arrow and by onCountdownFinish.
        ejercicioNext = getResources().getString(R.string.z65);

        //Logo
        ImageView logo = findViewById(R.id.image);
        logo.setImageResource(R.drawable.clases_05);

        //Titulo
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is;
        // The whole GIF asset is read into memory and handed to the view. On an IOException the
        // view is left without an animation and setup continues, so the countdown still starts.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes  = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info click listener below and sent as the detail screen's
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Herramienta
        ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //Informacion
        LinearLayout in = findViewById(R.id.info);
        in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown. When this activity becomes
                // visible again, onStart restarts the GIF, but the timer stays stopped until
                // continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Holds the "voz" and "pito" switches. Both are read with a default of true, so voice and
        // whistle play unless they have been stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds. With the 100 ms tick interval this gives about 450 ticks, and each unit of
        // progress stands for 450 ms.
        duration = Integer.parseInt("45");

        mBottomBanner  = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the lookup on the previous line, because setUpBottomBanner loads into
        // mBottomBanner straight away.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any pause leads here: the pausa button, the info dialog, the detail screen,
                // sharing, the close button or the back key.
                if (!isPaused) return;

                // Restarts the animation that the pausing action stopped.
                gifImageView.startAnimation();

                isPaused = false;
                // Both flags must be false, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;

                long millisInFuture = timeRemaining; // Restaurar el tiempo restante desde la última pausa

                // The old timer may not have ticked since the pause, so it is canceled here rather
                // than left to cancel itself. With the flags now cleared, it would otherwise keep
                // counting next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer at the end of onCreate, started
                // from the saved milliseconds with a 100 ms interval.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }

                        // Whole seconds, rounded down: 44,950 ms shows 44, and the last second
                        // shows 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // At 22,500 ms left, 22500 / (45 * 10) = 50, half of the starting 100.
                        // Integer division drops the remainder, so anything under 450 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that comes after the last tick still keeps this screen
                        // from moving on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {

                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continuar);

                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only stops the animation and sets the flag. The timer stops itself on
                // its next tick, and timeRemaining keeps the value from the tick before it.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pauser = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pauser);

                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick and makes any later
                // onFinish return early, so only this handler navigates.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    // The left arrow speaks the current exercise's name, not the next one.
                    String ejercicioNextVoz = ejercicioName;
                    ttsManager.initQueue(pausa+ejercicioNextVoz);

                }

                // left goes back to Pause_9, right and the natural end of the countdown go
                // forward to Pause_10; each finishes this activity so it is not kept on the back
                // stack.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNextVoz = ejercicioNext;
                    ttsManager.initQueue(pausa+ejercicioNextVoz);

                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the exit dialog and pauses. The dialog's Cerrar and Continuar buttons only
                // dismiss it, so the countdown stays stopped until continuar is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND wrapped in a chooser. The countdown is paused first, as
                // with the other actions that leave the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        // These views are looked up only here. The listeners above read them only on later clicks,
        // and the timer starts below, after they are assigned.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Speech is initialised before the timer starts and before any click can reach initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45,000 ms, computed as an int and then widened to long.
        long millisInFuture = duration * 1000;

        // The first timer of the screen, started once per onCreate. It ticks every 100 ms with the
        // same flag checks as the resumed timer.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    this.cancel();
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));

                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished; // Guardar el tiempo restante
            }

            public void onFinish() {
                // As in the resumed timer, a late pause or cancel blocks the move to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the activity becomes visible, whatever isPaused holds, so the
        // animation can run while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF while the activity is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so the back key never leaves the screen directly. It opens the exit
        // dialog and pauses, like the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when the countdown reaches zero without being paused or canceled: the bar is cleared,
     * the optional whistle ("pito", default on) and voice play, then the flow advances to
     * Pause_10.
     */
    private void onCountdownFinish() {

        // Cleared explicitly, because the last tick may have left a small nonzero value on the
        // bar.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNextVoz = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNextVoz);

        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * The banner loads as soon as onCreate calls this. Both listener callbacks are empty, so ad
     * events change nothing on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null checks cover the case where the banner lookup in onCreate returned null.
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
        // Stops the timer when the activity is destroyed, for example after an arrow or after
        // finishAffinity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building the object shows the exit confirmation. It is created by the close button and by
     * the back key, both of which pause first.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog just as Cerrar does, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps a pending onFinish from navigating while the
                    // activities are being closed.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task that share its
                    // affinity, then starts Clase5Nivel3Entreno11. Going back from there does not
                    // return to this exercise.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));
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

}
