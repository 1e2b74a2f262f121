/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a progress bar and a seconds label, and
 * moves on to a pause screen when time runs out. Two flags shared with every click handler,
 * isPaused and isCanceled, control the CountDownTimer: a running timer cancels itself on its next
 * tick once either flag is set, and its onFinish then does nothing. Resuming builds a new timer
 * from timeRemaining, the value stored at the last tick. The arrows jump to Pause_5 or Pause_6 and
 * close this screen, optional speech announces each step, and a bottom ad banner follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases20.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases20.Clase20Activity;
import com.veldanex.workoutsuspension.Clases.Clases20.DialogInfoClases20NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases20.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases20.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It is used both to start the timer (times 1000) and to scale the
     * progress bar (times 10).
     */
    private int duration;
    /**
     * Set by every button that interrupts the exercise. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer still running skips its tick work and its
     * finish step.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The continue button uses it to start a new timer from
     * the same point.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Passed to the ad request as a test device ID.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z09);
        ejercicioDesc = getResources().getString(R.string.Desc_z09);
        ejercicioGif = "z09.gif";
        ejercicioVideo= "L-LGD9r77wg";
        ejercicioNext= getResources().getString(R.string.z10);

        ImageView fondo= findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_20);
        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the app's assets into memory. If the read fails, the
            // exception is swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final local copies that the details click handler captures and sends as intent extras.
        final String title= ejercicioName;
        final String description= ejercicioDesc;
        final String gifName= ejercicioGif;
        final String videoId= ejercicioVideo;
        ImageView ejer4= findViewById(R.id.ejer5);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonDetails = findViewById(R.id.info);
        buttonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here makes the running timer cancel itself on its next tick, so the
                // countdown does not run out while the details screen is open.
                isPaused= true;
                Intent intent =new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The result is 40, i.e. a 40000 ms countdown.
        duration = Integer.parseInt("40");

        ImageView infoClases= findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                new DialogInfoClases20NoEquip(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar= findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing continue while the countdown is already running is ignored, which keeps
                // two timers from running at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long timeRemaining = MainActivity5.this.timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has normally cancelled itself on a tick already. Cancelling it
                    // again makes sure only the new one drives the screen.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a 0–100 scale. With duration 40 the
                            // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity5.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Without this guard, a timer that reached zero after a pause or
                        // navigation would still start the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (
                        sharedPref.getBoolean("voz", true)) {
                    String initText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initText);
                }
            }
        });

        ImageView pausa= findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String initText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initText);
                }
                // The flag is set after the announcement. The timer stops on its next tick, within
                // about 100 ms, and timeRemaining keeps that tick's value.
                isPaused = true;
            }
        });

        ImageView left= findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the old timer before the new screen opens, so it cannot
                // also fire onCountdownFinish.
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initText = getResources().getString(R.string.pausa);
                    String initText2 = ejercicioName;
                    ttsManager.initQueue(initText + initText2);
                }

                Intent paused = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(paused);
                // Turns off the activity transition animation so the switch to the pause screen is
                // instant.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack. The pause screen replaces it
                // rather than stacking on top.
                finish();

            }
        });

        ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initText = getResources().getString(R.string.pausa);
                    String initText2 = ejercicioNext;
                    ttsManager.initQueue(initText+initText2);
                }

                // Goes to the same Pause_6 screen that the countdown's own finish opens.
                Intent paused = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(paused);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        ImageView buttonClose= findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object is not kept. Its constructor builds and shows the dialog
                // itself.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                // The countdown stays paused after the dialog is dismissed with close or continue,
                // so the user must press continue to resume.
                isPaused= true;
            }
        });

        ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(
                        sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it shrinks toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the timer starts. The click handlers reach ttsManager only on a click,
        // after onCreate has finished, so they never see it null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds × 1000 = 40000 ms, ticking every 100 ms.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity5.this.timeRemaining = millisUntilFinished;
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
        // Restarts the GIF every time the screen becomes visible, whatever the isPaused value is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It opens the exit dialog and pauses the
        // countdown, like the close button.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog for leaving the routine. Only its exit button leaves the screen; the
     * close icon and the continue button just dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase20Activity.class));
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
     * Runs only when a timer reaches zero with neither flag set. It empties the bar, plays the
     * whistle and announces the next exercise if those preferences allow, then replaces this
     * screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle is on unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String initText = getResources().getString(R.string.pausa);
            String initText2 = ejercicioNext;
            ttsManager.initQueue(initText+initText2);
        }
        Intent pause_5 = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(pause_5);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with the test device added, then attaches a listener whose callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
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

        if (mBottomBanner != null) {
            // Null check because lifecycle methods forward to the banner only once it has been
            // found in the layout.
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
        if (countDownTimer != null) {
            // Stops tick callbacks after the activity is destroyed, so they no longer touch its
            // views.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
