/*
 * Runs one timed exercise step of a routine: it shows the exercise title and an animated GIF from
 * assets, counts down 40 seconds on a text view and a reversed progress bar, then whistles,
 * announces the next exercise by speech and opens Pause_7. Pause state is shared through isPaused,
 * isCanceled and timeRemaining. The pause, info, share and close controls only set flags, the next
 * tick cancels the timer, and the resume button starts a new timer from the saved time. The left
 * and right arrows leave early for Pause_6 or Pause_7, while the back key and close button open an
 * exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner's request is built.
     */
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 40 in onCreate; the first timer runs for duration * 1000
     * ms and the progress formula divides by duration * 10.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that halts or leaves the exercise; a tick that sees it true cancels the
     * timer, and onFinish then skips navigation.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is being left, so a timer that still reaches onFinish does not start
     * Pause_7 on top of the screen already opened.
     */
    private boolean isCanceled = false ;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and is only written
     * by live ticks, and the resume button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        this.ejercicioName = getResources().getString(R.string.z29);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z29);
        this.ejercicioGif = "z29.gif";
        this.ejercicioVideo="YQVcMTwQ0Jw";
        this.ejercicioNext = getResources().getString(R.string.z30);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        gifImageView=(GifImageView)findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for GifImageView; if it cannot be opened or read,
            // the IOException is dropped and setup continues with no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the info click listener can capture them for the detail screen's extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView tool = (ImageView) findViewById(R.id.ejer6);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself at its next tick, so
                // timeRemaining keeps the value of the tick before.
                isPaused=true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration =Integer.parseInt("40");

        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClasesM4NoEquip dialog = new DialogInfoClasesM4NoEquip(MainActivity6.this);
            }
        });

        this.mBottomBanner  = (AdView) this.findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer ticks, because onTick cancels
                // the timer while either one is true.
                isPaused = false;
                isCanceled = false;

                // Start the timer with the remaining time
                long timeRemaining = MainActivity6.this.timeRemaining;
                // This is a new timer started from the time saved at the last live tick, ticking
                // every 100 ms. Any timer still running is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the text view with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is millisUntilFinished / 400 for a 40 s duration, so 40000
                            // ms gives 100 and 20000 ms gives 50; integer division truncates.
                            progressBar.setProgress(progress);
                            // Store the time remaining in the state variable
                            MainActivity6.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping happens here rather than in the pause handlers, so the
                            // screen keeps the last live value and timeRemaining is not
                            // overwritten.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A paused or cancelled timer must not advance the routine.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voz preference, true by default, controls every spoken announcement through
                // ttsManager.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str_pause = getResources().getString(R.string.pausa);
                    String str_ejercicioName = ejercicioName;
                    // Announces the pause text followed by the current exercise's name.
                    ttsManager.initQueue(str_pause+str_ejercicioName);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Zero resources turn off the transition animation; finish removes this screen so
                // back does not return to it.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str_pause = getResources().getString(R.string.pausa);
                    String str_ejercicioNext = ejercicioNext;
                    // Announces the pause text followed by the next exercise, the same message as
                    // the natural end in onCountdownFinish.
                    ttsManager.initQueue(str_pause+str_ejercicioNext);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor shows the dialog itself; the timer halts through isPaused and
                // stays halted after the dialog is dismissed until the resume button is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));}
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its value falls from full to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, so onCountdownFinish and the button handlers can
        // queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity6.this);

        // Start the timer
        long timeRemaining = duration * 1000;
        // The first run covers the full 40000 ms with a 100 ms interval; at 39950 ms the text
        // shows 39 because millisUntilFinished / 1000 truncates.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the text view with the remaining time
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Update the progress bar
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // Store the time remaining in the state variable
                MainActivity6.this.timeRemaining = millisUntilFinished;
            } else {
                cancel();
            }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    /**
     * Exit-confirmation dialog built and shown entirely by its constructor; only the exit button
     * changes state, marking the run cancelled and switching to Clase1ActivityMusculo1.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    // Sin titulo
            dialog.setCancelable(true);    //Se aplica la propiedad cancelable
            //Colocamos el color transparente para poder ver la vista principal
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Seleccionamos el diseno creado
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps a pending onFinish from also opening Pause_7 while this
                    // activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the countdown resumes only through
                    // the continuar button.
                    dialog.dismiss();
                }
            });

            dialog.show();   //Se muestra

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation runs only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly; like the close button, it
        // opens the exit dialog and halts the timer.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Runs only from an onFinish that saw neither flag set: it clears the bar, plays the whistle
     * when pito is on (true by default), speaks the pause text plus the next exercise, then
     * replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String str_pause = getResources().getString(R.string.pausa);
            String str_ejercicioNext = ejercicioNext;
            ttsManager.initQueue(str_pause+str_ejercicioNext);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        // prepare ad banner request
        final AdRequest request = new AdRequest.Builder()
                // enable test devices
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // The banner is resumed and paused with the activity; the null check covers a layout where
        // findViewById found no av_bottom_banner.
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
        // Cancelling here keeps a still-running timer from updating views or starting Pause_7
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
