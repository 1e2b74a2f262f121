/*
 * Drives the timed screen for one exercise of this HIIT class. The exercise GIF is loaded from
 * assets and animated, the title is shown, and a 40-second countdown updates a seconds readout and
 * a progress bar on a 100 ms tick. When the countdown ends undisturbed, onCountdownFinish
 * whistles, speaks the next exercise's name and replaces the screen with Pause_14. Interruptions
 * raise the shared isPaused flag, and leaving also raises isCanceled; each tick checks both and
 * cancels its own timer, so only the Continue button resumes, by rebuilding the timer from
 * timeRemaining. The previous and next buttons jump to Pause_13 and Pause_14, and the "voz" and
 * "pito" preferences, true by default, switch speech and the whistle.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.DialogInfoClases10;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Seconds per exercise; it gives both the timer length (duration * 1000 ms) and the progress
     * divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Raised by pause, info, detail, share, close and back; the timer reads it on every tick and
     * in onFinish, and only Continue lowers it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is left, so no later onFinish can open a pause screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds recorded by the last unpaused tick; Continue builds its new timer
     * from this value, which is 0 until such a tick has run.
     */
    private long timeRemaining = 0L;
    private AdView mBottomBanner;
    //Ejercicio actual
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //Próximo ejercicio
    String ejercicioNext;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView btInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog halts the GIF and pauses, so the countdown stops on its next tick and
        // waits for Continue.
        btInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases10(MainActivity13.this);
            }
        });

        //EJERCICIO ACTUAL (CLASE 10 EJERCICIO 12)
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        //PRÓXIMO EJERCICIO (CLASE 10 EJERCICIO 13)
        ejercicioNext = getResources().getString(R.string.trx_13);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The whole GIF asset is read into a byte array for the view; an IOException is swallowed,
        // leaving the view without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the anonymous listener below, which passes them as "titulo", "desc",
        // "gif" and "video" extras to DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView image_tool = (ImageView) findViewById(R.id.ejer13);
        image_tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Showing the detail screen pauses first, so the countdown does not run on while it covers
        // this one.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40, so the first timer runs 40000 ms and progress is divided by 400.
        duration = Integer.parseInt(String.valueOf("40"));

        // Set up bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner, assigned on the line above.
        setUpBottomBanner();

        ImageView btstart = (ImageView) findViewById(R.id.continuar);
        btstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping Continue mid-countdown does not restart the
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer before replacing the field keeps a single timer
                // writing to the readout.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer covers only the remaining time, ticking every 100 ms like
                // the first.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause or exit seen on any tick cancels this timer; timeRemaining then
                        // keeps the value from the tick before.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Percent of time left: 30000 ms / (40 * 10) = 75, and 250 ms / 400 =
                            // 0 by integer division.
                            int progPercent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progPercent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out after a pause or exit must not trigger the finish
                        // sequence.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue uses ttsManager, which onCreate sets before any click can be
                // handled.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView btpause = (ImageView) findViewById(R.id.pausa);
        btpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops the GIF, speaks if enabled and raises the flag; the countdown
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags go up before the screen closes, so the countdown can neither tick on
                // nor finish into a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(s);
                }
                // Back leads to Pause_13; overridePendingTransition(0, 0) suppresses the
                // transition animation, and finish removes this screen from the back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(s);
                }
                // Forward leads to Pause_14, the same screen a finished countdown opens.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btClose = (ImageView) findViewById(R.id.buttonClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog leaves isPaused set, so closing it with Cerrar or Continuar
                // keeps the countdown stopped until Continue is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button_link_below = (ImageView) findViewById(R.id.buttonShare);
        button_link_below.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing pauses the exercise, then offers a plain-text store link through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar empties from the far end as the percentage drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Created after textView, progressBar and ttsManager are set, since its ticks and
        // onCountdownFinish use them; it runs duration * 1000 = 40000 ms with 100 ms ticks.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progPercent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progPercent);
                    timeRemaining = millisUntilFinished;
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
        // The GIF is started each time the screen becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a super call, Back never closes the screen directly; it shows the close dialog
        // and pauses.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish when neither flag is set. It zeroes the bar, whistles and speaks
     * the next exercise per preferences, then swaps to Pause_14 without animation and finishes
     * this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s =  getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(s);
        }
        Intent in = new Intent(this, Pause_14.class);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device on the request before loading the banner.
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

    /**
     * The constructor itself builds and shows the dialog, so callers only create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, which, like Cerrar and Continuar, only
            // closes it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            cButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            bExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting raises isCanceled so the stopped timer cannot finish into Pause_14.
                    // finishAffinity then closes this activity and those below it sharing its
                    // affinity before Clase10Activity is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase10Activity.class));
                }
            });

            bCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Resume the AdView
     */
    @Override
    public void onResume() {
        super.onResume();
        // These checks keep the AdView calls safe in case the banner view was not found in the
        // layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pause the AdView
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroy the AdView
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any running countdown from updating views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
