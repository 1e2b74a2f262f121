/*
 * Runs one timed exercise of the routine in the shared exercise layout. onCreate fills in a fixed
 * exercise, plays its GIF from assets, loads a bottom banner ad and starts a 25-second countdown
 * that updates a seconds label and a progress bar. Every button and every timer shares the
 * isPaused and isCanceled flags: setting either one makes the running timer cancel itself on its
 * next tick and skip its finish. timeRemaining lets the resume button build a fresh timer from the
 * last ticked value. Skipping back opens Pause_4, while skipping ahead or letting the count end
 * opens Pause_5, and each of these paths finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close, back and skip actions. Each tick checks it, so
     * the timer object is thrown away rather than suspended, and only the resume button clears the
     * flag again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    /**
     * Marks the countdown as abandoned, by a skip or by leaving the routine. It stops both ticking
     * and onCountdownFinish, and only the resume button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last tick. It stays 0 until the first tick has run, and it
     * is the starting length of any timer created by the resume button.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken when leaving forward. It is the same string resource (z38) that MainActivity5 shows
     * as its own title, which links the two screens in sequence.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the count before the info dialog appears. Nothing
                // here resumes them, so the user comes back to a paused screen and has to press
                // resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, read below through getAssets() and also passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for the view. If the asset cannot be opened, the
        // view is left without an image and the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the anonymous click listener below can capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the four extras it reads by key. The count is
                // already paused, so returning here needs the resume button.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hides the tool slots this exercise does not use. Only ejer4 is given an icon above.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. The progress calculations divide by duration * 10, so with
        // 25 each progress step is 250 ms.
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                // Ignored unless paused, so repeated taps while the count is running cannot start
                // a second timer in parallel.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still referenced before the field is overwritten, so the old
                // one cannot keep calling back.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 100 down to 0. For example, 12500 ms /
                            // 250 = 50, so the bar is half full at mid-count.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference defaults to true, so speech stays on unless the user turned
                // it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // Only the flag is set here. The running timer sees it on its next tick, cancels
                // itself and leaves timeRemaining at the last value shown.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before navigating, so the abandoned timer neither ticks nor
                // calls onCountdownFinish once this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String n = ejercicioName;
                    ttsManager.initQueue(s + n);

                }
                // Opens Pause_4 with no transition animation and finishes this screen, so Back
                // does not return to it.
                Intent intent = new Intent (MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    ttsManager.initQueue(s + n);

                }
                // Same steps as the left button, but it announces and opens the next step,
                // matching what onCountdownFinish does.
                Intent intent = new Intent (MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView button = (ImageView) findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor. None of its buttons resume the
                // count, so the routine stays paused until the resume button is pressed.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a fixed plain-text message through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the falling progress value is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts. The listeners above call initQueue on it, and
        // they can only fire after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 25 becomes 25000 ms, with ticks requested every 100 ms. The label shows whole seconds
        // truncated, so 24900 ms shows "24".
        long temp = (duration * 1000);
        countDownTimer = new CountDownTimer(temp, 100) {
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
            public void onFinish() {
                // A timer that reaches its end after a pause or cancel must not navigate away.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible again. The countdown flags
        // are left unchanged.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed ()
    {
        // Back never leaves directly: it opens the exit dialog and pauses, and super.onBackPressed
        // is not called.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown ends on its own. It leads to the same Pause_5 screen as the right
     * button and announces the next exercise.
     */
    private void onCountdownFinish() {
        // Sets the bar to zero explicitly, since the last tick handled may have left it above
        // zero.
        progressBar.setProgress(0);
        // The whistle and the speech each have their own preference, and both default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            ttsManager.initQueue(s + n );
        }
        Intent intent = new Intent (MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {

        // Marks DEVICE_ID as an ad test device for this request before the banner loads it.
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
    public void onResume(){
        super.onResume();
        // The banner follows the activity lifecycle: it is paused here and in onPause, and
        // destroyed in onDestroy.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels the timer so it cannot call back into a destroyed activity. The system can
        // destroy this screen without any button having set the flags.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds, wires and shows the exit dialog inside its constructor. Callers create an instance
     * only for that effect and do not keep it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing Back just dismisses it and
            // leaves the routine paused, the same as the close icon and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                dialog.dismiss();
            }
        });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled so the stopped timer stays inert. It then closes this task's
                    // activities and reopens Clase6Nivel1Entreno8 as the new entry point.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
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
}
