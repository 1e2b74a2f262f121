/*
 * Runs a 40-second get-ready countdown before an exercise, showing that exercise's looping GIF,
 * then opens the MainActivity11 screen. onCreate wires everything: it loads the GIF from assets
 * and starts a 100 ms CountDownTimer that drives a seconds label and a progress bar. It also
 * attaches buttons to pause, resume, step back or forward, share, open details or leave. The timer
 * and the buttons coordinate only through the isPaused and isCanceled flags and timeRemaining:
 * pausing just sets flags, and resuming builds a fresh timer from the last remaining time. A
 * bottom banner ad follows the activity lifecycle, and an inner dialog asks before leaving the
 * routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.Clase5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.DialogInfoClases5Nivel3Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_15.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity
{
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate, then used to speak exercise names and the pause and
     * resume phrases, only when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every interrupting action (info, details, share, pause, close, back, skip). Cleared
     * only by the continue button, so a dismissed dialog leaves the countdown stopped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and the leave-routine button. It blocks onFinish from launching the
     * next screen, even if the timer still reaches its end.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Last millisUntilFinished written by a tick. The continue button uses it as the length of the
     * replacement timer, so the countdown resumes where it stopped.
     */
    private long timeRemaining = 0;
    String ejercicioName; String ejercicioDesc; String ejercicioGif; String ejercicioVideo; String ejercicio0Name;

    /* publicidad */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoBtn = (ImageView) findViewById(R.id.buttonInfoClases);
        infoBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(Pause_11.this);
            }
        });

        // Name spoken when the left button returns to the previous exercise; the other strings
        // below describe the exercise that follows this pause.
        ejercicio0Name = getResources().getString(R.string.z65);

        ejercicioName  = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif   = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        TextView tv_ejercicioNum = (TextView) findViewById(R.id.titulo);
        tv_ejercicioNum.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole asset into memory for the GIF view. If the file cannot be opened,
            // the exception is swallowed and the screen simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {}

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape but paints every opaque pixel in the red colour.
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // The details listener reads these captured values, not the fields, so it sends the
        // strings assigned just above.
        final String ejercicioNameCopy = ejercicioName;
        final String ejercicioDescCopy = ejercicioDesc;
        final String ejercicioGifCopy = ejercicioGif;
        final String ejercicioVideoCopy = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes title, description, GIF asset name and video id under the keys the
                // details activity reads. The countdown is paused first so it does not run out
                // while that screen is on top.
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioNameCopy);
                intent.putExtra("desc", ejercicioDescCopy);
                intent.putExtra("gif", ejercicioGifCopy);
                intent.putExtra("video", ejercicioVideoCopy);
                startActivity(intent);
            }
        });

        /* publicidad */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It also scales the progress value below, so changing it
        // keeps the bar spanning the same range.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction from its normal
        // fill.
        progressBar.setRotation(180);
        textView  = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms. The product is computed in int and then widened, which is fine for
        // any duration below about 2.1 million seconds.
        long totalMillis = duration * 1000;

        // The pause buttons and dialogs stop it only through isPaused and isCanceled. Each 100 ms
        // tick checks those flags and cancels itself, which means it can run for up to one more
        // tick after a button is pressed.
        countDownTimer = new CountDownTimer(totalMillis, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else
                {
                    // Integer division truncates, so 39999 ms shows "39" and the last second
                    // before finishing shows "0".
                    textView.setText("" + millisUntilFinished / 1000);

                    // Maps the remaining time to 0–100: 40000 / (40 * 10) = 100 at the start,
                    // 20000 / 400 = 50 halfway, and under 400 ms it reaches 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish()
            {
                // Guards against a timer that reaches its end after the user paused or skipped, so
                // the next screen is not opened twice or behind a dialog.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never set, so a fresh install whistles and
                // speaks.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true))
                {
                    String ejerciName = ejercicioName;
                    ttsManager.initQueue(ejerciName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the skip buttons, which call finish(), this closes this activity and
                // those below it in the task, leaving MainActivity11 as the only screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The flag is set right after the dialog is shown. The dialog is not modal for the
                // timer, which stops only at its next tick.
                new DialogCerrarRutina(Pause_11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a system chooser to share a plain-text store link. The countdown stays
                // paused until the user taps continue.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Continue only acts after a pause, so tapping it while running does not stack a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true))
                {
                    String weiter = getResources() .getString(R.string.sn_weiter);;
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets a resumed countdown finish normally.
                isCanceled = false;
                long timeLeft = timeRemaining;

                // The old timer cancels itself only on its next tick. It is cancelled here
                // explicitly before being replaced, so the shared flags, now false, cannot let it
                // keep running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is only the saved
                // remaining time. The progress formula still divides by the full duration, so the
                // bar continues from its paused position instead of refilling.
                countDownTimer = new CountDownTimer(timeLeft, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else
                        {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish()
                    {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerciName = ejercicioName;
                            ttsManager.initQueue(ejerciName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only stops the animation and sets the flag. The running timer notices on its
                // next tick, within 100 ms, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources() .getString(R.string.sn_pause);;
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Both flags are set before navigating, so the current timer's next tick cancels
                // it and onFinish cannot open MainActivity11 after the user went back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String ejerciName = ejercicio0Name;
                    ttsManager.initQueue(ejerciName);
                }

                // Returns to the previous exercise screen without a transition animation and
                // closes only this activity.
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Skips the rest of the pause. The next exercise is announced by name and opened
                // at once, without the whistle that a natural finish plays.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String ejerciName = ejercicioName;
                    ttsManager.initQueue(ejerciName);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs every time the activity becomes visible, whatever isPaused holds. The GIF can
        // therefore animate again after returning from the details or share screen while the
        // countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly. It shows the leave-routine dialog and pauses, the same as
        // the close button.
        new DialogCerrarRutina(Pause_11.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner()
    {
        // The constant is registered as a test device for this request before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the ad has no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }
            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            // Forwards the activity lifecycle to the banner so it pauses and resumes its own work
            // with the screen.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the timer when the activity is destroyed so no tick or finish callback runs
        // against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    /**
     * Built just for its side effect: the constructor inflates, wires and shows a leave-routine
     * dialog. Tapping outside also dismisses it, because it is cancelable.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar    = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissing, like the continue button below, leaves isPaused true. The user
                    // must tap the continue icon to restart the countdown.
                    dialog.dismiss();
                }
            });

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Marks the countdown canceled before closing, so a pending timer cannot open
                    // the next exercise. It then returns to the Clase5Nivel3Entreno15 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno15.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
