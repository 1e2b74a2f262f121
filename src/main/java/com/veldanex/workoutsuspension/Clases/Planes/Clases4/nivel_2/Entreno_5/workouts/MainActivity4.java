/*
 * Runs one timed exercise in a workout sequence, built the same way as the neighbouring exercise
 * screen but with its own exercise data and pause targets. It shows a title, an asset GIF and a
 * 45-second countdown, then opens Pause_5. A single CountDownTimer updates the readout and bar on
 * each tick unless isPaused or isCanceled is set, in which case it cancels itself. timeRemaining
 * lets Continue start a replacement timer where the last one stopped. The left arrow opens
 * Pause_4, and the right arrow and a natural finish open Pause_5. Prompts and the whistle depend
 * on the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity
{
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise length in seconds. Both the starting time (duration * 1000 ms) and the progress
     * divisor (duration * 10) derive from it, which makes progress a percentage.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Filled once in onCreate. The forward prompts speak ejercicioNext, while the left arrow
     * speaks this exercise's own ejercicioName.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Raised by pause, info, help, share, close and back. Ticks cancel the timer while it is set,
     * onFinish returns early, and only Continue lowers it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrow buttons and the exit dialog so that late timer callbacks do nothing
     * after leaving. Continue lowers it.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by an unpaused tick, and the starting point for Continue. It lags
     * the real pause moment by under one 100 ms interval and is 0 before the first tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder to register a test device for the banner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Portrait only, so rotation cannot recreate the screen and restart the countdown at 45
        // seconds through onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pauses before the info dialog opens. The countdown stays stopped afterwards,
                // since only Continue clears isPaused.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno5(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageImg = findViewById(R.id.image);
        imageImg.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // Loads the full GIF asset as bytes. On an IOException the catch leaves the view empty
            // and the rest of the screen still works.
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException ex)
        {
        }

        // Final copies for the help listener, capturing the exercise data set above.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageEjer = findViewById(R.id.ejer4);
        // This screen puts the tool icon on ejer4, where the neighbouring exercise screen uses
        // ejer3.
        imageEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnVerAyuda = findViewById(R.id.info);
        btnVerAyuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses first, so the countdown cannot expire and jump to Pause_5 while the
                // detail screen is showing.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 45 s, which gives a starting time of 45000 ms and a progress divisor of 450.
        duration = Integer.parseInt("45");


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Depends on the findViewById just before it, since loadAd is called on mBottomBanner
        // inside setUpBottomBanner.
        setUpBottomBanner();

        //START -> BOTON CONTINUAR
        ImageView btnContinuar = findViewById(R.id.continuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                final long remaining = timeRemaining;
                // Because isPaused was just cleared, an old timer that had not ticked since the
                // pause would carry on beside the new one. The explicit cancel prevents that.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer with the same callbacks, starting at the saved time. Example:
                // timeRemaining 12600 gives a readout near 12 and progress near 12600 / 450 = 28.
                countDownTimer = new CountDownTimer(remaining, 100) {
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
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Si la voz esta "ON"
                if (sharedPref.getBoolean("voz", true)) {
                    String continuarText = getResources().getString(R.string.sn_weiter);
                    // Spoken after the replacement timer has started.
                    ttsManager.initQueue(continuarText);
                }
                //END-> Si la voz esta "ON"

            }
        });
        //END-> BOTON CONTINUAR

        //START -> BOTON PAUSAR
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is not cancelled here. Its next tick, at most 100 ms later, sees
                // isPaused and cancels itself, leaving timeRemaining at the previous tick's value.
                gifImageView.stopAnimation();

                //Si la voz esta "ON"
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausaText);
                }
                //END-> Si la voz esta "ON"

                isPaused = true;
            }
        });
        //END-> BOTON PAUSAR

        //START -> BOTON <<
        ImageView btnIzquierdo = findViewById(R.id.left);
        btnIzquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags first means any timer callback still queued cannot update
                // views or open another screen after this one leaves.
                isPaused = true;
                isCanceled = true;

                //Si la voz esta "ON"
                if (sharedPref.getBoolean("voz", true)) {
                    String anteriorText = getResources().getString(R.string.pausa);
                    String nextText = ejercicioName;
                    // The backward prompt uses this exercise's own name, while forward moves use
                    // ejercicioNext.
                    ttsManager.initQueue(anteriorText+nextText);
                }
                //END-> Si la voz esta "ON"

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                // Goes to Pause_4, not Pause_5. The zero transition removes the animation, and
                // finish() drops this screen from the back stack.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //END-> BOTON <<

        //START -> BOTON >>
        ImageView btnDerecho = findViewById(R.id.right);
        btnDerecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the countdown early, reaching Pause_5 with the same prompt as
                // onCountdownFinish but no whistle.
                isPaused = true;
                isCanceled = true;

                //Si la voz esta "ON"
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String nextText = ejercicioNext;
                    ttsManager.initQueue(pausaText+nextText);
                }
                //END-> Si la voz esta "ON"

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //END-> BOTON >>

        //START -> BOTON CERRAR
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it, so no reference is stored.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //END -> BOTON CERRAR

        //START -> BOTON COMPARTIR CON REDES SOCIALES
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before the share chooser covers the screen, so time does not run out
                // behind it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
        //END -> BOTON COMPARTIR CON REDES SOCIALES

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); //verticalBar from 360 degrees to 180
        textView = findViewById(R.id.timer);

        // Set up before the first timer starts. The speaking click handlers can only fire after
        // onCreate returns, by which time this exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer product widened to long: 45 * 1000 = 45000 ms.
        final long initialTime = duration*1000;
        countDownTimer = new CountDownTimer(initialTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Percentage of the full 45 s: 45000 / 450 = 100, 9000 / 450 = 20. Integer
                    // division truncates the seconds readout, so 9999 ms shows 9.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A set flag stops the timer on the next tick, so pauses take hold within one
                    // 100 ms interval.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Finishing while paused or canceled has no effect, which stops a second Pause_5
                // from opening after the user already left.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. onStop stops it while the screen
        // is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Without a super call, Back never closes the screen itself. It shows the exit
        // confirmation and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Shows the exit confirmation from its constructor. Being an inner class lets its buttons set
     * isCanceled and call activity methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing through Back, the close icon or Continuar leaves every flag as it was, so
            // the countdown resumes only through the screen's Continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isCanceled is set first so a late finish cannot open Pause_5.
                            // finishAffinity closes this and the same-affinity activities below
                            // it, then Clase4Nivel2Entreno5 is opened.
                            isCanceled = true;
                            dialog.dismiss();
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                        }
                    }
            );

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * This is reached only when a timer runs out without any of its ticks seeing a set pause or
     * cancel flag. It always moves forward to `Pause_5` and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); //Ponemos el CountDownTimer a 0 cuando termine

        //Si el pito esta "ON"
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle and voice are decided separately, and each preference defaults to on when it
            // has never been stored.
            SoundPool.playWhistle(getApplicationContext());
        }
        //END-> Si el pito esta "ON".

        //Si la voz esta "ON"
        if (sharedPref.getBoolean("voz", true)) {
            String pausaText = getResources().getString(R.string.pausa);
            String nextText = ejercicioNext;
            ttsManager.initQueue(pausaText+nextText);
        }
        //END-> Si la voz esta "ON"

        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads a banner request that lists DEVICE_ID as a test device. Both listener callbacks have
     * empty bodies.
     */
    private void setUpBottomBanner(){
        // Set up ad units (background loading).
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        final AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Ties the banner's pause and resume to the activity's own lifecycle.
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
        // Stops a still-running timer so it cannot touch views of a destroyed screen or start
        // Pause_5 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
