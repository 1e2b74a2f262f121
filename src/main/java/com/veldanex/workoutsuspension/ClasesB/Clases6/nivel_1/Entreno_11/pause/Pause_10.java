/*
 * Runs a 45-second rest countdown that shows the next exercise, with its name and GIF, a number of
 * seconds and a draining progress bar, then opens MainActivity10 when the time runs out. Every
 * click handler shares the two flags isPaused and isCanceled: a handler only sets a flag, and the
 * timer's onTick cancels the timer at its next tick. timeRemaining holds the value from the last
 * running tick, so the continue button can start a fresh timer for the rest of the pause. The left
 * and right buttons jump to MainActivity9 or MainActivity10. The close button and the back key
 * open a confirmation dialog. Whistle and voice cues depend on the "pito" and "voz" preferences,
 * which default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * These are filled once in onCreate and read by the listeners. ejercicio0Name is spoken only
     * when the left button goes back to MainActivity9. ejercicioName is both the title and the
     * name announced when moving on.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Whole seconds. duration sizes the first timer and also serves as the divisor that turns the
     * remaining milliseconds into a progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * When isPaused is true, the timer stops at its next tick and onFinish does nothing. The info,
     * detail, share, close, pause, back, left and right actions set it, and only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * isCanceled marks that the screen is being left. Like isPaused, it stops the timer and blocks
     * onFinish. Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It is still 0 if no such
     * tick has run yet.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Opening the info dialog halts the countdown. Closing that dialog does not resume
                // it, so the user has to press continue.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases6Nivel1Entreno11(Pause_10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_08);
        ejercicioName = getResources().getString(R.string.trx_23);
        ejercicioDesc = getResources().getString(R.string.trx_23);

        // This must be the name of an asset file. The same name is passed to DetailActivityClases
        // in the "gif" extra.
        ejercicioGif = "trx_23.gif";
        ejercicioVideo = "jgL64QfouPQ";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If reading the asset fails, the view stays empty. Later startAnimation and stopAnimation
        // calls still go to that same empty view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageView = findViewById(R.id.ejer10);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape and paints every visible pixel in colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // These final copies let the anonymous click listener below capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The detail screen opens on top of this one. The countdown stays halted through
                // isPaused until the user presses continue here.
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Integer.parseInt("45") gives 45, so the first timer runs for 45 × 1000 = 45,000 ms.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite side from its default
        // direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();

        // TTS is initialised before the timer starts, so both the timer's callbacks and the
        // handlers can queue speech.
        ttsManager.init(this);

        // The timer is built with 45,000 ms in total and a 100 ms interval, so a pause set by any
        // handler takes effect at the next tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling here instead of in the click handlers means each handler only has to
                // set a flag.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds: 44,999 ms shows 44, and any value
                    // under 1,000 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration × 10 = 450. Tracing it: 45,000 ms gives 100, 22,500
                    // ms gives 50 and 449 ms gives 0, so the bar moves from 100 down to 0 across
                    // the pause.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // This guard covers a pause or cancel that happened after the last tick, so no
                // whistle, speech or navigation follows.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;

                    ttsManager.initQueue(name);
                }

                // The last tick can leave a small value on the bar, so it is set to 0 explicitly
                // before leaving.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same affinity
                // in the task, so back from MainActivity10 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView imageViewCerrar = findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens and the countdown halts. Dismissing the dialog with its close
                // or continue button leaves the screen paused until the continue button here is
                // pressed.
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // A click while the timer is running is ignored, so two timers never run at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = Pause_10.this.getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(say);
                }

                gifImageView.startAnimation();

                isPaused = false;

                // isCanceled is cleared as well, so the new timer is not cancelled at its first
                // tick.
                isCanceled = false;

                // The old timer has usually cancelled itself on a tick already. This call covers
                // the case where no tick ran since the pause was set.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer restarts from the saved value. For example, a pause at 20,300 ms
                // resumes with 20 shown and progress 20,300 / 450 = 45, so the bar carries on from
                // where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String say = ejercicioName;

                            ttsManager.initQueue(say);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pausing only sets the flag, and the timer stops itself at its next tick, within
                // one 100 ms interval.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String say = Pause_10.this.getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(say);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set together with isPaused so the running timer stops and cannot
                // reach onFinish and open MainActivity10 a second time after this jump.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;

                    ttsManager.initQueue(name);
                }

                // This uses finish rather than finishAffinity, so the activities below this one
                // stay on the back stack.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and goes straight to MainActivity10, announcing the upcoming
        // exercise.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the left button, this sets both flags before leaving, so the timer cannot
                // also reach onFinish and start MainActivity10 again.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;

                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // This uses plain finish, unlike onFinish, so earlier activities in the task are
                // kept.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts whenever the screen becomes visible again, for example after the detail
        // or share screens. The countdown still waits for the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes the screen directly. It
        // opens the confirmation dialog and pauses instead.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * An inner, non-static class, so its handlers can set the activity's isCanceled flag and call
     * the activity's finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonSeguir = dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before leaving, so the halted timer can never run onFinish
                    // and open MainActivity10 after the user chose to exit.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    // Starting the next activity after finish still works, because this activity
                    // is not destroyed until the current call returns.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(intent);
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The continue button only closes the dialog. The countdown stays paused until
                    // the screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // addTestDevice makes ad requests from the listed device get test ads instead of live
        // ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the outcome of loading an ad does not change anything on
        // the screen.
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

        // mBottomBanner is null-checked here, as in onPause and onDestroy, before the banner's
        // lifecycle method is called.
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
        // Cancelling the timer on destroy keeps its callbacks from updating views or starting
        // MainActivity10 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
