/*
 * Shows the rest countdown before the exercise loaded in onCreate, then opens MainActivity7. One
 * CountDownTimer runs at a time. The buttons only change isPaused and isCanceled; the timer reads
 * those flags on each tick, stops itself, and records the remaining time for the continue button
 * to restart from. Besides the bottom banner, the screen keeps an interstitial ad loaded and shows
 * it when the user exits the routine from the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the sixth exercise. It runs a countdown, then opens MainActivity7, and
 * lets the user pause, resume, skip back to MainActivity6 or forward to MainActivity7.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicio0Name is the exercise spoken when going back to
     * MainActivity6.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    /**
     * Loaded in onCreate, reloaded each time it is closed, and shown only from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds. It also fixes the progress scale through the duration * 10
     * divisor.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True whenever any control has halted the countdown; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a live timer cancels itself and its onFinish returns
     * early.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last unpaused tick. It is the starting length of the timer
     * that the continue button builds.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; it stays stopped until the continue button
        // is tapped.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(Pause_7.this);
            }
        });

        // Fixed content for this screen: the previous exercise name, this exercise's title and
        // description, GIF asset and video id.
        ejercicio0Name = getResources().getString( R.string.trx_04);
        ejercicioName = getResources().getString( R.string.trx_05);
        ejercicioDesc = getResources().getString( R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the GIF asset into a byte array for the view. An IOException is ignored, leaving
        // the view without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Highlights the ejer7 step icon in red to show the current position in the routine.
        ImageView ejerSelected = findViewById(R.id.ejer7);
        ejerSelected.setImageResource(R.drawable.ic_ejercicios);
        ejerSelected.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Captured by the detail listener below as the values the fields hold at this point.
        final String titulo_m = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        // Botón para abrir la ventana de información de cada ejercicio
        LinearLayout infoEjercicio = findViewById(R.id.info);
        // Passes the exercise under "titulo", "desc", "gif" and "video" to DetailActivityClases
        // and pauses the countdown first.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_m);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Step icons ejer9 to ejer15 of the shared layout are hidden for this routine.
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

        // Anuncio banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Source of the "pito" (whistle) and "voz" (voice) switches, each treated as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; the timer below runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the falling progress value drains the bar from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Needs init before any initQueue call from the timer or buttons.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        long mMilliSecondsInFuture = this.duration * 1000;

        countDownTimer = new CountDownTimer(mMilliSecondsInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 35000 / (35 * 10) = 100 at the start; 7,000 ms left gives 20 with "7" shown,
                    // so progress falls to 0 together with the seconds.
                    int i = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(i);
                    // Only updated while counting, so a pause freezes it at the last displayed
                    // value.
                    timeRemaining = millisUntilFinished;

                }else{
                    // Both pause and the left/right skips end the timer here. Without this,
                    // onFinish could still launch MainActivity7 after the user has already left
                    // the screen.
                    cancel();
                }
            }

            public void onFinish() {
                // If a flag was set after the last tick, the end is ignored and no navigation
                // happens.
                if (isPaused || isCanceled) return;

                // Whistle and spoken exercise name announce the start of the next exercise, each
                // controlled by its own setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = ejercicioName;
                    ttsManager.initQueue(speakText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activity stack, so back from MainActivity7
                // does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // Botón para cerrar la rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses the countdown; dismissing the dialog leaves it paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then sends the store link as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonReanudar = findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no effect while the countdown is running, so taps cannot stack timers.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, so a resumed timer can complete even after an
                // exit dialog was cancelled.
                isCanceled = false;

                //reanudamos el timer
                long mMilliSecondsInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(mMilliSecondsInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration for scaling so the bar continues from its
                            // paused level instead of refilling.
                            int i = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and voice, empty bar,
                    // MainActivity7 with no animation, and the task cleared.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakText = ejercicioName;
                            ttsManager.initQueue(speakText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Stops the GIF and flags the pause; the timer cancels on its next tick, and the voice cue
        // plays if enabled.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Goes back to MainActivity6, speaking its exercise name. Both flags are set first so the
        // countdown cannot also open MainActivity7.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = ejercicio0Name;
                    ttsManager.initQueue(speakText);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Jumps ahead to MainActivity7 at once. The flags stop the pending countdown, and finish()
        // removes only this screen.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = ejercicioName;
                    ttsManager.initQueue(speakText);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Creates the interstitial with its ad unit id; the listener reloads it after each close
        // so a loaded ad can be shown next time.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        // Restarts only the GIF; whether the countdown runs still depends on the pause flag and
        // the continue button.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Anuncio banner inferior
    private void setUpBottomBanner() {
        // Builds a test-device request for the banner. The empty listener callbacks leave ad
        // events without effect here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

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

    // Anuncio interstitial
    private void requestNewInterstitial() {
        // Loads a fresh interstitial; called once from onCreate and again each time a shown ad is
        // closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Banner inferior
    @Override
    public void onResume() {
        // Resumes the banner whenever the activity resumes; the null check covers the case where
        // the banner field was never set.
        super.onResume();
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
        // Cancels the timer currently held, whether it is the first countdown or one rebuilt by
        // the continue button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Cuadro de diálogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * Showing the dialog is a side effect of construction; its buttons reach this activity's
         * flags, ads and navigation.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing the dialog only dismisses it; the countdown stays paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Unlike finish(), finishAffinity also closes the earlier screens of this task
                    // before Clase6Nivel2Entreno8 opens, and the interstitial is shown on the way
                    // out.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));

                    mInterstitialAd.show();
                    // This stops any running countdown, so it cannot later open MainActivity7
                    // behind the overview screen.
                    isCanceled = true;
                }
            });

            // Dismisses only; the screen's continue button must still be pressed to restart the
            // countdown.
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
