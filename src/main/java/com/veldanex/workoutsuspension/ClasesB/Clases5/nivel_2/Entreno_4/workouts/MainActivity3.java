/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and its
 * animated GIF, counts down 20 seconds in 100 ms steps, and then moves on to Pause_4. The buttons
 * and the timer share two flags, isPaused and isCanceled. Each running tick stores the
 * milliseconds left in timeRemaining, and a tick that finds either flag set cancels its own timer.
 * Continue builds a new timer from the stored value. The arrows jump to Pause_3 or Pause_4, and
 * spoken cues depend on the "voz" preference. A bottom banner ad follows the activity's resume,
 * pause and destroy calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, fixed at 20 in onCreate; it gives both the start time (20 *
     * 1000 ms) and the progress divisor (20 * 10 = 200).
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Set by every button that interrupts or leaves the countdown, and cleared only by continue,
     * so a timer started by continue is the only way counting resumes.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left; together with isPaused it stops a late onFinish from
     * starting a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * The last milliseconds-left value from a running tick; continue restarts from it. It stays 0
     * until the first tick arrives.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Passed as the test device on every banner ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick while
                // the info dialog is open; it resumes only through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        // ejercicioNext is the name announced when moving forward, by the right arrow or when the
        // countdown ends.
        ejercicioNext = getResources().getString(R.string.trx_18);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into a byte array with IOUtils, and the view is given bytes
            // rather than a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the animation stays empty if the asset can't be read
        }

        // Final copies captured by the info listener below, which sends them to the detail screen
        // as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video id
                // under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timeString = "20";
        // Parsing "20" gives 20 seconds, so the first timer below starts at 20000 ms.
        duration = Integer.parseInt(timeString);


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner field must be assigned before setUpBottomBanner runs, because that method
        // loads the ad into it.
        setUpBottomBanner();


        View.OnClickListener continuar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer resumes exactly where the last running tick left off; for example,
                // a tick that stored 12340 gives a new 12340 ms countdown.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is stopped before the field is overwritten, so the
                    // replaced timer can no longer call back into this screen.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and cancels itself once paused or canceled.
                        // Because of this a paused timer ends on its next tick, within about 100
                        // ms, and never reaches onFinish.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 12340 ms shows as 12; the bar value
                            // is 12340 / 200 = 61, which falls from 100 at 20000 ms to 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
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

                // Speech plays only when the "voz" preference is true, and it counts as true when
                // the preference was never set.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speakString = getResources().getString(R.string.sn_weiter  );
                    ttsManager.initQueue(speakString);
                }
            }
        };


        ImageView contiunar = (ImageView) findViewById(R.id.continuar);
        contiunar.setOnClickListener(continuar);

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The GIF stops at once, but the countdown stops only when its next tick sees
                // isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speakString = getResources().getString(R.string.sn_pause  );
                    ttsManager.initQueue(speakString);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // open Pause_4 after this jump.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speakString = getResources().getString(R.string.pausa);
                    String  speakString2 = ejercicioName;
                    ttsManager.initQueue(speakString+speakString2);
                }
                // The screen goes back to Pause_3 and announces the current exercise name.
                // finish() removes this screen so back cannot return to it, and the zero
                // transition switches with no animation.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speakString = getResources().getString(R.string.pausa);
                    String  speakString2 = ejercicioNext;
                    ttsManager.initQueue(speakString+speakString2);
                }
                // The forward jump goes to Pause_4, the same destination a finished countdown
                // reaches, and announces the next exercise.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog opens while the countdown is paused. If the user stays,
                // continue must be pressed to restart the timer.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // Shares a plain-text store link through the system chooser after pausing the
                // countdown.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn flipped and shrinks from the opposite
        // side as the value falls.
        progressBar.setRotation(180.0F);

        // The bar and text view are assigned before the timer starts, because every tick writes to
        // them.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech helper is created before the first timer starts, because onCountdownFinish
        // speaks through it.
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long: 20 * 1000 = 20000 ms,
        // ticking every 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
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
        // The animation restarts whenever the screen becomes visible, even while isPaused is set;
        // the countdown itself stays paused until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the close dialog
        // and pauses instead.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, and the instance itself is never kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which leaves
            // isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled makes any pending onFinish do nothing. finishAffinity then closes
                    // this activity and the ones below it with the same affinity, and the workout
                    // overview screen is started again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno4.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Staying only dismisses the dialog; the countdown remains paused until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // This is reached only from a timer's onFinish when neither flag is set. It clears the
        // bar, plays the whistle if "pito" is true or unset, announces the next exercise and moves
        // to Pause_4.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String speakString = getResources().getString(R.string.pausa);
            String speakString2 = ejercicioNext;
            ttsManager.initQueue(speakString + speakString2);
        }
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);
         mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity.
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
            // Cancelling here keeps a still-running timer from ticking into, or navigating away
            // from, a destroyed screen.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
