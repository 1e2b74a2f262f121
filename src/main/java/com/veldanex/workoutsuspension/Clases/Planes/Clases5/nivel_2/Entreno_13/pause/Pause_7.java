/*
 * Runs a 40-second "get ready" pause before the next exercise of a training session. It shows the
 * upcoming exercise's name and looping GIF, and counts down in a text view and a reversed progress
 * bar. When the count ends it may whistle and speak the exercise name, then opens MainActivity7.
 * The flags isPaused and isCanceled are shared by every button handler and by the timer callbacks:
 * handlers only set them, and the running timer sees them on its next tick and cancels itself.
 * Resuming builds a fresh timer from timeRemaining, and left, right, close and Back lead away from
 * the pause.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and Back handlers and cleared only by continue, so once
     * it is true the countdown stays stopped until continue is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (exit in the dialog, left, right) so the abandoned timer stops;
     * continue resets it to false.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Name of the exercise before this pause, spoken only when the left button goes back to
     * MainActivity6.
     */
    String ejercicio0Name;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also scales the progress bar so a full count maps to 100.
     */
    private int duration;
    /**
     * Milliseconds left at the most recent tick, used as the length of the resumed timer; it stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;



    /**
     * Builds and shows the exit dialog as soon as it is constructed, so callers only need to
     * create it. The close and continue buttons just dismiss it and leave isPaused true, so the
     * countdown stays stopped until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonbcontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flagging the cancel before finishing keeps the pending timer from opening
                    // MainActivity7 on top of the plan screen started below.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno13.class));
                }
            });
            buttonbcontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }




    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice each time setUpBottomBanner builds a banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno13 dialogInfo = new DialogInfoClases5Nivel2Entreno13(Pause_7.this);
            }
        });

        // The pause announces the exercise that follows: z102 supplies the title, description and
        // GIF, while z28 is only spoken when going back.
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        // The shared layout has these indicator icons; all five are hidden here, and only ejer7 is
        // restyled below with the exercise icon tinted red.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory; on an IOException
        // the animation is skipped and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView buttonEjercicio = findViewById(R.id.ejer7);

        buttonEjercicio.setImageResource(R.drawable.ic_ejercicios);
        buttonEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageClases = (ImageView) findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titu12 = ejercicioName;

        final String des = ejercicioDesc;

        final String g = ejercicioGif;

        final String v = ejercicioVideo;


        LinearLayout buttoninfo = findViewById(R.id.info);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen stops the countdown; after coming back the user must
                // press continue to resume it.
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textview0 = (TextView) findViewById(R.id.textPausa);
        textview0.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 40 seconds; the preferences read on the line above are used only for the whistle
        // and voice switches.
        String durationString="40";
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose value falls from 100 toward 0 as time runs out,
        // drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must run before any initQueue call, which the timer callbacks and the buttons make.
        ttsManager.init(this);

        // duration * 1000 gives 40000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long miliseconds) {
                // The flags are checked on each tick and at the start of onFinish, so a pause or
                // exit takes effect within about 100 ms. Once cancelled, this timer never calls
                // onFinish.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 39950 ms shows 39.
                    textView.setText(String.valueOf(miliseconds / 1000));

                    // duration * 10 is 400, so progress is ms / 400: 40000 ms gives 100, 20000
                    // gives 50 and 399 gives 0, matching a 0–100 bar.
                    long milisecs = duration * 10;
                    int progress = (int) (miliseconds / milisecs);
                    progressBar.setProgress(progress);
                    timeRemaining = miliseconds;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // Both switches count as on when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioString = ejercicioName;
                    ttsManager.initQueue(ejercicioString);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so Back from MainActivity7 does not return to this pause.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView buttoncerrar = findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                // The dialog opens first and the flag is set right after; the running timer stops
                // on its next tick either way.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView myShareButton = findViewById(R.id.buttonShare);
        myShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View clickedView) {
                // Sharing also pauses, so the countdown does not run out while the chooser is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView myContinueButton = findViewById(R.id.continuar);
        myContinueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                // Ignored unless paused, so a tap during a running countdown cannot start a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer here stops it even if it has not ticked since the
                // pause, so only one timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded tick: paused at 23450 ms, the new timer runs
                // 23450 ms, and the progress math still divides by duration * 10, so the bar
                // continues from 58.
                CountDownTimer countDownTimer2 = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long miliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(miliseconds / 1000));

                            long milisecs = duration * 10;
                            int progress = (int) (miliseconds / milisecs);
                            progressBar.setProgress(progress);
                            timeRemaining = miliseconds;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same completion path as the first timer: whistle, voice, then
                        // MainActivity7 with the earlier screens of the task closed.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioString = ejercicioName;
                            ttsManager.initQueue(ejercicioString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer2.start();
                // Stored so a later continue and onDestroy cancel this timer rather than the
                // earlier one.
                countDownTimer = countDownTimer2;
            }
        });

        ImageView myPauseButton = findViewById(R.id.pausa);
        myPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View clickedView) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value to resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView myLeftButton = findViewById(R.id.left);
        myLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View clickedView) {
                // Both flags are set so the abandoned timer cannot reach onFinish and open
                // MainActivity7 after moving to MainActivity6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioString = ejercicio0Name;
                    ttsManager.initQueue(ejercicioString);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so the screens below stay in the task.
                finish();
            }
        });

        ImageView myRightButton = findViewById(R.id.right);
        myRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View clickedView) {
                // Skips the rest of the pause and goes straight to MainActivity7, with the same
                // voice prompt the countdown would give.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioString = ejercicioName;
                    ttsManager.initQueue(ejercicioString);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override protected void onStart()
    {
        super.onStart();
        // Starts the GIF each time the screen becomes visible, paired with the stop in onStop.
        gifImageView.startAnimation();
    }

    @Override protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it opens the exit dialog and stops the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ------------------- Banner ------------------------
    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device before loading the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so a loaded or closed ad triggers no extra handling.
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
        // Null checks guard the banner lifecycle calls in case the view was never bound.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, either the first or the one made by continue, so
        // neither keeps ticking after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
