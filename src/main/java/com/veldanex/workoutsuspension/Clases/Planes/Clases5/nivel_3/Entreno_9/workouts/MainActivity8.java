/*
 * Runs one timed exercise screen of a workout: it shows the exercise's name and animated GIF,
 * counts 45 seconds down on a text view and a progress bar, and then hands over to Pause_9. Two
 * flags, isPaused and isCanceled, are shared by every click handler and by the CountDownTimer
 * callbacks. The handlers only set these flags, and the running timer cancels itself on its next
 * tick. Resuming builds a fresh timer from timeRemaining. The left and right arrows, the natural
 * end of the countdown and the exit dialog each close the screen. Spoken cues (preference "voz")
 * and a whistle (preference "pito") accompany the transitions.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds, set to 45 in onCreate; it is also the divisor that scales
     * remaining milliseconds into progress-bar units.
     */
    private int duration;
    /**
     * Set by the pause, info, share, close and back actions and cleared only by the continue
     * button; tick and finish callbacks read it to decide whether to keep counting.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (arrows or exit dialog), so a timer that is still
     * alive can never trigger onCountdownFinish afterwards; continue clears it along with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a live tick, so it survives a pause and becomes the starting
     * length of the timer the continue button creates.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    ImageView ejer8;
    ImageView ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel3Entreno9(MainActivity8.this);
            }
        });

        // These values feed the title, the detail screen extras, and the spoken "next"/"current"
        // announcements below.
        ejercicioName = (getResources().getString(R.string.z37));
        ejercicioDesc = (getResources().getString(R.string.Desc_z37));
        ejercicioGif = ("z37.gif");
        ejercicioVideo = ("rOmAC7jScvU");
        ejercicioNext = (getResources().getString(R.string.z32));
        ejer8 = findViewById(R.id.ejer8);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);
        ImageView imageVideo = findViewById(R.id.image);
        imageVideo.setImageResource(R.drawable.clases_05);
        TextView titleEjercicio = findViewById(R.id.titulo);
        titleEjercicio.setText(ejercicioName);

            // The GIF is read from assets into a byte array; if the asset cannot be opened the
            // exception is swallowed and the view stays empty, while later start/stop calls still
            // go to it.
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) {
            }


        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ejer8.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent secondActivity = new Intent(MainActivity8.this, DetailActivityClases.class);
                secondActivity.putExtra("titulo", titu);
                secondActivity.putExtra("desc", des);
                secondActivity.putExtra("gif", g);
                secondActivity.putExtra("video", v);
                startActivity(secondActivity);
            }
        });
        // Both "voz" and "pito" default to true when the user has never set them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause; it reuses timeRemaining, so the bar and the
                // seconds pick up where the previous timer stopped.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 maps the full 45000 ms to 100 (45000/450)
                            // and, for example, 22500 ms to 50, so the bar goes from 100 down to 0
                            // over the exercise.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });
        // Pausing only raises the flag; the running timer notices within one 100 ms tick, cancels
        // itself and keeps the last timeRemaining for continue.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before finish() so the timer, still ticking until
                // cancelled, cannot reach onCountdownFinish and start a second navigation.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String ejer= ejercicioName;
                    ttsManager.initQueue(sn + ejer);
                }
                Intent goToMainActivity = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(goToMainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String ejer= ejercicioNext;
                    ttsManager.initQueue(sn + ejer);
                }
                // Skipping forward goes to the same Pause_9 screen and speaks the same
                // announcement as the natural end of the countdown.
                Intent goToMainActivity = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(goToMainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The dialog is created first; the flag set afterwards stops the timer, so
              // dismissing the dialog leaves the exercise paused until continue is pressed.
              new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" ;
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls
        // toward 0.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is created before onCreate returns, so every click handler and the
        // finish callback find it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Both timers stop themselves through the flags: every 100 ms tick checks isPaused and
        // isCanceled and calls cancel() once either is set. Pausing therefore ends this timer, and
        // the continue button starts a new one from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so at 44999 ms the text reads 44 and the final
                    // partial second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that is paused or cancelled may still reach onFinish; this guard keeps
                // it from navigating in that case.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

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

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the exit dialog and pauses the timer
        // and animation, the same as the close button.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog entirely in its constructor, so callers just
     * create an instance. It is cancelable, so a tap outside also dismisses it without any change
     * to the paused state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the timer cancelled before closing ensures it never fires
                    // onCountdownFinish once the routine is abandoned.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity clears this task's activities, and the workout overview
                    // Clase5Nivel3Entreno9 is then started as the screen the user returns to.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }

    /**
     * Shared end-of-exercise path reached only from onFinish when neither flag is set: zero the
     * bar, optionally whistle and announce the next exercise, then replace this screen with
     * Pause_9 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String ejer= ejercicioNext;
            ttsManager.initQueue(sn + ejer);
        }
        Intent ir = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(ir);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner ad into the bottom AdView; the listener callbacks are empty, so ad events do
     * not affect the timer or flags.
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

        // The banner follows the activity lifecycle: paused in onPause, resumed here, destroyed in
        // onDestroy.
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
        // Cancelling here stops a timer left running when the activity is destroyed, so it cannot
        // update views or start navigation afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Assigned in onCreate just before setUpBottomBanner uses it; the lifecycle methods still
     * null-check it.
     */
    private AdView mBottomBanner;
}
