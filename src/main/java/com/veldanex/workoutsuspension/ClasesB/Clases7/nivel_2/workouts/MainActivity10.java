/*
 * Runs another timed exercise screen of the same routine. It shows the GIF and title and counts
 * down from the duration in seconds, updating a seconds label and a progress bar. At zero it plays
 * a whistle, speaks a cue and replaces itself with Pause_11. The left and right buttons skip
 * straight to Pause_10 or Pause_11, each with its own spoken cue. Pause, info, share, close and
 * back set isPaused, which the running timer checks on every tick to cancel itself. Continue
 * rebuilds a timer from timeRemaining, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.DialogInfoClases7Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_10;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_2.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, converted to milliseconds for the first timer and used as the
     * scale for progress.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Raised by every interrupting control and cleared only by continue. A running timer cancels
     * itself once it reads true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a pending tick or onFinish does no UI work and does
     * not start another pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds saved by the last live tick, and the starting point for continue. It
     * is 0 until some tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never re-runs onCreate and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses both GIF and countdown; only continue restarts the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(MainActivity10.this);
            }
        });

        // Fixed exercise data. Name, description and next cue all come from one string resource,
        // and the GIF is loaded by that name from the app assets.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "zo6UENcKIsg";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read whole into a byte array for the view. An IOException is swallowed,
        // so the screen runs without animation but the timer still counts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Values captured at setup for the detail-screen Intent extras "titulo", "desc", "gif" and
        // "video".
        final String title=ejercicioName;
        final String description=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // Opening details leaves the countdown paused on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // "voz" switches the spoken cues and "pito" the whistle; both are read with a default of
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer gets 40000 ms.
        duration = Integer.parseInt("40");

        //--------PUBLICIDAD----------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue acts only after a pause, so a running countdown never gets a second
                // timer. Both flags are then cleared, otherwise the new timer's first tick would
                // cancel it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copy of the saved time taken before the old timer is cancelled and replaced, so
                // the new countdown starts where the last live tick left off.
                long timeToResume = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToResume, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds by integer division: 15999 ms shows 15, and the last
                            // second shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time in hundredths of the full duration. With 40 seconds
                            // the divisor is 400, so 40000 ms gives 100, 10000 gives 25 and under
                            // 400 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            // Kept up to date on every live tick so a pause can resume from here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or exit right at the end blocks the move to Pause_11, which
                        // would otherwise happen after the user had paused or left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only while "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself, keeping timeRemaining.
                isPaused = true;
            }
        });


        final ImageView anterior = (ImageView) findViewById(R.id.left);

        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised before leaving so the old timer stops on its next tick and
                // its onFinish cannot navigate too.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // This cue appends ejercicioName to the "pausa" string and goes to Pause_10,
                    // while the right button appends ejercicioNext and goes to Pause_11.
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Inicia la segunda actividad
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // No transition animation; finish keeps this screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView siguiente = (ImageView) findViewById(R.id.right);

        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }
                // Inicia la segunda actividad
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing it without exiting leaves the
                // countdown paused until continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing through the system chooser pauses the countdown, and it stays paused on
                // return.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The views and TTS helper used by the timer callbacks are set up before the timer starts.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it empties toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long timeToResume = duration * 1000;
        // First countdown of duration * 1000 = 40000 ms, with the same tick and finish rules as
        // the timer built by continue.
        countDownTimer = new CountDownTimer(timeToResume, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF plays while the screen is visible and stops on onStop, independent of the
        // countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the exit dialog plus a pause, the same as the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // 1ยบ ESTABLECEMOS LA VENTANA EMERGENTE
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back just dismisses the dialog and isPaused stays true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is raised first so no pending tick or onFinish navigates.
                    // finishAffinity then closes this task's activities below and including this
                    // one before the routine screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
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

    /**
     * Entered only from an onFinish with both flags clear. It zeroes the bar, plays the optional
     * whistle, speaks "pausa" plus the next exercise, and swaps in Pause_11 without animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // Play sound if enabled
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Speak text if voice is enabled
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Inicia la segunda actividad
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * The banner request marks DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {

        // Set up the AdRequest with a test device to avoid receiving invalid traffic.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);
        // Set up the ad loading callback.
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

        // Banner resume, pause and destroy mirror the activity lifecycle; the null checks skip a
        // missing banner view.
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
        // Cancelling the timer stops ticks from reaching views of the destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
