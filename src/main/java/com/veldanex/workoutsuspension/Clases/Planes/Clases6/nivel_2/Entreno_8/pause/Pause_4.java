/*
 * Runs a 35-second get-ready countdown for the exercise named by string z01, then opens
 * MainActivity4. onCreate loads the exercise's title, GIF and detail extras, starts a
 * CountDownTimer that drives a seconds label and a rotated progress bar, and wires controls to
 * pause, resume, show info or details, share, or leave. Leaving goes to MainActivity3,
 * MainActivity4 or Clase6Nivel2Entreno8. The listeners and the timer coordinate through isPaused,
 * isCanceled and timeRemaining. A set flag makes the next tick cancel the timer and blocks
 * onFinish, and continue builds a new timer from the last ticked time. Voice and whistle cues
 * follow the voz and pito preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to the banner's ad request through addTestDevice.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private TextView textView;
    /**
     * Seconds of countdown. It also feeds the progress divisor duration * 10, so it has to be set
     * before the timer starts and must not be 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Initialised in onCreate and shared by every voice cue on this screen.
     */
    private TTSManager ttsManager = null;

    /**
     * Raised by each interrupting control. The timer only notices it on the following tick, and
     * cancels itself then.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when this screen is being left; while it is set, onFinish returns without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run while unpaused. Continue resumes from it, and it is 0 until
     * the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken only by the left button. ejercicioName titles the screen and is
     * spoken on finish and by the right button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses before showing the info dialog; closing it leaves the countdown paused until
        // continue is pressed.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(Pause_4.this);
            }
        });

        // z78 is announced when moving left. z01 and its description, GIF and video belong to the
        // exercise announced when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // If reading the asset throws, the view stays blank, but the other controls and lifecycle
        // methods still start and stop it.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        // Highlights the fourth indicator. SRC_IN keeps the icon's outline and paints it
        // colorRojo.
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final locals so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout fragmentInfo = findViewById(R.id.info);
        // Opening details pauses the countdown, and returning does not resume it, because onStart
        // restarts only the GIF.
        fragmentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Hides indicators 9 to 15, so eight remain.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";

        // Parsing "35" gives 35 seconds.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain toward the opposite end from its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened: 35 * 1000 = 35000 ms.
        final long t = duration * 1000;
        countDownTimer = new CountDownTimer(t, 100) {

            public void onTick(long millisUntilFinished) {
                // Either flag makes this tick cancel the timer, so timeRemaining keeps the value
                // of the tick before.
                if (!isPaused && !isCanceled) {
                    // The label truncates, so 10999 ms shows 10. With duration 35 the divisor is
                    // 350, so 35000 ms gives 100 and 10500 ms gives 30.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the total duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Prevents a timer that ends after a pause or exit from opening MainActivity4.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = ejercicioName;
                    // Announces z01 at the moment the countdown completes.
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it with the same affinity, so back from
                // MainActivity4 does not land on this pause.
                finishAffinity();
            }
        }.start();


        // Opens the exit dialog and pauses the countdown; leaving or staying is decided in the
        // dialog.
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses before the share chooser, which carries this app's store page address as plain
        // text; returning does not resume.
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless something paused the countdown, so a tap while it runs
                // cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                // The flags are cleared before the new timer exists, so its first tick is not
                // cancelled by them.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 14000 ms, the new timer starts at 14000 ms and the bar
                // resumes at 40 (14000 / 350), since the divisor still uses the full duration.
                long t2 = timeRemaining;

                // The old timer may not have ticked since the pause. With the flags now cleared it
                // would keep updating, so it is cancelled here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(t2, 100) {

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

                    public void onFinish() {
                        // Same guarded finish path as the first timer, ending in MainActivity4 and
                        // finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets the flag; the countdown stops on its next tick, and the
                // voice says the pause string when voz is on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer cancels itself on its
                // next tick rather than firing onFinish and opening MainActivity4 as well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                // Opens MainActivity3 and closes only this activity; earlier activities in the
                // task stay.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button. The flags keep the running timer from starting
                // MainActivity4 a second time after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                // Jumps straight to MainActivity4 with the voice cue but without the whistle that
                // onFinish plays.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return to the foreground; it restarts only the GIF, so
        // a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the timer keeps whatever state the flags give
        // it.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a super call, back never closes this screen; it shows the exit dialog and
        // pauses, like the close icon.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set isCanceled and call finish and startActivity on this
     * activity. The dialog shows as soon as it is constructed.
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
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as left so any timer still live cannot navigate. finish
                    // only schedules the close, so the following startActivity still runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isPaused stays set, so the countdown stays stopped until the screen's
                    // continue control is used.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests one banner ad. Both listener callbacks are empty, so nothing on the screen reacts
     * to the load.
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Stops a timer that is still counting when the activity is destroyed by other means, so
        // its callbacks do not open MainActivity4 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
