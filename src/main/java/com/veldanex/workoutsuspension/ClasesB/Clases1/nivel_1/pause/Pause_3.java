/*
 * Shows one exercise's title and looping GIF beside a 60-second countdown. When the countdown ends
 * it plays an optional whistle and spoken exercise name, then opens MainActivity3 and clears the
 * activities beneath it. The timer callbacks and every button handler share three fields: isPaused
 * and isCanceled make the running timer cancel itself on its next tick, and timeRemaining holds
 * the milliseconds left, so the continue icon can start a new timer from that point. The arrow
 * icons jump straight to MainActivity2 or MainActivity3, and the close icon or back key opens a
 * dialog that can quit to Clase1ActivityNivel_1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Default preferences, read at each event; "pito" toggles the whistle and "voz" the spoken
     * prompts, and both count as on when unset.
     */
    private SharedPreferences sharedPref;

    //sound
    private TTSManager ttsManager = null;

    //timer
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Raised by every handler that should halt the countdown; only the continue icon clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left; the timer treats it like isPaused, and the continue
     * icon clears it as well.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value written by an unpaused tick; it stays 0 until the first such
     * tick and is the length of any resumed timer.
     */
    private long timeRemaining = 0;

    /**
     * Spoken only by the previous-exercise arrow.
     */
    String ejercicio0Name;
    /**
     * Shown as the title and spoken when the countdown ends or the next arrow is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //gif
    private GifImageView gifImageView;

    //AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloqueo orientacion
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; only the continue icon restarts it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases1Nivel1(Pause_3.this);
            }
        });

        String titulo;
        String desc;
        String gif;
        String video;

        // These fixed strings and asset names feed the title, the GIF, the voice prompts and the
        // extras sent to the detail screen.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        String titulo2 = ejercicioName;
        titulo = titulo2;
        //titulo
        TextView titleTxt = (TextView) findViewById(R.id.titulo);
        titleTxt.setText(titulo);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory before the view decodes it; if the asset
        // can't be opened the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Bild im Assets Verzeichnis nicht gefunden
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in the red color while keeping its shape.
        ejer3.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_b_01);

        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout layin = findViewById(R.id.info);
        // Tapping the info area pauses and opens the detail screen with title, description, GIF
        // file name and video id as extras; the countdown stays paused on return.
        layin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length in seconds; it becomes the timer's milliseconds and the divisor for the progress
        // value.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its shrinking value drains from the opposite
        // end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //sound
        ttsManager = new TTSManager();
        // Initialized before any handler can call initQueue, since the first prompt may come from
        // any of them.
        ttsManager.init(Pause_3.this);

        // 60 * 1000 gives 60,000 ms.
        long TRAINING_TIME = duration *1000; // Total time in millis

        // Ticks arrive every 100 ms, so a pause flag stops the timer within about one tick.
        countDownTimer = new CountDownTimer(TRAINING_TIME, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Every handler that pauses or leaves only raises these flags, and the next tick
                // cancels this timer, so a paused countdown never reaches onFinish.
                if (isPaused == true || isCanceled == true) {
                    cancel();
                } else {
                    // Integer division truncates, so 59,950 ms left shows 59.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // With duration 60 the divisor is 600, so 60,000 ms gives 100, 30,000 ms gives
                    // 50 and anything under 600 ms gives 0, i.e. the percentage of the full time
                    // left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit raised after the last tick still keeps the screen from
                // advancing.
                if (isPaused || isCanceled) return;

                //sound
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioAuio = ejercicioName;
                    ttsManager.initQueue(ejercicioAuio);
                }

                progressBar.setProgress(0);

                //siguiente ejercicio
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from the next screen does not return here.
                finishAffinity();
            }

        }.start();



        //close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close dialogo
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown waiting while the share chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar ejercicio
        ImageView contEjer = (ImageView) findViewById(R.id.continuar);
        contEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while running never starts a second timer.
                if (!isPaused) return;
                //sound
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioContiniur = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioContiniur);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer covers only the time left, but progress is still divided by the
                // full duration, so the bar carries on from where it stopped: 30,000 ms left
                // resumes at 50.
                long TIME = timeRemaining; // Total time in millis

                // The old timer is canceled so only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(TIME, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //sound
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioAuio = ejercicioName;
                            ttsManager.initQueue(ejercicioAuio);
                        }

                        progressBar.setProgress(0);

                        //siguiente ejercicio
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        //pausar rutina
        ImageView pauseActiv = (ImageView) findViewById(R.id.pausa);
        pauseActiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //sound
                gifImageView.stopAnimation();
                // Only the flag is raised here; the timer cancels itself on its next tick and
                // timeRemaining keeps the last value for resuming.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioPause);
                }
            }
        });

        //ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer before leaving; finish() closes only this activity,
                // unlike the finishAffinity used when the countdown completes.
                isPaused = true;
                isCanceled = true;
                //sound
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioAuio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAuio0);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ejercicio siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the countdown ending, but without the whistle and without clearing
                // the activities below.
                isPaused = true;
                isCanceled = true;
                //sound
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicioAuio = ejercicioName;
                    ttsManager.initQueue(ejercicioAuio);
                }

                //siguiente ejercicio
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the GIF animates only while the screen is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the quit dialog instead of leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless dialog with a transparent window background from its
     * constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; isPaused stays true,
            // so the countdown restarts only through the continue icon on the screen.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to Clase1ActivityNivel_1; the flag makes sure no later tick or
                    // finish can open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
                }
            });


            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; both listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The banner's resume, pause and destroy calls follow the activity's own lifecycle
        // callbacks.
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
        // Canceling here stops any tick or finish callback from touching views or starting
        // activities after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
