/*
 * Runs one timed exercise of class 7. It shows the exercise's GIF and name, counts 25 seconds down
 * on a text view and a progress bar, and then opens the next pause screen. A CountDownTimer is
 * rebuilt from timeRemaining each time the user resumes. The shared isPaused and isCanceled flags
 * let any button stop the running timer, which checks them on every 100 ms tick. The back, next
 * and timer-end paths speak through TTSManager when the "voz" preference is on, start a Pause
 * activity and finish this one, and an exit dialog stands between the user and leaving the
 * routine.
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
import com.veldanex.workoutsuspension.Est.Clases.Clases7.pause.Pause_5;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Eight slots of the shared layout that this exercise does not use; onCreate hides all of
     * them.
     */
    ImageView ejer8;ImageView ejer9;ImageView ejer10;ImageView ejer11;ImageView ejer12;ImageView ejer13;ImageView ejer14;ImageView ejer15;
    /**
     * Details of this exercise; ejercicioNext is the name spoken when moving on to the following
     * screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioNext,ejercicioGif,ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, pause, close, share and back-key actions; the running timer cancels itself
     * on its next tick while it is true, and the continue button only acts when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving the screen (back, next, exit dialog) so a timer still ticking stops and its
     * onFinish does not open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, used for the first timer and as the divisor that turns
     * milliseconds into a progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Test device id added to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //Detail
        ejercicioName = getResources().getString(R.string.est_30);
        ejercicioDesc = getResources().getString(R.string.Desc_est_30);
        // Asset file name, read into the GIF view below and passed on to the detail screen.
        ejercicioGif = "est_30.gif";
        ejercicioVideo = "O9AK6EPr034";
        ejercicioNext = getResources().getString(R.string.est_51);
        //image
        ejer8 = (ImageView) findViewById (R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById (R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById (R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById (R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById (R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById (R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById (R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById (R.id.ejer15); ejer15.setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById (R.id.image); image.setImageResource(R.drawable.est_clases_07);
        //titulo
        TextView titulo = (TextView) findViewById (R.id.titulo); titulo.setText(ejercicioName);
        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF from assets into memory; if the asset cannot be opened, the
        // IOException is swallowed and the view stays empty while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Detail
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        //tool
        ImageView tool = (ImageView) findViewById(R.id.ejer5); tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the exercise; the timer cancels on its next tick, and
        // after returning the user resumes with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 25-second length; the string is parsed, so a non-numeric value here would throw
        // NumberFormatException during onCreate.
        String time = "25";
        duration = Integer.parseInt(time);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //iniciar
        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while already running, so a second timer is never started over a
                // live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // The old timer is cancelled explicitly as well, in case it has not yet reached a
                // tick that would cancel it.
                if (timer != null) {
                    timer.cancel();
                }
                // Starts from the saved remaining time; for example, paused at 14300 ms it first
                // shows 14 and a progress of 14300 / 250 = 57.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each timer checks the shared flags on every tick and cancels itself. A
                        // pause therefore takes effect up to 100 ms late.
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
                        // Keeps a paused or cancelled run from opening the next screen if the
                        // timer still reaches its end.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // The "voz" preference defaults to true, so speech is on unless the user turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        //pausar
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and raises the flag; the timer stops itself on the next
                // tick, with timeRemaining kept at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused=true;
            }
        });

        //atras
        ImageView atras = (ImageView) findViewById(R.id.left);
        // Goes back to the pause screen before this exercise; both flags are raised first so the
        // timer left behind neither updates views nor fires onCountdownFinish.
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                String str = getResources().getString(R.string.pausa);
                String str2 = ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(str + str2);
                }
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //siguiente
        ImageView next = (ImageView) findViewById(R.id.right);
        // Skips ahead to the pause that follows this exercise, the same screen reached when the
        // countdown ends.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                String str = getResources().getString(R.string.pausa);
                String str2 = ejercicioNext;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(str + str2);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; dismissing the dialog leaves the exercise paused until
        // continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses while the share chooser is open; continue resumes from timeRemaining.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);

        //textView
        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //contador
        int durationInSeconds = duration;
        // 25 seconds become 25000 ms, ticking every 100 ms.
        int durationInMillis = durationInSeconds * 1000;
        timer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 25 the divisor is 250, so 25000 ms maps to 100, 12500 ms to 50
                    // and the last ticks to 0.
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
        };
        // The first countdown starts as soon as the screen is created, without waiting for a tap.
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the activity becomes visible; the timer is not touched, so a
        // paused exercise stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        String str = getResources().getString(R.string.pausa);
        String str2 = ejercicioNext;
        if (sharedPref.getBoolean("voz", true)) {
            ttsManager.initQueue(str + str2);
        }
        // Moves to the next pause screen without a transition and finishes this exercise.
        Intent i = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers create it only for that
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raising isCanceled as well keeps the finished activity's timer from firing
                    // onCountdownFinish.
                    isCanceled = true;
                    // Returns to the class overview screen and then finishes this exercise.
                    Intent intent = new Intent(getApplicationContext(), Clase7Activity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The listener's callbacks are empty, so load success or closing changes nothing on
        // screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick touches views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
