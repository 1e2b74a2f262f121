/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, and runs a 40-second countdown that updates a seconds label and a progress bar every 100
 * ms. Pausing, opening info or details, sharing, closing and Back all set isPaused. The running
 * timer then cancels itself on its next tick, and timeRemaining keeps the last ticked value, from
 * which continuar builds a fresh timer. When the countdown ends, or an arrow is pressed, the
 * preference keys "voz" and "pito" (both default true) gate a spoken prompt and a whistle, and the
 * screen is replaced by Pause_8 or Pause_7.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {


    /**
     * The five exercise strings are set once in onCreate and read by the detail intent and the
     * spoken prompts; ejercicioNext is only spoken, never displayed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is used both as the start length (times 1000) and in the
     * progress divisor (times 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Shared between click handlers and timer callbacks: every tick checks it, and continuar is
     * the only place that clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen so that no later tick or finish callback updates views
     * or navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in each banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
/*
Variables
 */
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        // Asset file name, opened below to feed the GIF view and also sent to the detail screen as
        // the "gif" extra.
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z41);
/*
Imagen Clase
 */
        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView is given raw bytes rather
            // than a stream.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
            // Without the asset the exercise is shown without animation
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linear = findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here halts the countdown on its next tick while the detail screen is
                // open; the countdown resumes only through continuar.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds; parsing the literal gives the int 40.
        duration = Integer.parseInt("40");

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM5NoEquip(MainActivity7.this);
            }
        });

/*
Ads
 */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown runs, so a running timer is not restarted from
                // a stale timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick; for example, pausing at 23400 ms left builds a new
                // 23.4-second timer.
                final long millisecondsRemaining = timeRemaining;

                // Stops any previous instance so only one timer drives the label and bar, which
                // covers a pause that had no tick after it yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisecondsRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int animationProgress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(animationProgress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // Self-cancel on pause or leave; timeRemaining is not updated here, so
                            // it keeps the last running value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Skips navigation if the final tick raced with a pause or exit.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String TTS = getResources().getString(R.string.sn_weiter);

                    // ttsManager is assigned near the end of onCreate, before any click can be
                    // delivered.
                    ttsManager.initQueue(TTS);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String TTS = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(TTS);
                }
                // The timer is not cancelled directly here; it stops itself within one 100 ms tick
                // once it sees the flag.
                isPaused = true;


            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running countdown cancels on its next
                // tick instead of finishing later and opening Pause_8 over the new screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TTS = getResources().getString(R.string.pausa);
                    String TTS2 = ejercicioName;
                    // The two strings are joined with no separator before being queued for speech.
                    ttsManager.initQueue(TTS+TTS2);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero animations make the swap to the pause screen instant; finish() then drops
                // this screen from the back stack.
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
                    String TTS = getResources().getString(R.string.pausa);
                    String TTS2 = ejercicioNext;

                    ttsManager.initQueue(TTS+TTS2);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the close dialog and freezes the exercise; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(MainActivity7.this);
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
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar's fill is drawn from the opposite end as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms for a fresh start.
        final long millisecondsRemaining = duration * 1000;

        countDownTimer = new CountDownTimer(millisecondsRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int animationProgress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(animationProgress);
                    timeRemaining = millisUntilFinished;
                }else{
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
        // The GIF restarts whenever the screen becomes visible, even though the countdown stays
        // paused until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the same way the
        // close button does.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialogo Cerrar clases
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // The constructor builds and shows the dialog itself; as an inner class its handlers
            // reach isCanceled, startActivity and finish of the activity.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back just dismisses it and leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonfinalizar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttondescartar = dialog.findViewById(R.id.buttonContinuar);

            buttonfinalizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as cancelled before leaving so no callback opens Pause_8
                    // after the list screen starts.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttondescartar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

        private void onCountdownFinish () {

            // Forces the bar empty because the last tick can leave a small nonzero value.
            progressBar.setProgress(0);
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String TTS = getResources().getString(R.string.pausa);
                String TTS2 = ejercicioNext;
                ttsManager.initQueue(TTS + TTS2);
            }
            // Always goes to Pause_8 and closes this screen, so returning does not land back on a
            // finished exercise.
            Intent intent = new Intent(MainActivity7.this, Pause_8.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

    private void setUpBottomBanner () {
        // Builds one banner request, which is loaded once from onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed () {

            }
        });
    }

    @Override
    public void onResume () {
        super.onResume();
        // The null checks guard lifecycle calls against a banner view that was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Stops the countdown so its callbacks cannot touch views or start activities after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    }
