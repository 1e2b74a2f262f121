/*
 * Runs a 40-second countdown screen before an exercise, showing its name, an animated GIF read
 * from the assets, a shrinking progress bar, a seconds counter and a bottom ad banner. Two flags,
 * isPaused and isCanceled, are shared by all the click handlers and both timer callbacks. Setting
 * either flag makes the next tick cancel the running timer, while timeRemaining keeps the last
 * ticked value so the continue control can start a new timer from there. When a timer ends
 * unpaused, it plays a whistle and speaks the exercise name, each only if its preference allows,
 * then opens MainActivity9 and calls finishAffinity. The arrow controls jump straight to
 * MainActivity8 or MainActivity9, and closing or pressing back goes through a confirmation dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    /**
     * Added to the ad request in setUpBottomBanner as a test device identifier.
     */
    public static final  String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the screen; the running timer reads it on each tick and
     * cancels itself, and the continue control acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (either arrow, or the exit choice in the dialog), so a tick
     * or finish callback that still arrives does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; continue restarts from this value, so it can be
     * up to one 100 ms interval stale.
     */
    private long timeRemaining = 0;
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is spoken when going back to MainActivity8; ejercicioName is spoken when
     * going forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources().getString(R.string.z31);
        ejercicioName = getResources().getString(R.string.z35);
        ejercicioDesc = getResources().getString(R.string.Desc_z35);
        ejercicioGif = "z35.gif";
        ejercicioVideo = "BOc-AiqYbpA";
		
		TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array before it reaches the view; if opening or
        // reading fails, the IOException is caught and the screen carries on with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer9);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView iv = (ImageView)findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous listener below can capture them as extras for the detail
        // screen.
        final  String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final  String video = ejercicioVideo;

        LinearLayout InfoBoton = findViewById(R.id.info);
        InfoBoton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens stops the countdown at its next tick, so
                // the rest does not run out while the user reads.
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);								
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView t = (TextView)findViewById(R.id.textPausa);
        t.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds; t1 below becomes 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
        // Created once here; every spoken cue on this screen is queued through this instance.
        ttsManager.init(this);
		
		long t1 = duration * 1000;

        ImageView botonClases = (ImageView) findViewById(R.id.buttonInfoClases);
        botonClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM4NoEquip(Pause_9.this);
            }
        });

        // Ticks every 100 ms; the timer is started as soon as it is built.
        countDownTimer = new CountDownTimer(t1, 100) {

            public void onTick(long millisUntilFinished) {
                // The flags are checked here rather than in the click handlers, so a pause takes
                // effect at the next tick, and timeRemaining then stops changing.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining ms divided by duration * 10: with 40 seconds this is 40000 / 400 =
                    // 100 at the start, 20000 / 400 = 50 halfway, falling to 0. The text shows
                    // whole seconds, e.g. 39999 ms reads 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A paused or canceled timer must not whistle, speak or move on.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so sound and voice are on unless switched off.
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = ejercicioName;
                    ttsManager.initQueue(nameEjercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the ones below it in the task
                // that share its affinity.
                finishAffinity();

            }
        }.start();

        ImageView x = (ImageView) findViewById(R.id.buttonClose);
        x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the dialog also pauses, so the countdown holds while the user decides;
                // dismissing it leaves the screen paused until continue is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex." +
                        "workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored unless paused, so tapping it during a running countdown does not restart
                // the timer from the last recorded tick.
                if (!isPaused) {
                    return;
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nameEjercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
				// Snapshot of the remaining time: paused at 23450 ms, the new timer runs 23450 ms
				// and the bar resumes at 23450 / 400 = 58.
				long timeReOn = timeRemaining;
                // Cancels the old timer in case it has not yet reached a tick that would cancel it
                // itself, so only one timer drives the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from the saved remaining
                // time.
                countDownTimer = new CountDownTimer(timeReOn, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
                        }
                    }				
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if(sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String nameEjercicio = ejercicioName;
                            ttsManager.initQueue(nameEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
		
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sets the flag and stops the GIF; the timer halts at its next tick and
                // timeRemaining keeps its value for continue.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nameEjercicio);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well, so neither timer callback can open MainActivity9
                // after this screen has handed over to MainActivity8.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nameEjercicio);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Moves on like a natural finish but without the whistle, and calls finish instead
                // of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nameEjercicio = ejercicioName;
                    ttsManager.initQueue(nameEjercicio);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the screen is visible: started here, stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; like the close control, it opens the confirmation dialog and
     * pauses.
     */
    public void onBackPressed() {
            new DialogCerrarRutina(Pause_9.this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor, so creating an instance is all a caller
     * does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it the same way as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView no = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button si = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            no.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            si.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marked canceled first so a pending timer callback cannot move on to
                    // MainActivity9 once this screen has finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        AdRequest adRequest;

        // The request registers DEVICE_ID as a test device before the banner loads.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad loading and closing do not affect the
        // countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls made by the lifecycle methods.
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
        // Canceling here stops the timer from firing callbacks into a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
