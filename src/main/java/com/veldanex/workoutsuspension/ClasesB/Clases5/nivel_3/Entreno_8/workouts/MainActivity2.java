/*
 * Runs one timed exercise of a guided suspension workout. It shows the exercise's looping GIF,
 * read from assets, and counts down 35 seconds with a number and a progress bar, then hands off to
 * a pause screen. The buttons and dialogs write the shared flags isPaused and isCanceled, and the
 * timer callbacks read them: a pause stops the countdown at its next tick, and timeRemaining keeps
 * the last value for the continue button to resume from. Spoken cues and the whistle depend on the
 * "voz" and "pito" preferences, and both default to true.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate. The button handlers that speak only run after
     * onCreate has returned and the manager exists.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds. The first timer multiplies it by 1000 to get
     * milliseconds, and both timers divide by duration * 10 to get a 0–100 progress value.
     */
    private int duration;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Set by pause, info, share, close and back. Only the continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is left on purpose, so that a late onFinish does not also open Pause_3.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen in onTick. The continue button uses it as the length of the new
     * timer.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonDialogo = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown while the info dialog shows. Closing the dialog does
        // not clear isPaused, so the user must press continue to resume.
        buttonDialogo.setOnClickListener((view) -> {
            gifImageView.stopAnimation();
            isPaused = true;

            DialogInfoClases5Nivel3Entreno8 dialogInfo = new DialogInfoClases5Nivel3Entreno8(MainActivity2.this);

        });

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory before handing it to the view. On IOException the view
        // is left without an animation and the screen carries on.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies are captured by the click listener below, so the detail screen receives the
        // values set at this point.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView toolImage = findViewById(R.id.ejer2);
        toolImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intentInfo = new Intent (MainActivity2.this, DetailActivityClases.class);
                intentInfo.putExtra( "titulo", title);
                intentInfo.putExtra( "desc", desc);
                intentInfo.putExtra( "gif", gif);
                intentInfo.putExtra( "video", video);
                startActivity(intentInfo);
            }
        });

        // Hides the seven extra tool icons, so of these only the ejer2 icon shows an image.
        ImageView toolImage2 = findViewById(R.id.ejer9);
        toolImage2.setVisibility(View.GONE);
        ImageView toolImage3 = findViewById(R.id.ejer10);
        toolImage3.setVisibility(View.GONE);
        ImageView toolImage4 = findViewById(R.id.ejer11);
        toolImage4.setVisibility(View.GONE);
        ImageView toolImage5 = findViewById(R.id.ejer12);
        toolImage5.setVisibility(View.GONE);
        ImageView toolImage6 = findViewById(R.id.ejer13);
        toolImage6.setVisibility(View.GONE);
        ImageView toolImage7 = findViewById(R.id.ejer14);
        toolImage7.setVisibility(View.GONE);
        ImageView toolImage8 = findViewById(R.id.ejer15);
        toolImage8.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = findViewById(R.id.continuar);
        // Cancels any existing timer first so that two timers never update the same views. It then
        // starts a fresh one for the remaining time. Example: paused when timeRemaining was 20350,
        // the new countdown runs 20350 ms and the bar restarts at 20350 / 350 = 58.
        buttonContinue.setOnClickListener((view) -> {
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            if (timer != null) {
                timer.cancel();
            }
            // Resume the countdown from where it was paused
            timer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // If the flags are set again after resuming, the next tick stops this timer,
                    // and timeRemaining keeps the last value shown.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // A timer that was paused or left must not open the next screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();

                }
            };

            timer.start();
            if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        // Only raises the flag. The running timer sees it at its next tick and cancels itself, so
        // at most one more tick interval passes.
        buttonPause.setOnClickListener((view) -> {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }
            isPaused = true;
        });

        ImageView buttonLeft = findViewById(R.id.left);
        // Goes back to Pause_2. isCanceled keeps any pending onFinish from also starting Pause_3,
        // and finish removes this screen from the back stack.
        buttonLeft.setOnClickListener((view) -> {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.pausa);
                String name = ejercicioName;
                ttsManager.initQueue(pausa + name);
            }
            Intent auxIntent = new Intent(this, Pause_2.class);
            startActivity(auxIntent);
            overridePendingTransition(0, 0);
            finish();
        });

        // Skips ahead to Pause_3, the same screen a finished countdown opens, but with no whistle.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener((view) -> {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.pausa);
                String next = ejercicioNext;
                ttsManager.initQueue(pausa + next);
            }

            Intent auxIntent = new Intent(this, Pause_3.class);
            startActivity(auxIntent);
            overridePendingTransition(0, 0);
            finish();
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog builds and shows itself in its constructor. Setting the flag pauses the
        // countdown while the user decides.
        buttonClose.setOnClickListener((view) -> {
            DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener((view) -> {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "Share with"));
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Created before the timer starts because onCountdownFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms in total, with a callback every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 34900 ms displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // At 35000 ms progress is 35000 / 350 = 100, and at 17500 ms it is 50, so the
                    // bar runs from full to empty.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Same guard as in the resumed timer: a paused or left countdown does not advance
                // the workout.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, for example on return from the
        // detail screen. The countdown itself stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed(){
        // Back does not leave the screen. It opens the exit confirmation and pauses, just like the
        // close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an unpaused, uncanceled timer's onFinish. It sets the bar to 0 because the
     * last tick may have left a small value. It then whistles and announces the next exercise if
     * the preferences allow, and replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }
    /**
     * Exit confirmation dialog. The instance is not kept; the dialog holds its own listeners and
     * writes the outer activity's isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button salirRutina = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing with the X only dismisses, leaving isPaused set until continue is pressed on
            // the main screen.
            cerrarDialogo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving the workout sets isCanceled. finishAffinity closes this activity and the
            // ones below it in the task, and then the workout overview Clase5Nivel3Entreno8 opens
            // fresh.
            salirRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class));
                }
            });
            // Like the X button, this only dismisses; the countdown resumes only through the main
            // continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request that names DEVICE_ID as a test device and loads it into the bottom
     * banner. Both listener callbacks are empty, so ad events change nothing on this screen.
     */
    private void setUpBottomBanner() {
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
        // Forwards the activity lifecycle to the banner, which is null-checked in case onCreate
        // failed before findViewById.
        if (mBottomBanner!=null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running countdown from updating views or opening Pause_3 after
        // the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner!=null) mBottomBanner.destroy();
    }

}
