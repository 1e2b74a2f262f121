/*
 * One timed exercise screen in a sequence. It loads its exercise's title and looping GIF, counts
 * down 40 seconds, and moves to Pause_12 when time runs out. The countdown ticks every 100 ms and
 * writes the seconds label, the progress bar and timeRemaining. The isPaused and isCanceled flags,
 * shared with the button handlers, make the running timer cancel itself and keep onFinish from
 * moving on. Continue starts a fresh timer from timeRemaining, the arrows leave early for Pause_11
 * or Pause_12, and the "voz" and "pito" preferences control the spoken prompts and the whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Seconds display, updated only by an unpaused tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * The current exercise. The name and description are string resources, then the GIF asset file
     * name and the video id for the detail screen, and the following exercise's name, which the
     * announcements use.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioNext, ejercicioVideo;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Length in seconds. The progress value divides the remaining milliseconds by duration * 10.
     */
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * True after any interruption (info, detail, pause, share, close, back or an arrow) and reset
     * only by Continue. A running timer that sees it true cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * True once this screen has been left through an arrow or Salir, so onFinish then returns
     * without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in ms, recorded by an unpaused tick. It is the starting value for the
     * timer Continue builds.
     */
    private long timeRemaining = 0;
    /**
     * Registered with AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses and opens the plan's info dialog. Only Continue restarts the countdown
        // afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(MainActivity11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Loads the whole GIF asset as bytes into the view. If the asset can't be read, the
        // IOException is swallowed and the view stays without an animation.
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Snapshots of the exercise fields, which the detail-screen listener copies into its
        // intent extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView herramienta = findViewById(R.id.ejer11);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opens DetailActivityClases after pausing. onStart restarts the GIF on return, but the
        // countdown stays stopped until Continue because isPaused remains true.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Forty seconds, so the first timer runs 40 * 1000 = 40,000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Relies on mBottomBanner having been found on the line above.
        setUpBottomBanner();

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the exercise is paused, so a running countdown is never
                // doubled.
                if (!isPaused) return;
                // Resuming starts a new timer from timeRemaining, after the old one is cancelled.
                // Both flags are cleared first, or the new timer would cancel on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so for example 8,000 ms left
                            // gives progress 20.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Self-cancellation happens here. After a pause the old timer may
                            // still tick once more within 100 ms, but it leaves timeRemaining
                            // unchanged.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Only an uninterrupted countdown reaches onCountdownFinish. A paused or
                        // abandoned one stops silently.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();

                    }
                }.start();

                // The resume prompt is spoken after the timer restarts, if "voz" is on (default
                // true).
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF, speaks the pause prompt if enabled, and sets isPaused. The timer
                // cancels itself at its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps the still-active timer from also navigating through
                // onFinish. onDestroy cancels that timer after finish().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejNa2 = ejercicioName;
                    // Speaks this exercise's own name, since left goes back to the pause that
                    // precedes it.
                    ttsManager.initQueue(pausa + ejNa2);
                }

                Intent intent;
                // Left goes back to the pause screen before this exercise (Pause_11). Right and
                // natural expiry both go to Pause_12.
                intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Switches with no animation and finishes this screen, so back from the pause
                // screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Speaks the next exercise's name, matching the announcement made when time
                    // runs out.
                    String ejNa2 = ejercicioNext;
                    ttsManager.initQueue(pausa + ejNa2);
                }

                Intent intent;
                intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses. Cerrar, Continuar or the back key all leave
                // the countdown paused.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before showing the system share chooser with a fixed plain-text URL.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation makes the falling value drain from the other end of the bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any prompt can be queued, as the handlers and onCountdownFinish call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int timer = duration * 1000;
        // Ticks every 100 ms over the full 40,000 ms.
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division, so 0.5 s left shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 40,000 ms left gives 40000 / 400 = 100, and 10,000 ms gives 25, so the value
                    // falls from 100 toward 0.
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground and restarts only the GIF. The timer and isPaused
        // are untouched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, back never closes the screen directly. It shows the close
        // dialog and pauses.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It plays the whistle and the voice announcement per
     * the "pito" and "voz" settings (both default on), then moves to Pause_12.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 before the whistle, the announcement and the transition.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejNa2 = ejercicioNext;
            ttsManager.initQueue(pausa + ejNa2);
        }
        Intent intent;
        intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Loads a banner with DEVICE_ID as a test device. The attached listener's callbacks are
        // empty.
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
        // Resumes the banner alongside the activity, and onPause pauses it the same way.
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
        // Stops the current timer, whether the first one or one rebuilt by Continue, once the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used only for its constructor, which builds and shows the dialog from inside this activity
     * so Salir can reach isCanceled and finishAffinity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it with the exercise still paused.
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Sets isCanceled so no pending onFinish navigates. finishAffinity then
                    // finishes this activity and those below it with the same affinity, and
                    // Clase4Nivel2Entreno6 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno6.class));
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
