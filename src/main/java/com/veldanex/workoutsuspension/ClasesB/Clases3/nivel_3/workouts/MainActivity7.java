/*
 * Runs one timed exercise of a guided routine: it shows the exercise title and an animated GIF
 * read from assets, then counts 40 seconds down on a text view and a rotated progress bar before
 * opening Pause_15. The buttons, the countdown and the lifecycle callbacks share the isPaused,
 * isCanceled and timeRemaining fields. Pause, info, share, back and the close dialog only raise
 * flags, and the running timer cancels itself on its next tick. Play starts a new timer from
 * timeRemaining, while previous (Pause_7, the screen MainActivity6 opens on finishing), next and
 * the countdown's end each open a pause screen and finish. The "voz" and "pito" preferences, on
 * when unset, gate speech and whistle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.DialogInfoClases3Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Marks the ad request built in setUpBottomBanner as coming from a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds for this exercise, fixed at 40; multiplied by 1000 for the first timer and by 10 for
     * the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Raised by pause, info, share, back and the close button; a tick that sees it cancels its
     * timer, and play acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by previous, next and the exit dialog so any pending tick or onFinish stays inert;
     * play lowers it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left after the last unpaused tick, used by play as the new timer length; 0
     * until such a tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Filled in onCreate: the shown and spoken name, the description sent to the details screen
     * (the same string as the name), the GIF asset file, the following exercise's name announced
     * on leaving, and the video id for the details screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced; countdown state is held only in fields and never written to
        // savedInstanceState.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the exercise; the timer ends on its next tick and only
                // play restarts counting.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3Nivel3(MainActivity7.this);
            }
        });

        this.ejercicioName = getResources().getString(R.string.trx_05);
        this.ejercicioDesc = getResources().getString(R.string.trx_05);
        this.ejercicioGif = "trx_05.gif";
        this.ejercicioVideo = "Le_HtGd7_SU";
        this.ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into a byte array for the view; on a read failure the view
        // stays blank and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Local copies captured by the info click listener, which passes them as extras to
        // DetailActivityClases.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Slot ejer7 shows the ic_tool_8 icon, while slots ejer9 through ejer15 are hidden below.
        ImageView herr7 = findViewById(R.id.ejer7);
        herr7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView herr9 = findViewById(R.id.ejer9);
        herr9.setVisibility(View.GONE);

        ImageView herr10 = findViewById(R.id.ejer10);
        herr10.setVisibility(View.GONE);

        ImageView herr11 = findViewById(R.id.ejer11);
        herr11.setVisibility(View.GONE);

        ImageView herr12 = findViewById(R.id.ejer12);
        herr12.setVisibility(View.GONE);

        ImageView herr13 = findViewById(R.id.ejer13);
        herr13.setVisibility(View.GONE);

        ImageView herr14 = findViewById(R.id.ejer14);
        herr14.setVisibility(View.GONE);

        ImageView herr15 = findViewById(R.id.ejer15);
        herr15.setVisibility(View.GONE);

        // Preferences are consulted later only for "voz" and "pito"; duration comes from the
        // literal below and is always 40.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "40";
        duration = Integer.parseInt(durationStr);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play is ignored unless paused, so it never starts a second timer beside one
                // still counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                // A timer that has not ticked since the pause may still be alive, so it is
                // cancelled first; paused with 12,800 ms left, play counts those 12,800 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 12,999 ms shows "12".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40,000 ms gives 100 and
                            // 12,800 ms gives 32.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer ending after a pause or exit does not advance to Pause_15.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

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
                // Pause stops the GIF, speaks the prompt and raises the flag; the timer is only
                // cancelled at its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised first so the old timer stops and never reaches
                // onCountdownFinish; the prompt repeats this exercise's name before Pause_7 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextTitle = ejercicioName;
                    ttsManager.initQueue(text + nextTitle);
                }

                // No transition animation plays, and finishing drops this screen from the back
                // stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does what onCountdownFinish does minus the whistle and progress reset,
                // opening Pause_15 at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextTitle = ejercicioNext;
                    ttsManager.initQueue(text + nextTitle);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor shows the dialog; the exercise remains paused after the dialog
                // is dismissed until play is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing pauses the exercise and offers the app's store link as plain text
                // through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part shrinks toward the end opposite to an unrotated
        // bar as progress falls from 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts so onCountdownFinish and the button prompts always
        // find it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Started last because its callbacks need progressBar, textView and ttsManager assigned;
        // 40 seconds gives 40,000 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Self-cancelling here is how every pause and exit takes effect; only play and
                // onDestroy cancel a timer otherwise.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Only the GIF restarts when the screen is visible again, e.g. back from the details or
        // share screen; counting waits for play.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back skips super, so it never leaves directly; it pauses and asks through the exit
        // dialog.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation built, wired and shown by its constructor; no reference to the instance is
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable by the back key, untitled, and drawn on a transparent window so only the
            // layout's own shape shows.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses; the exercise stays paused until play.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Canceling first keeps the still-running timer from calling onCountdownFinish
                    // and opening Pause_15 after the routine has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before Clase3ActivityNivel_3 starts.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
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

    /**
     * Reached only from a timer's onFinish with neither flag set: clears the bar, whistles if
     * "pito" is on, speaks the pausa text plus the next exercise's name if "voz" is on, then opens
     * Pause_15 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextTitle = ejercicioNext;
            ttsManager.initQueue(text + nextTitle);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The listener overrides only defer to the default AdListener behaviour.
     */
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity.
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
        // Cancels a timer still counting so it cannot run onCountdownFinish after destruction; the
        // banner is destroyed afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
