/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts 25 seconds down on a text view and a reversed progress bar, then whistles,
 * speaks the next exercise and opens Pause_5. The isPaused and isCanceled fields are shared by the
 * click handlers and the countdown timers: handlers only set them, and each timer checks them on
 * every 100 ms tick and cancels itself. Continue builds a new timer from timeRemaining, the last
 * value a tick stored, and the arrows or the close dialog leave the screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.DialogInfoClases3Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Raised by pause, info, detail, share, close and back; only the continue handler clears it,
     * so the countdown stays stopped until continue is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (arrows or the dialog's exit button), so a pending
     * onFinish does not also open Pause_5.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, written only inside onTick; continue restarts from
     * it, so a resume can lose up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Added to the ad request below so this one device gets test ads.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoRutina = findViewById(R.id.buttonInfoClases);
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused is all that pauses here; the running timer
                // notices the flag on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3Nivel1(MainActivity4.this);
            }
        });


        this.ejercicioName = getResources().getString(R.string.trx_01);
        this.ejercicioDesc = getResources().getString(R.string.trx_01);
        this.ejercicioGif = "trx_01.gif";
        this.ejercicioVideo = "S8EtXsz4uhk";
        this.ejercicioNext = getResources().getString(R.string.trx_03);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset cannot be read the exception is dropped, the view gets no bytes and the
        // rest of the screen still sets up.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Final copies so the anonymous detail listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen, so the countdown does not keep running
                // underneath it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        (findViewById(R.id.ejer9)).setVisibility(View.GONE);
        (findViewById(R.id.ejer10)).setVisibility(View.GONE);
        (findViewById(R.id.ejer11)).setVisibility(View.GONE);
        (findViewById(R.id.ejer12)).setVisibility(View.GONE);
        (findViewById(R.id.ejer13)).setVisibility(View.GONE);
        (findViewById(R.id.ejer14)).setVisibility(View.GONE);
        (findViewById(R.id.ejer15)).setVisibility(View.GONE);

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "25";
        // The countdown length is fixed at 25 seconds here; sharedPref is only read for the voice
        // and whistle switches.
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause; while the countdown runs it returns at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long continueDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so the text and bar refresh ten times a second.
                countDownTimer = new CountDownTimer(continueDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly. The pause and exit handlers only
                        // raise isPaused or isCanceled, and the timer cancels itself on its next
                        // tick, up to 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration * 10 turns milliseconds into a 0 to 100 scale for a 25 s run:
                        // 25000 / 250 = 100 at the start, 12400 / 250 = 49 midway, and 0 at the
                        // end.
                        int currentProgress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(currentProgress);
                        timeRemaining = millisUntilFinished;

                    }

                    @Override
                    public void onFinish() {
                        // Without this guard a timer reaching zero just as the user pauses or
                        // leaves would still open Pause_5.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice switch defaults to on when the preference was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String sNS_weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but before any click can reach this
                    // handler.
                    ttsManager.initQueue(sNS_weiter);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);

        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the arrows, pause leaves isCanceled false, so continue can resume the
                // same exercise.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sNS_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sNS_pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving so the timer cancels on its next tick and
                // its onFinish does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The left arrow announces the current exercise name, while the right arrow
                    // and the finish path announce ejercicioNext.
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so back from the pause screen
                // does not return to a stale countdown.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown and the screen paused in the same step; dismissing it leaves
                // isPaused true, so continue is still needed.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView botonCompartir = findViewById(R.id.buttonShare);
        botonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value empties the bar from the opposite
        // side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 s becomes 25000 ms; this first timer starts as soon as onCreate ends and uses the
        // same pause checks as the continue timer.
        long countdownDuration = duration * 1000;
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int currentProgress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(currentProgress);
                timeRemaining = millisUntilFinished;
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
        // The GIF follows visibility: it restarts whenever the screen comes back, even while the
        // countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the close dialog, so the system back action never finishes this
        // screen directly.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Mensaje al terminar cuenta atrás
    private void onCountdownFinish() {
        // Set to 0 because the last tick can leave the bar at a small nonzero value.
        progressBar.setProgress(0);
        // The whistle switch, like the voice switch, defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        // A countdown that runs out leads to the same Pause_5 screen as the right arrow.
        Intent intent = new Intent(this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the close dialog itself; callers only create an instance
     * and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back just dismisses it, like the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity clears this screen and the workout screens below it in the
                    // task before the level screen is started, so back does not lead into the
                    // workout again.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));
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

    private void setUpBottomBanner() {
        // The request is built once per creation of the screen; the listener callbacks below are
        // empty and change nothing.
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
        // Null checks guard these lifecycle calls, which forward resume and pause to the banner.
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
        // Canceling here stops a live timer from calling back into a destroyed screen, such as
        // opening Pause_5 after exit.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
