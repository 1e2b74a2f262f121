/*
 * Runs one timed exercise screen. It shows the exercise's title, image and looping GIF, counts
 * down 35 seconds on a progress bar and a timer label, and opens Pause_4 when the count reaches
 * zero. Pause, resume, info, share, close and skip all work through two shared flags, isPaused and
 * isCanceled, which each running CountDownTimer checks on every 100 ms tick before cancelling
 * itself. Resume builds a fresh timer from timeRemaining, the value stored by the last tick, and
 * puts it in countDownTimer so that onDestroy cancels whichever timer is current. Spoken cues go
 * through TTSManager when the "voz" preference is on, and the finishing whistle plays when "pito"
 * is on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    // For Timer
    private ProgressBar progressBar;
    /**
     * Timer label showing whole seconds left as millisUntilFinished / 1000, so 12,340 ms shows as
     * 12.
     */
    private TextView textView;
    /**
     * Exercise length in seconds. The first timer runs duration * 1000 ms, and dividing by
     * duration * 10 maps the time left onto a progress value: with 35, 35,000 ms gives 100 and 0
     * ms gives 0.
     */
    private int duration;
    /**
     * Assigned and initialised near the end of onCreate, before any click handler can call
     * initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and skip actions. The running timer reads it on
     * its next tick and cancels itself. Resume only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick that ran unpaused; resume restarts from here. It stays 0
     * until the first tick, so a resume before then starts a timer of 0 ms.
     */
    private long timeRemaining = 0;
    /**
     * Marks that the screen is being left, so a late tick or onFinish neither updates views nor
     * navigates.
     */
    private boolean isCanceled = false;

    /**
     * Current exercise data plus the name of the following exercise, filled in onCreate and used
     * for the title, the detail screen and spoken cues.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private GifImageView gifImageView;

    // For Sound
    private SharedPreferences sharedPref;

    // Admob
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in the bottom-banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override

    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops the GIF and flags the countdown as paused before DialogInfoClases1Nivel1
                // is built; the instance is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases1Nivel1 dialogInfo = new DialogInfoClases1Nivel1(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        // Reads the same string resource as the name, so the detail screen receives identical
        // titulo and desc extras.
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        // Spoken after the pausa string when skipping forward or when the countdown finishes.
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for setBytes. If opening or reading fails, the
            // IOException is swallowed and no GIF is set.
            InputStream inputStream = getAssets().open(ejercicioGif);                  // <- Nombre del gif
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous listener below can read them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, so the countdown stops while the detail screen is on top.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 35-second exercise; sharedPref is read later only for the voice and whistle
        // switches.
        duration = Integer.parseInt("35");


        // Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Resume Workout
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while the countdown is running does nothing, so it cannot start a second
                // timer.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long timeInFuture = timeRemaining;
                // The old timer only stops itself on a tick, so it is cancelled explicitly before
                // it is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel are flags that each timer checks on its next tick before
                        // cancelling itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 17,500 ms left gives
                            // progress 50.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            // Stored only on unpaused ticks, so after a pause this holds the time
                            // at the last visible update.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends while paused or cancelled must not move to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // "voz" defaults to true when the preference was never written.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Pause Workout
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set here; the timer cancels itself on its next tick rather than
                // being cancelled directly.
                isPaused = true;
            }
        });

        // Skip Workout to Previous
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Both flags stop the current timer and suppress its onFinish, so it cannot
                // trigger a second navigation after this one.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name1 = ejercicioName;
                    // Announces pausa followed by the current exercise's name, while the forward
                    // skip announces the next one.
                    ttsManager.initQueue(pause + name1);
                }


                // Going back leads to the Pause_3 screen; going forward or finishing leads to
                // Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate; finish then drops
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skip Workout to Next
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name3 = ejercicioNext;
                    ttsManager.initQueue(pause + name3);
                }


                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Cerrar cuadro diálogo
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            // DialogCerrarRutina shows itself in its constructor; the reference is not used
            // afterwards.
            public void onClick(View view) {DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        // Compartir
        ImageView button = (ImageView) findViewById(R.id.buttonShare);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Lets the user pick the app that receives the plain-text share.
                Intent chooserIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(chooserIntent);

            }
        });


        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        // The bar is drawn rotated 180 degrees while its progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created here, still inside onCreate, so it exists before any button handler runs.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //  countdown timer
        long timeInFuture = duration * 1000;
        // Same tick and finish logic as the resume timer. Its reference is kept so that a resume
        // or onDestroy can cancel it.
        countDownTimer = new CountDownTimer(timeInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();


    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever isPaused holds; the
        // countdown is left alone.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Dialog cerrar rutina

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation(); isPaused = true;
    }

    /**
     * Builds and shows a cancelable dialog with no title in its constructor, and exists only for
     * that effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Set first so the pending timer neither updates views nor navigates after the
                    // activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the ones below it in the task that share its
                    // affinity, then starts Clase1ActivityNivel_1.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
                }
            });

            // Only dismisses; the workout stays paused until the screen's resume button is used.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Reached only from an onFinish that found neither flag set. It zeroes the bar, plays the
     * whistle and voice cues if enabled, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String name3 = ejercicioNext;
            ttsManager.initQueue(pausa + name3);
        }

        // Redirección al próximo ejercicio!
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are left empty, so ad events change nothing on this screen.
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
        // Forwards the activity's resume and pause to the AdView as the ads library expects; the
        // null check covers a banner that was never found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so that no further tick or onFinish runs after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }




}
