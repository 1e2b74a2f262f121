/*
 * Shows a 50-second countdown before the next exercise of a workout. It displays the upcoming
 * exercise's title and looping GIF, a bottom ad banner and a progress bar, then opens
 * MainActivity8 when the time is up. Buttons that interrupt the wait stop the GIF and set
 * isPaused. The timer reads that flag, and isCanceled, on every tick and cancels itself instead of
 * updating the display. The continue button rebuilds the timer from timeRemaining, which only
 * unpaused ticks write. The arrows jump to MainActivity7 or MainActivity8, and the close icon or
 * Back offers an exit to Clase4Nivel3Entreno5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Handed to the ad request builder in setUpBottomBanner as the test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the timer's total and is also the base of the progress
     * divisor.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Initialised in onCreate before the first timer starts, so every later speech call has a
     * manager to queue on.
     */
    private TTSManager ttsManager = null;

    /**
     * True after info, detail, share, pause, close or Back is tapped, and after either arrow; only
     * the continue button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left (arrow buttons or the dialog's exit); with it set, ticks
     * cancel the timer and onFinish returns without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, used as the length of the timer that continue
     * creates.
     */
    private long timeRemaining = 0;
    /**
     * Swapped for a new instance on every resume; onDestroy cancels whichever is current.
     */
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken by the left arrow; the rest describe the exercise after this rest
     * and feed the title, GIF, detail screen and speech.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown; the info dialog that follows does not
                // restart either of them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno5 dialogInfo = new DialogInfoClases4Nivel3Entreno5(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The asset is read completely into memory because GifImageView takes the GIF as a
            // byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Highlights slot eight of the exercise indicators in red; SRC_IN recolours the icon while
        // keeping its outline.
        ImageView ejercicios6 = findViewById(R.id.ejer8);
        ejercicios6.setImageResource(R.drawable.ic_ejercicios);
        ejercicios6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);


        // Effectively final locals captured by the anonymous listener below; Java requires
        // captured locals not to be reassigned.
        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // After pausing, the upcoming exercise is handed to DetailActivityClases under the
                // keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // init and load bottom ad banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Relies on mBottomBanner having just been looked up, since the ad is loaded straight into
        // it.
        setUpBottomBanner();

        TextView preparese = findViewById(R.id.textPausa);
        preparese.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the rest to 50 seconds, which gives a 50,000 ms countdown below.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Turned by 180 degrees, so the shrinking bar drains from the opposite side to an
        // unrotated one.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The total is computed in int before widening to long; 50 × 1000 = 50,000 ms.
        long milliseconds = duration * 1000;
        // The second argument sets a 100 ms interval, so the display and timeRemaining update
        // about ten times a second.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 (here 500) maps the remaining time to 0–100:
                    // 50,000 ms gives 100, 12,500 ms gives 25, and under 500 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only written while the rest is running, so a pause leaves the last shown
                    // moment here for continue.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                // An interrupted rest must not whistle, speak or open the exercise screen.
                if (isPaused || isCanceled) return;

                // "pito" and "voz" both default to true, so whistle and voice play unless the user
                // disabled them.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);

                //Creando el Activity
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                // Passing 0 for both animations makes the hand-off to MainActivity8 appear without
                // a transition.
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and every activity below it in the task, so
                // MainActivity8 is left as the only screen in the task.
                finishAffinity();

            }
        };
        countDownTimer.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows the exit dialog straight away; the flag set afterwards stops the timer on
                // its next tick, even if the dialog is then dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown is paused so it cannot expire and move on while the share chooser
                // is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // a timer is already running unless the countdown was paused
                if (!isPaused) {
                    return;
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets a rest resume after Back or the close icon,
                // which only set isPaused.
                isCanceled = false;


                if (countDownTimer != null) {
                    // If no tick has run since the pause, the old timer has not cancelled itself.
                    // Now that the flags are false it would carry on in parallel, so it is stopped
                    // explicitly.
                    countDownTimer.cancel();
                }
                // Resumes from the saved time: for example, paused at 31,200 ms left, the new
                // timer first shows 31 and progress 31,200 / 500 = 62.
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
                        // Same ending as the first timer: a stopped rest returns; otherwise
                        // whistle, voice and the move to MainActivity8 follow.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pause only stops the GIF and sets the flag; the timer cancels itself on its next
                // tick, and voice users hear the pause cue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the current timer and keeps its onFinish from opening
                // another screen after this one leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioRepaso2 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioRepaso2);
                }

                // finish() rather than finishAffinity, so earlier activities remain in the task
                // behind MainActivity7.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Skips the rest early, opening MainActivity8, the timer's own destination, after
            // announcing the upcoming exercise.
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, for instance after the
        // detail screen; the countdown itself still needs the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; onStart starts it again.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back cannot close this screen on its own; it opens the exit
        // dialog and pauses the rest.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This shows how to set up a bottom Ad Banner. May be called in onCreate to initialize a
     * bottom banner.
     */
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before being loaded into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check protects these calls if the banner view was not found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView stops banner activity while the activity is not in the
            // foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Prevents a live timer from reaching onFinish and launching MainActivity8 after this
            // activity has been destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance displays the exit dialog immediately; all its behaviour lives in the
     * constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog d = new Dialog(c);
            d.requestWindowFeature(1);
            // Cancelable, so Back closes it just like the close and continue buttons, with the
            // countdown still paused.
            d.setCancelable(true);
            // The dialog window is made transparent so only the layout's own background shows.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = d.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    // isCanceled is set first so the running timer cancels on its next tick; it
                    // then cannot start MainActivity8 on top of the routine screen opened here.
                    d.dismiss();
                    finish();
                    // Opens Clase4Nivel3Entreno5 using the application context, after finish() has
                    // already been requested for this screen.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing alone leaves isPaused true, so the rest resumes only from the
                    // screen's continue button.
                    d.dismiss();
                }
            });
            d.show();
        }
    }
}
