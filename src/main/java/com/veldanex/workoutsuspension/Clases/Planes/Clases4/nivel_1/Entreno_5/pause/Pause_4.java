/*
 * Runs the get-ready countdown shown before the exercise that opens MainActivity4, with a title,
 * an asset gif, a detail link and an ad banner. A 60-second CountDownTimer ticks every 100 ms to
 * refresh the seconds label and progress bar and to save timeRemaining. Most controls set
 * isPaused, and the skip and exit paths also set isCanceled. Either flag makes the live timer
 * cancel on its next tick and turns onFinish into a no-op. Continue replaces the timer with one
 * that counts down from timeRemaining, and a natural finish optionally whistles and speaks, opens
 * MainActivity4 and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * The countdown length in seconds (60); it is also used in the progress divisor, where zero
     * would cause division by zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Cleared only by Continue. While it is set, ticks cancel their timer and onFinish exits
     * early.
     */
    private boolean isPaused = false;
    /**
     * Refers to the live timer; Continue swaps in a new one and onDestroy cancels the current one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Left, Right and the dialog's exit button set it, and Continue clears it; it blocks ticks and
     * onFinish just as isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * The last unpaused tick's remaining milliseconds; it is the starting length for the timer
     * Continue creates, and it is 0 before any tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * The ejercicio fields describe the exercise on this screen, except ejercicio0Name, which is
     * spoken only when Left opens MainActivity3.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Given to addTestDevice so that ad requests from the matching device are flagged as test
     * requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Passes resume and pause on to the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancels the live timer when the activity is destroyed so that counting does not continue for
     * it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A locked portrait orientation means no rotation recreates the activity and restarts the
        // 60-second countdown from onCreate.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown, which resumes only through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // The gif asset name, used for loading here and sent to DetailActivityClases as "gif".
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // Reads the gif fully into a byte array; if opening or reading fails, the exception is
        // ignored and the view shows nothing.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        ImageView icon = (ImageView) findViewById(R.id.ejer4);
        icon.setImageResource(R.drawable.ic_ejercicios);
        // This screen tints ejer4, where Pause_2 tints ejer2.
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        // These values are captured as finals by the detail listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName  = ejercicioGif;
        final String videoId  = ejercicioVideo;
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras are sent under the keys "titulo", "desc", "gif" and "video".
                Intent detail = new Intent(Pause_4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", gifName);
                detail.putExtra("video", videoId);
                startActivity(detail);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner depends on mBottomBanner being assigned first.
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
		pausa.setText(R.string.preparate);
	
        // "voz" and "pito" both default to true when no preference has been saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int startTime = duration;
        int interval = 1;
        long millisInFuture = startTime * 1000;
        // The timer lasts 60 * 1000 = 60000 ms and ticks every 1 * 100 = 100 ms.
        long countDownInterval = interval * 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            // Seconds are shown truncated, so 45900 ms shows "45". Progress is ms / 600, so 60000
            // gives 100, 45900 gives 76, and the value falls toward 0.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A flag seen here cancels the timer from within its own tick, leaving
                    // timeRemaining at the previous tick's value.
                    cancel();
                }
            }

            // Returns early when paused or cancelled, so only an uninterrupted countdown leads on
            // to MainActivity4.
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String Name = ejercicioName;
                    ttsManager.initQueue(Name);
                }
                progressBar.setProgress(0);
                // The next screen opens without animation, and finishAffinity clears the
                // activities below this one in the task.
                Intent nextActivity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView Cerrar = (ImageView) findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; dismissing the dialog does not resume
                // counting.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            // The countdown pauses before the share chooser takes the foreground.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something has paused the countdown.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true))
                {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer even if it has not yet reached a tick that would stop
                // it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {

                    // Progress still divides by the full 60-second base, so resuming at 15000 ms
                    // puts the bar at 25.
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String Name = ejercicioName;
                            ttsManager.initQueue(Name);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    // The "pause" phrase is spoken only when "voz" is enabled.
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView Left = (ImageView) findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left goes back to MainActivity3 and uses finish(), not finishAffinity.
                isPaused = true;
                // Setting isCanceled makes the running timer stop on its next tick, so its
                // onFinish does not start MainActivity4 after this screen has moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String Name = ejercicio0Name;
                    ttsManager.initQueue(Name);
                }
                // ejercicio0Name is spoken just before MainActivity3 opens.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Right = (ImageView) findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right skips straight to MainActivity4 with no whistle, unlike onFinish.
                isPaused = true;
                // Cancels the countdown so that skipping ahead does not launch MainActivity4 a
                // second time when the timer ends.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String Name = ejercicioName;
                    ttsManager.initQueue(Name);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * gif animation is tied to onStart and onStop, not to isPaused, so it can play while the
     * countdown remains paused.
     */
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

    /**
     * Back shows the exit dialog and pauses instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor does all the work: it inflates the dialog, wires its buttons and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog; the countdown stays
            // paused either way.
            dialog.setCancelable(true);
            // The transparent background leaves only the dialog layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog
                    .findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit path sets isCanceled, finishes this screen and opens
                    // Clase4Nivel1Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));
                }
            });

            // This button only dismisses the dialog; the screen's Continue control is what
            // restarts the timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a banner request that flags DEVICE_ID as a test device, then sets a listener whose
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request =
                new AdRequest.Builder()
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

}
