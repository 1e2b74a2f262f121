/*
 * Runs one timed exercise screen of a workout. It shows an animated GIF loaded from assets, counts
 * down 45 seconds with a progress bar and a seconds label, and then moves on to a rest screen. The
 * buttons set the shared flags isPaused and isCanceled, and each timer tick polls them; a tick
 * that sees either flag cancels its own timer. The continue button then builds a fresh timer from
 * the saved timeRemaining. Spoken prompts and the whistle each depend on a preference that
 * defaults to true, and every exit starts another activity and finishes this one.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It also sets the progress divisor: duration * 10 ms of remaining
     * time equals one progress point.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by any button that interrupts the exercise. The running timer notices it on its next
     * tick instead of being cancelled directly. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countdownTimer;

    /* AdMob */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    /**
     * Set when leaving by arrow or the exit dialog. A later tick or finish callback then neither
     * updates views nor navigates a second time.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished recorded by a running tick, which the continue button uses as the
     * new timer's total. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases= (ImageView)findViewById(R.id.buttonInfoClases);
        // Opening the info dialog freezes the GIF and flags a pause. The countdown stops on its
        // next tick and stays stopped until continue is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;

            new DialogInfoClases6Nivel3Entreno5(MainActivity2.this);

        } });

        // ejercicioNext names the following exercise; it is spoken when moving forward or when the
        // countdown ends.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo ="1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_06);

        TextView textView2 = (TextView) findViewById(R.id.titulo);
        textView2.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes;
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory. On an
            // IOException the view gets no image and the screen still runs.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into final locals so the anonymous detail listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName= ejercicioGif;
        final String videoId= ejercicioVideo;

        ImageView imageView3 = (ImageView) findViewById(R.id.ejer2);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detailButton = (LinearLayout) findViewById(R.id.info);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives duration 45, so the first timer runs for 45000 ms.
        duration = Integer.parseInt("45");

        // Google AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // continuar button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the timer is running are ignored, so a second timer is not started on
                // top of the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the cancel flag

                // The old timer has usually cancelled itself from onTick. Cancelling it again
                // keeps two timers from driving the same views if its tick has not fired yet.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                // Reanudar el CountDownTimer con el tiempo restante
                countdownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si no está pausado ni cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference, default true, gates every spoken prompt in this screen.
                if (sharedPref.getBoolean("voz", true)){
                    String ttsText1 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks cannot arrive before
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(ttsText1);
                }
            }
        });

        // pausa button
        ImageView btnPausa= (ImageView)findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {

            gifImageView.stopAnimation();

            if (sharedPref.getBoolean("voz", true)){
                String ttsText1 = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(ttsText1);
            }

            // Only the flag stops the countdown. The next tick calls cancel() and leaves
            // timeRemaining at its last recorded value.
            isPaused = true;
        } });

        // flecha izquierda
        ImageView btnAtras= (ImageView)findViewById(R.id.left);
        btnAtras.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            // Both flags are set before navigating. The timer stays alive until onDestroy, and the
            // flags stop it from updating views or firing onCountdownFinish and opening a second
            // screen.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)){
                String ttsText1 = getResources().getString(R.string.pausa);
                String ttsText2 = ejercicioName;

                ttsManager.initQueue(ttsText1 + ttsText2);
            }

            // Going back leads to Pause_2; going forward and a completed countdown both lead to
            // Pause_3.
            Intent intent = new Intent(MainActivity2.this, Pause_2.class);
            startActivity(intent);
            // Zero enter and exit animations make the swap to the rest screen instant.
            overridePendingTransition(0, 0);
            finish();
        } });

        // flecha derecha
        ImageView btnSiguiente= (ImageView)findViewById(R.id.right);
        btnSiguiente.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)){
                String ttsText1 = getResources().getString(R.string.pausa);
                String ttsText2 = ejercicioNext;

                ttsManager.initQueue(ttsText1 + ttsText2);
            }

            Intent intent = new Intent(MainActivity2.this, Pause_3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } });

        // dialog cerrar rutina
        ImageView btnCerrar= (ImageView)findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {

            // Opening the exit dialog pauses the exercise. Dismissing the dialog does not resume
            // it; that still takes the continue button.
            new DialogCerrarRutina(MainActivity2.this);
            gifImageView.stopAnimation();
            isPaused = true;

        } });

        // compartir button
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the exercise while the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // progress
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar is drawn from the opposite end, so it shrinks toward
        // that end as progress falls.
        progressBar.setRotation(180);
        // timer
        textView = (TextView)findViewById(R.id.timer);

        // Created after all listeners are registered, which is enough because listeners only run
        // once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Arguments are the total length in ms (45000) and a 100 ms tick interval; the loop starts
        // with countdownTimer.start() below.
        countdownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is detected here by polling the flags on each 100 ms tick, so a paused
                // timer ends itself by calling cancel().
                if (!isPaused && !isCanceled) { // Verificar si no está pausado ni cancelado
                    // Integer division truncates, so 44999 ms shows 44 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts remaining time to points out of 100 of the full exercise. With
                    // duration 45 the divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A countdown that ends while paused or canceled does nothing, so only an
                // uninterrupted run moves on to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countdownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit confirmation dialog instead of leaving, and it pauses the exercise.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Holds no state; its constructor builds and shows the exit confirmation dialog, and the outer
     * activity's flags and navigation are reached through the listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it just like the close and
            // continue buttons. None of these resume the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir =  dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar =  dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Keeps the still-living timer from navigating after the task is cleared.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task, then
                    // the workout's main screen is started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class);
                    startActivity(intent);
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. It zeroes the bar, plays the
     * whistle and announces the next exercise as the preferences allow, and then replaces this
     * screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The "pito" preference, default true, gates the whistle.
        if (sharedPref.getBoolean("pito", true)){
        SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
        String ttsText1 = getResources().getString(R.string.pausa);
        String ttsText2 = ejercicioNext;
        ttsManager.initQueue(ttsText1 + ttsText2);
        }
        startActivity(new Intent(this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /* AdMob */

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling stops ticks from touching the views of a destroyed activity.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
