/*
 * Shows the exercise named by R.string.est_30, with its GIF, an info button and a banner ad, and
 * counts down 25 seconds on a CountDownTimer that ticks every 100 ms. Each tick updates the
 * seconds label, the progress bar and timeRemaining only while isPaused and isCanceled are false;
 * otherwise the tick cancels its own timer. Continue replaces a paused timer with one seeded from
 * timeRemaining. Both timers end in onCountdownFinish, which whistles and announces ejercicioNext
 * according to the "pito" and "voz" preferences, then opens Pause_2 and finishes. Right leaves the
 * same way but without the whistle, while Left, Close and Back open the exit dialog.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set in onCreate. The timer runs duration * 1000 ms, and progress
     * divides by duration * 10.
     */
    private int duration ;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by info, share, pause, Left, Right, Close and Back, and cleared only by Continue. A tick
     * that finds it set cancels the running timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by Right and by the dialog's Exit before leaving. It blocks ticks and onFinish just as
     * isPaused does, and Continue clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and 0 before any tick has run. Continue
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Appended to the pausa string in the announcement made by Right and by onCountdownFinish.
     */
    String ejercicioNext;
    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner; nothing else reads it.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_30);
        ejercicioDesc = getResources().getString(R.string.Desc_est_30);
        ejercicioGif = "est_30.gif";
        ejercicioVideo = "O9AK6EPr034";
        ejercicioNext = getResources().getString(R.string.est_40);
        // ejer8 to ejer15 of the shared layout are set to GONE, so they take no space on this
        // screen.
        ejer8 =  findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 =  findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 =  findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView =  findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_07);

        TextView textViewTitulo =  findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset is read whole into bytes for the GifImageView. On IOException the empty
            // catch leaves the view without an animation, and onCreate continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // These final locals are captured by the info listener, which sends them as the "titulo",
        // "desc", "gif" and "video" extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView Ejer1 = findViewById(R.id.ejer1);
        Ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout Buttoninfo = findViewById(R.id.info);
        Buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                MainActivity1.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With the divisor duration * 10 = 250, 25000 ms maps to progress 100 and 12500 ms maps to
        // 50.
        duration = Integer.parseInt("25");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView Buttoncontinuar =  findViewById(R.id.continuar);
        Buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only while paused, so pressing it while the countdown runs cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer counts only this remaining time, while progress still divides by
                // the full duration * 10, so the bar resumes where it stopped. For example, 10000
                // ms gives 10000 / 250 = 40.
                long timeRemaining1 = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself on a paused tick. This also
                    // covers a pause that fell between ticks.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {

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
                        // This check also covers a pause or cancel that lands after the last tick,
                        // so onCountdownFinish does not run.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speech is queued after the replacement timer has already started.
                if (sharedPref.getBoolean("voz", true))  {
                    CharSequence text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue((String) text);
                }
            }
        });



        ImageView Buttonpausa =  findViewById(R.id.pausa);
        Buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag set below stops the countdown. The next tick cancels the timer and
                // leaves timeRemaining for Continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))  {
                    CharSequence text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue((String) text);
                }
                isPaused = true;
            }
        });
        ImageView Left = findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left does not navigate here. Like Close and Back, it opens the exit dialog and
                // pauses.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView Right = findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the running timer's later ticks and its onFinish, so
                // only this click starts Pause_2.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))  {
                    CharSequence text = getResources().getString(R.string.pausa);
                    CharSequence ejercicio = ejercicioNext;
                    // The pausa string and ejercicioNext are joined with no separator between
                    // them. The cast succeeds because getString returns a String.
                    ttsManager.initQueue((String) text + ejercicio);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish drops this screen from the back stack, and overridePendingTransition(0,
                // 0) above removes the switch animation.
                finish();
            }
        });

        ImageView ButtonClose = findViewById(R.id.buttonClose);
        ButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ButtonShare = findViewById(R.id.buttonShare);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                // The plain-text share goes through the system chooser titled "Share with".
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The listeners above use ttsManager, but no click reaches them until onCreate returns,
        // and by then it is set here.
        ttsManager.init(MainActivity1.this);
        // The product is computed as an int and then widened to long: 25 * 1000 = 25000 ms.
        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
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
        // onStart restarts only the GIF. A countdown paused by info or share stays paused until
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back shows the exit dialog and pauses instead of
        // leaving.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Asks whether to leave the routine; shown as soon as it is constructed.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context pContext) {
            final Dialog dialog = new Dialog(pContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog the same way as Close, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonExit = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so no timer callback can reach onCountdownFinish
                    // and open Pause_2 while the screen leaves for Clase7Activity.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase7Activity.class));
                    dialog.dismiss();
                    // finish() only requests the close, so the order of startActivity, dismiss and
                    // finish here does not change the outcome.
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end of the first timer and the resumed one; both callers check isPaused and
     * isCanceled before calling it. It resets the bar, whistles if "pito" is on, speaks pausa plus
     * ejercicioNext if "voz" is on, then opens Pause_2 with no transition and finishes this
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            CharSequence text = getResources().getString(R.string.pausa);
            CharSequence ejercicio = ejercicioNext;
            ttsManager.initQueue((String) text + ejercicio);
        }

        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The ad is requested once here, with DEVICE_ID marked as a test device. The listener's
        // two callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current timer is cancelled so it no longer drives this destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
