/*
 * Runs a 25-second rest countdown for one exercise, showing its title and looping GIF, and then
 * moves on to MainActivity6 by itself. onCreate sets everything up: it loads the exercise strings,
 * starts a CountDownTimer whose ticks update a seconds label and a progress bar, and attaches
 * handlers for info, details, share, close, pause, continue and left/right navigation. The
 * handlers and the timer share isPaused, isCanceled and timeRemaining. Setting either flag makes
 * the next tick cancel the timer, and continue builds a fresh timer from the last saved remaining
 * time. When a timer finishes while not paused, it can whistle, speak the exercise name and open
 * MainActivity6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * The info, details, share, close, pause and back actions stop this GIF. Continue and onStart
     * start it again.
     */
    private GifImageView gifImageView;
    /**
     * Filled in onCreate. ejercicioName is the title, and it is spoken on a normal finish or when
     * moving right. ejercicio0Name is spoken only when moving left.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the divisor for the progress value, so the bar
     * starts at 100 whatever the length is.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the rest and cleared only by continue. While it is true,
     * the next tick cancels the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through the arrows or the dialog's exit button. It stops the
     * timer in the same way as isPaused, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an unpaused tick. Continue restarts from this value, so
     * it is still 0 if continue runs before any tick has stored it.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown. The timer halts on its next tick
                // and stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name, read below through getAssets(). It is also passed as the "gif" extra to
        // the detail screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened, the IOException is caught and onCreate carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej6 = (ImageView) findViewById(R.id.ejer6);
        ej6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo. Only ejer6 is
        // recoloured here.
        ej6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageInfo = (ImageView) findViewById(R.id.image);
        imageInfo.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String descEjercicio = ejercicioDesc;
        final String tituloEjercicio = ejercicioName;
        final String gifEjercicio = ejercicioGif;
        final String videoEjercicio = ejercicioVideo;


        LinearLayout infoCuadro = (LinearLayout) findViewById(R.id.info);
        infoCuadro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video id
                // under the keys "titulo", "desc", "gif" and "video".
                Intent detailIntent = new Intent(Pause_6.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", tituloEjercicio);
                detailIntent.putExtra("desc", descEjercicio);
                detailIntent.putExtra("gif", gifEjercicio);
                detailIntent.putExtra("video", videoEjercicio);
                startActivity(detailIntent);
            }
        });

        // Hides the indicator views ejer9 through ejer15 in the shared layout.
        ImageView ej9 = findViewById(R.id.ejer9);
        ej9.setVisibility(View.GONE);
        ImageView ej10 = findViewById(R.id.ejer10);
        ej10.setVisibility(View.GONE);
        ImageView ej11 = findViewById(R.id.ejer11);
        ej11.setVisibility(View.GONE);
        ImageView ej12 = findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);
        ImageView ej13 = findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);
        ImageView ej14 = findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);
        ImageView ej15 = findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPause = findViewById(R.id.textPausa);
        textoPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 25 here.
        duration = Integer.parseInt("25");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors the direction in which it fills as progress
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Vocalizado
        ttsManager = new TTSManager();
        // Initialised once and reused for every spoken cue: pause, continue and the exercise
        // names.
        ttsManager.init(this);

        // Timer
        final long millisInFuture = duration * 1000;
        // 25 * 1000 gives 25000 ms in total, with a callback every 100 ms.
        final long countDownInterval = 100;


        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only an unpaused, uncancelled tick updates the UI and timeRemaining. Otherwise
                // the timer cancels itself, and that is how a pause takes effect within one 100 ms
                // interval.
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated. For example, 24900 ms shows 24.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // duration * 10 is one hundredth of the total milliseconds, so the value runs
                    // from 100 down to 0. For example, 25000 / 250 = 100 at the start and 12500 /
                    // 250 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a finish that arrives after a pause or exit would still open
                // the next screen.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken name are both on when the "pito" or "voz" preference
                // has never been saved.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity and the ones below it with the same affinity.
                // The arrow buttons only call finish().
                finishAffinity();
            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button opens the exit confirmation and pauses the countdown, just as
                // back does.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown, then offers a plain-text message through the
                // system chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so repeated taps cannot start a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The old timer is cancelled before it is replaced, so only one timer writes the
                // shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time. For example, after a pause at 14300 ms, the new
                // timer counts down from 14300 ms and the bar continues from 14300 / 250 = 57. The
                // tick and finish bodies repeat the first timer's, so a change to one must be made
                // in both.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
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
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and speaks the cue. The running timer sees the flag on
                // its next tick and cancels itself, leaving timeRemaining ready for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops before MainActivity5 opens. The name
                // spoken is ejercicio0Name, not the exercise shown here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }

                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity6 at once, announcing
                // ejercicioName as a normal finish does. It plays no whistle and calls finish()
                // instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever isPaused is. The
        // countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog, so callers only write new DialogCerrarRutina(...).
     * The cross and the Continuar button just dismiss it, and the countdown stays paused until the
     * activity's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina= new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button salir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button continuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that any timer callback that still arrives does
                    // nothing. The activity then finishes and opens Clase5Nivel3Entreno8.
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class));                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds an ad request with DEVICE_ID registered as a test device and loads it into the
        // bottom banner. Both listener callbacks are empty.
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
        // Passes the activity's resume on to the banner, if there is one.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the activity's pause on to the banner, if there is one.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, either the original or one that continue created, so
        // no tick or finish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
