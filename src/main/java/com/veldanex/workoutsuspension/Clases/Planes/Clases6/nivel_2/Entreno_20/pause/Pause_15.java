/*
 * Runs a 40-second rest screen before exercise 15 of this workout. It shows that exercise's name
 * and GIF and counts down with a text and a progress bar. When the count ends it may whistle and
 * speak the exercise name, depending on the "pito" and "voz" preferences, then opens
 * MainActivity15 and calls finishAffinity. Pausing works through shared state: any action that
 * stops the count sets isPaused, and the next timer tick sees the flag, cancels its timer and
 * leaves the last remaining time in timeRemaining. The continue button then starts a fresh timer
 * from that value. isCanceled marks the screen as being left, so a timer still pending does not
 * navigate, and the arrows jump to the previous exercise screen or straight to exercise 15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.Clase6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.DialogInfoClases6Nivel2Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_20.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Registered as a test device in the banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private AdView mBottomBanner;

    /**
     * These describe exercise 15 and are filled in onCreate; final copies of them are later passed
     * to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Name of the previous exercise, spoken when the left arrow returns to it.
     */
    String ejercicio0Name;

    /**
     * Pause length in seconds. It also serves as the divisor that turns remaining milliseconds
     * into progress, in resumed timers too.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Checked on every tick: while true, the running timer cancels itself and onFinish does
     * nothing. The continue button acts only while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that is still counting neither updates the
     * views nor opens MainActivity15.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was neither paused nor canceled, used as the
     * length of the resumed timer; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked so a rotation cannot recreate the activity, which would rebuild the
        // timer from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The info dialog does not resume anything itself, so after it closes the count
                // stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno20(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);

        //ejercicio 15
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // ejer10 is tinted below as the current position, and ejer11 to ejer15 are hidden so the
        // markers match the ten exercises.
        ejer10 = findViewById(R.id.ejer10);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Same loading as in the info dialog: an IOException is swallowed and leaves the GIF
            // view empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red colour.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies taken so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the detail screen pauses the count; coming back does not resume it.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /** Initializing AdMob bottom Banner Ad */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String pausa = "40";
        // duration = 40, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt((pausa));

        progressBar =  findViewById(R.id.progressBar);
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Initializing Text-To-Speech Engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // A 100 ms interval gives about ten ticks per second, so a pause takes effect within
        // roughly a tenth of a second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor here is 40 * 10 = 400, so 40000 ms maps to 100, 20000 to 50 and
                    // 399 to 0. The text shows whole seconds rounded down, so 34999 ms displays
                    // "34".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            public void onFinish() {
                // Guard so a timer that ends after a pause or cancel does not move to the next
                // exercise.
                if (isPaused || isCanceled) return;
                // Both preferences count as on when they have never been set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so back from exercise 15 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue button only dismisses it, so a count stopped here stays
                // stopped until the continue icon on the screen is pressed.
                new DialogCerrarRutina(Pause_15.this);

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

                // The shared text is the app's store page address built from the package name,
                // offered through the system chooser.
                final String appPackageName = "com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses while the count is running are ignored, so a second timer is never
                // started next to a live one.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, so a resumed timer can finish and navigate again.
                isCanceled = false;

                long duration1 = timeRemaining;

                // The old timer normally cancelled itself on its first paused tick; cancelling it
                // again before replacing it ensures only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the remaining time, but progress still divides by the
                // full duration, so the bar continues from the same level. For example, 25000 ms
                // left gives 25000 / 400 = 62.
                countDownTimer = new CountDownTimer(duration1, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    // Same ending path as the first timer: guard, whistle, voice, then
                    // MainActivity15.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String texto;
                            texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself on its next tick and
                // keeps onFinish from navigating while this screen closes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Goes back to the previous exercise screen; finish() closes only this pause
                // screen.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Skips the rest of the pause and opens exercise 15 at once.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if the count is still
        // paused.
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * An inner, non-static class, so its buttons can set isCanceled and call finish() and
     * startActivity() on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context contexto) {

            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so a timer still counting cannot open
                    // MainActivity15 after the user returns to the Clase6Nivel2Entreno20 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the count stays paused until the continue icon is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads AdMob Bottom Banner Ad
     */
    private void setUpBottomBanner() {


        // Needs mBottomBanner to be set already, which onCreate does just before calling this
        // method.
        final AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks add no behaviour of their own.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Resumes any paused Ad activity
     */
    @Override
    public void onResume(){
        super.onResume();
        // The null checks cover lifecycle calls made before onCreate has assigned the banner.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Pauses any active Ad activity
     */
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Destroys AdView explicitly if activity is closing
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops a countdown that is still running so it cannot open MainActivity15 after this
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
