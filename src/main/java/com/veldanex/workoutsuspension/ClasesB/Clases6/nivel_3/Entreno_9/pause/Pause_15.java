/*
 * Runs the timed rest before the upcoming exercise named trx_08: it shows that exercise's title
 * and GIF, counts down 50 seconds on a text view and a progress bar, and then opens
 * MainActivity15. Two flags shared by every listener steer the countdown. isPaused stops it, and
 * isCanceled marks that the screen is being left. Because a CountDownTimer cannot be paused,
 * pausing cancels it at the next tick and keeps the remaining milliseconds. Resuming then starts a
 * new timer from that value. Left and right arrows jump to the neighbouring screens, and a close
 * dialog offers to return to the training overview.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only activity whose whole setup, including every listener, is created in onCreate, so
 * the later lifecycle methods assume gifImageView and the timer already exist.
 */
public class Pause_15 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Of these exercise-progress icons, only ejer11 to ejer15 are assigned to these fields in
     * onCreate. ejer10 is looked up into a local variable of the same name, so this field stays
     * null.
     */
    ImageView ejer10;
    ImageView ejer12;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer11;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Total rest length in seconds. It is the base for the first timer and for the progress
     * formula, including after a resume.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * True while the countdown is halted by the user or by any screen that covers it. Every button
     * that opens another view sets it, so the timer does not finish behind that view.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the user leaves this screen through the arrows or the exit dialog. Together
     * with isPaused it makes any late tick or finish callback do nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last honoured tick, which is the start value for the timer created
     * on resume. It stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(Pause_15.this);
            }
        });
        // ejercicio0Name is the exercise before this rest and is spoken when the left arrow is
        // used. ejercicioName is the next one and is spoken when the countdown ends or the right
        // arrow is used. The description reuses the same trx_08 string.
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";
        // Hides the progress icons for exercises 11 to 15, matching the ten-exercise length of
        // this training.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        TextView names = findViewById(R.id.titulo);
        names.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // Marks icon 10 in red, the position of the upcoming trx_08, which is also the tenth row
        // of the info dialog.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF file name and video id
                // captured as finals when onCreate ran. Later changes to the fields would not
                // reach this intent.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", Pause_15.this.ejercicioVideo.equals(v) ? v : v);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 50, so the first timer runs for 50 * 1000 = 50000 ms and ticks
        // every 100 ms.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The timer is started here, inside onCreate, so the countdown begins before the screen is
        // first visible.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, rounded down: 49950 ms displays 49,
                    // and the last second displays 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage of the full rest: each unit is duration * 10 = 500
                    // ms, so 50000 ms gives 100, 25000 gives 50 and 499 gives 0. Because the
                    // divisor keeps duration, a resumed timer continues the same scale instead of
                    // restarting at 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is the only place a pause actually stops the timer: the next tick after
                    // isPaused is set cancels it. timeRemaining keeps the value from the tick
                    // before, so a resume loses at most about 100 ms.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches its end just as the user pauses or leaves must not whistle
                // or jump to the next screen. This guard covers the window between the flag change
                // and the next tick.
                if (isPaused || isCanceled) return;
                // Both the whistle ("pito") and the voice ("voz") are on when the preference has
                // never been saved, because the default passed is true.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = ejercicioName;
                    ttsManager.initQueue(ttsGreet);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task with
                // the same affinity, so back from MainActivity15 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown. Its close or continue buttons only
                // dismiss it, so the user still has to tap continuar to restart the timer.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resuming only acts after a pause. Without this check a second tap would start
                // another timer running next to the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsGreet);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels the stopped timer explicitly, in case its cancelling tick has not
                    // run yet, so that only one timer ever drives the views.
                    countDownTimer.cancel();
                }
                // Restarts from the saved milliseconds. For example, pausing at 32400 ms left
                // gives a new 32400 ms timer whose first tick shows 32 and progress 64, because
                // 32400 / 500 = 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsGreet = ejercicioName;
                            ttsManager.initQueue(ttsGreet);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing speaks only when voice is enabled. The timer itself is stopped later, by
                // the next tick, through the shared flag.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsGreet);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are raised before leaving, so no tick or finish callback from the
                // running timer can fire the automatic jump to MainActivity15 while this activity
                // is closing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = ejercicio0Name;
                    ttsManager.initQueue(ttsGreet);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the automatic end of the countdown, the arrows call finish() and close
                // only this activity, not the activities below it.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsGreet = ejercicioName;
                    ttsManager.initQueue(ttsGreet);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on each return to the foreground, so the GIF restarts even while
        // isPaused is true. The countdown is not changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It shows the same exit dialog as the close icon and
     * pauses the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set the activity's isCanceled flag and call finish and
     * startActivity directly. Like the info dialog, it does all its work in its constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting isCanceled before finishing stops any timer callback still pending
                    // from opening MainActivity15 after the user has chosen to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds the ad request with the test device id registered and starts loading at once. The
        // listener callbacks are empty, so a load result changes nothing on this screen.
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
        // The null checks guard against lifecycle calls made before the banner is looked up in
        // onCreate.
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
        // Cancelling here stops a running timer from updating views or starting the next activity
        // after this one is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
