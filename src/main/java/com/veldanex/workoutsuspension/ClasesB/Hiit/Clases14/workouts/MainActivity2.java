/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF loaded from assets, and counts down 35 seconds while updating a timer label and
 * progress bar. The shared flags isPaused and isCanceled control both countdown timers: a tick
 * that sees either flag cancels its timer, and onFinish ignores a finish while either is set. The
 * pause, info, share, close and back controls set isPaused and stop the GIF. Only the continue
 * button restarts counting, from the saved timeRemaining. Finishing the countdown or pressing an
 * arrow speaks a cue when voice is enabled, opens a pause screen and finishes this activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.DialogInfoClases14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    // Hashed device ID registered to receive test ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, used both to build the timer and as the divisor for the
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the running timer cancels itself on its
     * next tick while this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a late tick or finish from a timer can't trigger
     * navigation a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick, which is what the continue button resumes from; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;


    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases14 dialogInfoClases14 = new DialogInfoClases14(MainActivity2.this);
            }
        });


        // Both the title and the description come from the same string resource and are sent to
        // the detail screen unchanged.
        String titulo = ejercicioName = getResources().getString(R.string.trx_26);
        String desc = ejercicioDesc = getResources().getString(R.string.trx_26);
        ejercicioGif = "trx_26.gif";
        String gif = ejercicioGif;


        ejercicioNext = getResources().getString(R.string.trx_21);

        String video = ejercicioVideo = "UzcNo31MqDY";

        // The layout holds more exercise icon slots than this routine uses, so the five trailing
        // ones are hidden.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        TextView t = (TextView) findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        setGif(ejercicioGif);

        int e2 = R.drawable.ic_tool_8;
        ImageView ejercicio2 = (ImageView) findViewById(R.id.ejer2);
        ejercicio2.setImageResource(e2);



        int image = R.drawable.clases_b_10;
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(image);




        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the workout; it stays paused on return until the
        // continue button is pressed.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity2.this, DetailActivityClases.class);


                // Pass the exercise info to the detail activity
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);


                startActivity(detailIntent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated presses while running cannot start a second
                // timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This starts a new timer from the last saved timeRemaining rather than the full
                // duration. The earlier timer is cancelled just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales milliseconds to a 0 to 100 value: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the time remaining in milliseconds
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick arriving while paused or leaving stops this timer; resuming
                            // always builds a new one.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Guards against a timer that ran out during a pause or after navigation.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The "voz" preference defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

            }
        });


        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the timer keeps going until its next tick sees
                // isPaused and cancels itself, so timeRemaining can be up to one tick older than
                // the moment of the press.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }

                isPaused = true;
            }
        });


        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so any tick still delivered cancels instead of
                // updating views or navigating.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    // The spoken cue repeats the current exercise name because the previous arrow
                    // goes to Pause_2.
                    ttsManager.initQueue(s + ejercicioName);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    // Announces the next exercise, matching the cue spoken at the normal end of
                    // the countdown.
                    ttsManager.initQueue(s + ejercicioNext);
                }

                // Pressing forward leads to the same Pause_3 screen as a finished countdown, so
                // skipping and completing lead to the same place.
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the instance is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share the app's store link
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a fixed plain-text store link for the app through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });




        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the fill shrink from the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts; the click handlers above call it only after
        // onCreate returns, when it already exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The cast to long happens before multiplying, so the product is computed in long
        // arithmetic.
        long timeInMillis = (long) duration * 1000;

        //Inicia la cuenta regresiva cuando se crea el objeto de clase.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Same scaling as in the resume timer: the value is the fraction of the full
                    // duration left, times 100, not the fraction of the time left at resume.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the time remaining in milliseconds
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    /**
     * Shared end-of-exercise path: clears the bar, plays the whistle if the "pito" preference is
     * on (default true), speaks the next exercise if voice is on, then opens Pause_3 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            ttsManager.initQueue(s + ejercicioNext);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack and triggers onDestroy, which
        // cancels the timer.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail or share screens; the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Reads the whole asset file into a byte array and hands it to the GIF view. If the asset
     * can't be opened or read, the IOException is swallowed and the view is left without an image.
     */
    private void setGif(String g) {

        String gif = g;


        try {
            // Obtener el gif de asset
            InputStream gifInputStream = getAssets().open(gif);
            // Translate to byte[]
            byte[] bytes = IOUtils.toByteArray(gifInputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();


        } catch (IOException e) {

        }
    }

    /**
     * Confirmation dialog for leaving the routine. The close and continue buttons only dismiss it
     * and leave the workout paused, so the user still has to press the screen's continue control.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background is made transparent so only the
            // custom layout's own shapes are drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);


            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the workout as cancelled before tearing down, so no timer callback can
                    // open a pause screen afterwards.
                    isCanceled = true;


                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the same task
                    // with the same affinity; the class screen is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase14Activity.class));

                }
            });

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
     * super is not called, so the back button never closes the screen directly; it pauses the
     * workout and asks for confirmation through the dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener's callbacks are empty, so
        // loading has no other side effects here.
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

        // The null checks cover lifecycle calls that arrive before onCreate has assigned the
        // banner.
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
        // Cancelling here stops a timer that is still running when the activity is destroyed by a
        // path other than the buttons.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
