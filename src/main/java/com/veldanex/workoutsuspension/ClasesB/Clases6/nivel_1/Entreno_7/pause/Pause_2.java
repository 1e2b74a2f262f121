/*
 * Runs a 40-second countdown screen for the exercise named by R.string.trx_15, showing its title,
 * an animated gif read from assets and a draining progress bar. A timer created in onCreate
 * refreshes the countdown text, the bar and timeRemaining. When that timer ends uninterrupted, it
 * whistles and speaks the exercise name, depending on preferences, then opens MainActivity2 and
 * calls finishAffinity. Every interrupting control sets the shared flags isPaused or isCanceled,
 * and the running timer cancels itself on its next tick. Continuar rebuilds a timer from
 * timeRemaining; left and right jump to MainActivity1 or MainActivity2, and the exit dialog opens
 * Clase6Nivel1Entreno7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds, set to 40 in onCreate; it gives the timer total (duration * 1000
     * ms) and the divisor for the progress percentage.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown and cleared only by continuar; each timer
     * checks it on every tick and again in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer pause;
    /**
     * Set when the screen is being left (left, right, or exit in the dialog) so a timer cannot
     * navigate afterwards; continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick, from which continuar restarts the
     * countdown; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the gif and sets isPaused before showing the info dialog, so the countdown halts;
        // it only restarts through continuar.
        buttonInfo.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases6Nivel1Entreno7(Pause_2.this);
        });

        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        // Hides the indicator images ejer11 to ejer15 on this layout; ejer2 is then highlighted
        // below.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the gif view
        // stays blank while the rest of the screen still works.
        byte[] bytes = null;
        try {
            InputStream gif = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // Final copies taken here fix the extras to the values set above when the info panel is
        // tapped.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        // Pauses, then opens DetailActivityClases with the extras titulo, desc, gif and video;
        // returning here does not resume the countdown.
        info.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
            i.putExtra("titulo", titu);
            i.putExtra("desc", des);
            i.putExtra("gif", gif);
            i.putExtra("video", video);
            startActivity(i);
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction in which the bar fills as progress
        // falls from 100 towards 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        // With duration 40 this is 40000 ms.
        long timeInMillis = duration * 1000;

        // Main countdown: each tick either refreshes the display or, once a flag is set, cancels
        // this timer, leaving timeRemaining at the last value shown.
        pause = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: 39999 ms shows 39.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // percentage of the pause still remaining
                    int progress = (int) (millisUntilFinished / (10 * duration));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50,
                    // and 399 ms gives 0.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches its end after a pause or cancel does nothing, so only an
                // uninterrupted countdown moves on.
                if (isPaused || isCanceled) return;
                // getBoolean defaults to true here, so the whistle and the spoken name play unless
                // "pito" or "voz" has been stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity together with the activities beneath it in
                // the task that share its affinity.
                finishAffinity();
            }
        };

        pause.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; closing the dialog without exiting leaves the
        // countdown stopped.
        buttonClose.setOnClickListener(v -> {
            new DialogCerrarRutina(Pause_2.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share through the system chooser.
        buttonShare.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        });


        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by clearing both flags, cancelling the old timer and starting a fresh one from
        // timeRemaining; e.g. paused at 23456 ms, the new timer shows 23 and progress 58. The
        // flags must be cleared before the new timer ticks or it would cancel itself at once.
        continuar.setOnClickListener(v -> {
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(text);
            }

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            long timeInMillis1 = timeRemaining;
            if (pause != null) {
                pause.cancel();
            }
            CountDownTimer pause1 = new CountDownTimer(timeInMillis1, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText("" + (millisUntilFinished / 1000));
                        // Still divides by 10 * duration, the full pause length, so the bar
                        // continues from where it stopped instead of refilling.
                        int progress = (int) (millisUntilFinished / (10 * duration));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                public void onFinish() {
                    if (isPaused || isCanceled) return;
                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    progressBar.setProgress(0);

                    Intent i = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            };
            pause1.start();
            // Stored in pause so a later continuar and onDestroy cancel this timer rather than the
            // earlier one.
            pause = pause1;
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Stops the gif and sets isPaused; the running timer then cancels itself on its next tick,
        // keeping timeRemaining for continuar.
        pausa.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(v -> {
            // Setting both flags stops the running timer at its next tick, so it cannot fire its
            // own finish after this screen has moved to MainActivity1.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicio0Name;
                ttsManager.initQueue(text);
            }
            // Announces ejercicio0Name and returns to MainActivity1; finish closes only this
            // screen, unlike the timer's finishAffinity.
            Intent i = new Intent(Pause_2.this, MainActivity1.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause by setting both flags so no timer can finish, announcing
        // ejercicioName and opening MainActivity2 at once.
        right.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }
            Intent i = new Intent(Pause_2.this, MainActivity2.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        });
    }


    /**
     * Exit-confirmation dialog built and shown entirely by its constructor; buttonC and buttonCo
     * only dismiss it, leaving isPaused as the caller set it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it without resuming the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonC = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonS = dialog.findViewById(R.id.buttonSalir);
            final Button buttonCo = dialog.findViewById(R.id.buttonContinuar);

            buttonC.setOnClickListener(v -> dialog.dismiss());

            buttonS.setOnClickListener(v -> {
                // Setting isCanceled stops any running countdown, so it cannot start MainActivity2
                // after the user has left for the routine screen.
                isCanceled = true;
                dialog.dismiss();
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
            });

            buttonCo.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the gif; isPaused is not cleared, so after returning from another screen
        // the countdown stays stopped until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super: it opens the exit dialog and pauses instead of leaving the
        // screen.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Loads the bottom banner with a request that registers DEVICE_ID as a test device; the
        // listener callbacks take no action.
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

        // The null checks keep these AdView lifecycle calls from failing if onCreate did not get
        // as far as assigning the banner.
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
        // Cancels whichever timer is current when the activity is destroyed.
        if (pause != null) {
            pause.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
