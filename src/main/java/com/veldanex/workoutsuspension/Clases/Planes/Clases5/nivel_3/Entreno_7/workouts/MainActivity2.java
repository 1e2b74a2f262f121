/*
 * Runs one timed exercise in a workout. It shows the exercise title and a looping GIF, counts down
 * 45 seconds with a seconds readout and a progress bar, and then moves to a pause screen. One
 * CountDownTimer drives the display. The buttons never stop it directly: they set the shared
 * isPaused and isCanceled flags, and the timer callbacks check these and cancel the timer on its
 * next tick. Resuming builds a fresh timer from the last remaining time that was recorded, and
 * voice prompts and the whistle are gated by the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.DialogInfoClases5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It is also the base of the divisor that maps remaining
     * milliseconds onto the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicioName feeds the title, the detail screen and the left button's spoken prompt.
     * ejercicioNext is spoken whenever the screen moves forward.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer9, ejer10, ejer8;

    //timer
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate. The click handlers that use it can only run after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set by every control that interrupts the exercise and cleared only by the continuar button.
     * Timer callbacks read it to stop themselves.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left (left, right or the dialog's exit button), so a late
     * timer callback does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and the starting value when the countdown
     * resumes. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise. The running countdown notices
                // isPaused on its next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno7(MainActivity2.this);
            }
        });

        // Per-exercise data: title and description come from string resources, the GIF is an asset
        // file name, and the video value is an ID handed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z32);

        //ocultar ejercicios
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The five slots ejer11 to ejer15 are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Initialize header image
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Initialize exercise title
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Initialize gif image
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. On IOException the view
        // is left without content and the countdown still runs.
        byte[] bytes;
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        // MainActivity3 changes ejer3 in the same way instead.
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the four values under the keys "titulo", "desc", "gif"
                // and "video". On return only the GIF restarts (onStart), and the countdown stays
                // paused until continuar.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "45", so duration is 45 seconds.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be looked up before this call, because setUpBottomBanner loads the ad
        // into it directly.
        setUpBottomBanner();

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This guard stops a tap while the countdown is running from starting a second,
                // parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled= false;

                long remaining = timeRemaining;
                // Cancelling the old timer first means only one timer writes to the views and to
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the recorded time with a 100 ms tick, e.g. paused at 30,200 ms
                // left gives a new 30,200 ms countdown.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This check is how pausing works: within about one 100 ms tick the timer
                        // sees the flag and cancels itself, and timeRemaining keeps the last
                        // unpaused value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 44,999 ms shows "44" and the final
                            // second shows "0".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450, so 45,000 ms gives 100 and
                            // 22,500 ms gives 50, scaling the remaining time to 0..100.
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

                // The resume prompt (sn_weiter) is queued after the new timer has started.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }


            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing stops only the GIF and sets the flag. The timer ends itself on its next
                // tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that any pending callback of the running timer does
                // nothing while the activity switches.
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    // The pausa string and the current exercise name are joined directly, with no
                    // separator added here.
                    ttsManager.initQueue(pausaText + text);
                }

                // Close leads to Pause_2, while next and the natural end of the countdown both
                // lead to Pause_3.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // With no transition animation the swap to the pause screen is instant, and finish
                // closes this screen so Back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    // Moving forward announces the next exercise, as the natural end of the
                    // countdown does.
                    ttsManager.initQueue(pausaText + text);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close shows the exit confirmation and pauses. The dialog's stay buttons only
                // dismiss it, so the countdown stays paused until continuar.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text link to the app's store listing through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees reverses the direction in which the bar fills and drains on screen.
        progressBar.setRotation(180);
        // progressBar and textView are assigned before the first timer starts below, because
        // onTick writes to both.
        textView = (TextView) findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The cast to long comes before the multiply: 45 * 1000 = 45,000 ms.
        long remaining = (long) (duration) * 1000;

        // The initial countdown starts as soon as the screen is created.
        countDownTimer = new CountDownTimer(remaining, 100) {


            @Override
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

            @Override
            public void onFinish() {
                // When paused or leaving, the end is ignored. Otherwise it moves on like the right
                // button does, adding the whistle.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }


        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even while the countdown is
        // paused, because isPaused is not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never leaves directly. It only opens the exit
        // confirmation and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * The constructor builds and shows the dialog, so creating an instance is enough to display
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it and leaves the exercise
            // paused, like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            //cerrar Dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exiting marks the countdown canceled, closes this activity and those below
                    // it in the task via finishAffinity, then starts Clase5Nivel3Entreno7.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno7.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * Called only from an unpaused, uncanceled onFinish. The last tick may leave the bar above 0
     * (e.g. 500 ms left gives 1), so the bar is zeroed here.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is false; an unset key counts as true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(pausa + text);
        }

        // Goes to Pause_3, the same destination as the right button.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's callbacks are empty, so
        // load and close events have no effect.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner.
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
        // Cancelling stops a still-running timer from calling onTick or onFinish on the destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
