/*
 * Counts down 40 seconds before one exercise of the workout, then moves on to MainActivity6.
 * onCreate fills the layout, starts the GIF and the ad banner and starts a timer whose ticks
 * update a seconds label and a reversed progress bar. A click on pause, info, detail, share, close
 * or back sets isPaused. The timer reads that flag on each tick and cancels itself, while
 * timeRemaining keeps the last value it counted. Continue starts a new timer for that remainder.
 * The left arrow opens MainActivity5, the right arrow MainActivity6, and the exit dialog returns
 * to Clase6Nivel1Entreno23.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.Clase6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    // Banner
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Text to Speech
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Raised by every pausing action and cleared only by continue. The timer's next tick cancels
     * it while the flag is true.
     */
    private boolean isPaused = false;
    /**
     * Reassigned on every continue. onDestroy cancels whatever it holds then.
     */
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrows and the exit dialog so neither the running timer nor its onFinish can
     * navigate afterwards.
     */
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds from the last tick that counted. It is 0 until the first tick, and
     * continue builds its timer from it.
     */
    private long timeRemaining = 0;
    /**
     * Seconds in the countdown (40). It also scales progress: millis / (duration * 10).
     */
    private int duration;

    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mImageView = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF before creating the info dialog. The new object is not
        // stored.
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(Pause_6.this);
            }
        });

        // ejercicio0Name is spoken by the left arrow. ejercicioName titles the screen, is spoken
        // on finish and by the right arrow, and goes to the detail screen with the description,
        // GIF file and video value.
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        // The layout is the same one Pause_4 uses; here ejer11 through ejer15 are hidden.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // toByteArray reads the whole asset into memory. On IOException nothing is shown in the
        // GIF view, but the screen and countdown carry on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with the tint and keeps its transparent areas.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.info);
        // The detail screen gets the field values directly. The countdown stays paused after
        // returning, since nothing clears isPaused but continue.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so the countdown is always 40 s.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it shrink toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        // Must be ready before the timer's onFinish or a button queues speech.
        ttsManager.init(this);

        int durationInMillis = duration * 1000;
        // 40 * 1000 = 40000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Only unpaused ticks update the label, bar and timeRemaining. A paused tick
                // cancels instead, so the saved remainder is from the tick before, about 100 ms
                // stale at most.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 12750 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 = 400, so 40000 ms gives 100, 10000 ms gives 25 and under 400
                    // ms gives 0: the percentage of time left.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Checked again here so a pause or leave after the final tick still blocks the
                // jump to MainActivity6.
                if (isPaused || isCanceled) return;

                // An unset "pito" or "voz" preference counts as true.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejerName_speech = ejercicioName;
                    ttsManager.initQueue(ejerName_speech);
                }

                // Cleared before leaving, because the last tick leaves the bar at the value for
                // under 100 ms left, usually 0.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and every activity below it in the task, so
                // MainActivity6 becomes the only screen left; back from there cannot return here.
                finishAffinity();
            }
        }.start();


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Only the dialog's exit button leaves; its other buttons leave the countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown, and it stays paused after the chooser closes.
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text link through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without this guard, continue while counting would start a second timer beside
                // the running one.
                if (!isPaused) return;

                // Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();

                // Clearing isCanceled too lets the new timer tick.
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long durationInMillis = timeRemaining;
                // The old timer may not have ticked since the pause and would resume now that
                // isPaused is false, so it is cancelled before the new one starts.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the remainder. For example, from 18400 ms progress
                // starts at 46, since the divisor stays 400 for the full 40 s.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and same steps as the first timer's onFinish: optional
                        // whistle and voice, then MainActivity6.
                        if (isPaused || isCanceled) return;

                        //Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerName_speech = ejercicioName;
                            ttsManager.initQueue(ejerName_speech);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is enough; the next tick cancels the timer.
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the timer's finishAffinity, finish() closes only this screen when going
                // back to MainActivity5.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejerName_speech = ejercicio0Name;
                    ttsManager.initQueue(ejerName_speech);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Setting isCanceled stops the running timer at its next tick so its onFinish
                // cannot also open MainActivity6 after this screen has moved back to
                // MainActivity5.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left button: cancel the countdown first so that only this explicit
                // jump opens MainActivity6, not also the timer.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejerName_speech = ejercicioName;
                    ttsManager.initQueue(ejerName_speech);
                }

                // Opens MainActivity6 at once without waiting for the countdown.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs after onCreate and whenever the screen becomes visible again. It restarts the GIF
        // only, not the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // The GIF stops while the screen is hidden. The timer is left as it is.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without super, back cannot close the screen. It pauses and opens the exit dialog
        // instead.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // A single request, registered with DEVICE_ID as a test device, is loaded right away.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both overrides are empty, so ad events have no effect here.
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
        // Forwards the activity's resume and pause to the banner when it exists.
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
        // Cancels the timer held last, which is the one started by the latest continue, if any.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog, so callers just write new DialogCerrarRutina(...)
         * and drop it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses the dialog, leaving the countdown paused as the close icon does.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the paused timer from ever navigating. The screen then
                    // closes and Clase6Nivel1Entreno23 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno23.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; counting resumes only with the screen's continue
                    // button.
                    dialog.dismiss();
                }
            });

            //now that the dialog is set up, it's time to show it
            dialog.show();
        }
    }
}
