/*
 * Counts down a rest before the exercise in MainActivity14, then optionally whistles and speaks
 * its name and closes this screen and those below it. The left and right icons leave early, for
 * MainActivity13 or MainActivity14. Pause, info, detail, share, close and Back all raise isPaused.
 * The running timer then cancels itself on its next tick, after saving the time left in
 * timeRemaining. Continue is the only way back to counting: it replaces the timer with a new one
 * of timeRemaining milliseconds.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only activity whose fields are shared between the two timer callbacks, the click
 * listeners and the inner exit dialog.
 */
public class Pause_14 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Seconds of rest. It sets the timer length and, times 10, the divisor that turns milliseconds
     * left into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is spoken only when going back to MainActivity13. The other four describe the
     * next exercise and are shown, spoken or sent as extras.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Registered with addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True from any interruption until Continue. While it is set, ticks cancel the timer and
     * onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when leaving by an arrow or the exit dialog, so no timer still pending can start
     * MainActivity14. Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen while running. It stays 0 until the first unpaused tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown. Counting restarts only through the Continue icon.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_20);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory. An IOException is ignored, leaving the view
        // without bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ImageView ejercicioImage = findViewById(R.id.ejer14);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        int colorFiltro = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicioImage.setColorFilter(colorFiltro, PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_10);

        // Final copies for capture by the anonymous listener, holding the values assigned above.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner once, during creation.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A fixed 40 seconds, parsed from a constant string, not from the preferences.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the shrinking bar drains toward the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Ready before the timer starts, since its finish and the buttons queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);
        // 40 * 1000 = 40000 ms, computed in int and widened, with a tick requested every 100 ms.
        long originalTime = duration * 1000;
        countDownTimer = new CountDownTimer(originalTime, 100) {
            // E.g. 10000 ms left shows "10" and progress 10000 / 400 = 25. 1500 ms shows "1",
            // because the division truncates.
            public void onTick(long leftTimeInMilliseconds) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    int x = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(x);
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    // The flag check happens here, so a pause takes effect at the next tick, up to
                    // about 100 ms later.
                    cancel();
                }
            }
            // Returns early if the rest was paused or left, so only an uninterrupted countdown
            // moves on.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the screens below in the task that share this
                // affinity, so Back from MainActivity14 does not reopen this rest.
                finishAffinity();
            }
        }.start();

        // Opens the exit prompt and pauses. The returned object is not used; the constructor shows
        // the dialog itself.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_14.DialogCerrarRutina cuadro = new Pause_14.DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses first, then shares the store address as plain text through a chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which keeps a second timer from starting alongside a
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // E.g. paused with 12345 ms left, the new timer runs 12345 ms and the bar resumes
                // at 12345 / 400 = 30.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer might not have ticked since the pause, so it is cancelled
                    // here before the field is replaced.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            int x = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String inicio2 = ejercicioName;
                            ttsManager.initQueue(inicio2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Raises the flag and announces the pause. The timer stops itself at its next tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }
            }
        });

        // Only this activity finishes, so the screens below it stay in the back stack. The
        // announced name is the one for MainActivity13's exercise.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and cannot also
                // start MainActivity14 after this screen leaves.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and opens MainActivity14 at once, speaking the same name the
        // timeout would.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the animation whenever the screen is visible again, even while the countdown is
     * still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back routes through the exit prompt and pauses instead of leaving.
     */
    @Override
    public void onBackPressed() {
        Pause_14.DialogCerrarRutina cuadro = new Pause_14.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * One request with DEVICE_ID marked as a test device. Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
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

    /**
     * Resumes the banner along with the activity, if the view was found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }


    }

    /**
     * Cancels the current timer and releases the banner when the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit prompt shown from its constructor. Closing or Continue only dismiss it and leave the
     * countdown paused; Salir ends the rest and opens Clase12Activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background so the layout's own shape shows instead of the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is raised before finishing, so a pending tick or finish cannot
                    // also open MainActivity14.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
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
}
