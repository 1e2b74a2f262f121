/*
 * Runs a 10-second rest countdown before the next exercise of a workout. It shows that exercise's
 * name and looping GIF, and offers controls to pause, resume, skip forward or back, share, open
 * details or quit. When the countdown ends it can whistle and speak the exercise name, depending
 * on the "pito" and "voz" preferences, then opens MainActivity2. All controls share two flags,
 * isPaused and isCanceled. The running CountDownTimer checks both flags on every tick and cancels
 * itself when either is set. Resuming starts a fresh timer from timeRemaining, the last value
 * recorded by a live tick.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before any listener can fire; every spoken cue goes
     * through its initQueue.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, fixed at 10 in onCreate. Both timers also divide by it when
     * they scale the progress bar.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Set by every control that interrupts the rest: info, details, close, share, pause, back and
     * the arrows. Only the continue button clears it, and that button acts only while this flag is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user is leaving this screen, so a pending onFinish must not navigate. The
     * continue button is the only place that clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It is not updated while paused, so it
     * holds the point at which the pause took effect.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;

    /**
     * Name of the exercise before this rest. It is spoken only when the left arrow leads back to
     * MainActivity1.
     */
    String ejercicio0Name;

    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;


    /**
     * The banner request registers this value as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //view
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before opening the info dialog, so the countdown halts
        // on its next tick while the dialog is open.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stopping gif
                gifImageView.stopAnimation();

                //dialog
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno4(Pause_2.this);
            }
        });


        // Both the previous exercise's name and the next exercise's name come from string
        // resources. ejercicioGif names a file under assets, and ejercicioVideo is only forwarded
        // as an extra.
        ejercicio0Name = Pause_2.this.getResources().getString(R.string.trx_17);
        ejercicioName = Pause_2.this.getResources().getString(R.string.trx_09);
        ejercicioDesc = Pause_2.this.getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        //textView
        TextView exersiceName = (TextView) findViewById(R.id.titulo);
        exersiceName.setText(ejercicioName);


        //GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // If the asset cannot be opened or read, the exception is swallowed and the GIF view
            // stays empty; the rest of setup still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //imageView
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo, highlighting this step's
        // icon.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imageView image
        ImageView image = (ImageView) findViewById(R.id.image);
        // The selector is the constant 1, so case 1 is always the branch taken.
        switch (1) {
            case 1:
                image.setImageResource(R.drawable.clases_b_05);

                // Copied into final locals so the anonymous click listener below can capture them.
                final String titulo = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;

                final LinearLayout linearLayout = findViewById(R.id.info);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stop the gif and the countdown
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // Start your detail activity
                        Intent detailIntent = new Intent(Pause_2.this, DetailActivityClases.class);

                        // The detail screen receives name, description, GIF file name and video id
                        // under these four keys.
                        detailIntent.putExtra("titulo", titulo);
                        detailIntent.putExtra("desc", desc);
                        detailIntent.putExtra("gif", gif);
                        detailIntent.putExtra("video", video);

                        startActivity(detailIntent);
                    }
                });
                break;
        }

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //textView pausa
        TextView pause = (TextView) findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        //progressbar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so the first timer runs for 10 × 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it drain in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //initialize TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks every 100 ms. A pause only takes effect at the next tick, when onTick sees a flag
        // and cancels the timer, so the timer stops at most one tick late.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds; for example, 7350 ms left shows "7".
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Dividing by duration × 10 = 100 scales the remaining time to 0–100. For
                    // example, 10000 ms gives 100 and 7350 ms gives 73.
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Covers a flag set after the last tick: the finish then neither plays cues nor
                // navigates.
                if (isPaused || isCanceled) return;
                // Both cue preferences default to true when they have never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // speak straight away
                    String exersiceName = ejercicioName;
                    ttsManager.initQueue(exersiceName);
                }
                progressBar.setProgress(0);

                Intent intent = null;
                // Moves on to the next exercise screen once the rest has run out.
                intent = new Intent(Pause_2.this, MainActivity2.class);

                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // the back stack holds only MainActivity2.
                finishAffinity();
            }
        }.start();

        //buttonCerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it immediately. Setting isPaused halts the
                // countdown behind it.
                new Pause_2.DialogCerrarRutina(Pause_2.this);

                //stopping gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //stopping gif
                gifImageView.stopAnimation();
                // Pauses before the share chooser takes the foreground, so the rest does not
                // expire while the user is sharing.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown is already running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textAnnounced = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textAnnounced);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels the old timer directly instead of waiting for its next tick. Flags
                    // were just cleared, so that tick would no longer stop it.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer((timeRemaining), 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Pausing again before this timer runs out suppresses the navigation, as
                        // in the first timer.
                        if (isPaused || isCanceled) return;
                        // speak straight away
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String exersiceName = ejercicioName;
                            ttsManager.initQueue(exersiceName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);

                        Pause_2.this.startActivity(intent);
                        Pause_2.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //stopping gif
                gifImageView.stopAnimation();
                //set pause time
                isPaused = true;

                // The spoken "pause" cue follows the "voz" setting; the pause itself happens
                // regardless.
                if (sharedPref.getBoolean("voz", true)) {
                    String textAnnounced = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textAnnounced);
                }

            }
        });

        //left
        ImageView image0 = (ImageView) findViewById(R.id.left);
        image0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick and cannot open MainActivity2 after the user has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // speak straight away
                    String exersiceName0 = ejercicio0Name;
                    // Speaks the previous exercise's name because the left arrow goes back to it.
                    ttsManager.initQueue(exersiceName0);
                }

                Intent intent = null;

                intent = new Intent(Pause_2.this, MainActivity1.class);

                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        //right
        ImageView image2 = (ImageView) findViewById(R.id.right);
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the left arrow: stops the running timer before jumping straight to
                // MainActivity2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // speak straight away
                    String exersiceName1 = ejercicioName;
                    // Announces the exercise the user is skipping ahead to.
                    ttsManager.initQueue(exersiceName1);
                }
                Intent intent = null;

                intent = new Intent(Pause_2.this, MainActivity2.class);

                Pause_2.this.startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // or share screen. It does not resume the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; isPaused is left as it is.
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly. It shows the quit dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {
        //dialog
        new Pause_2.DialogCerrarRutina(this);
        //stopping gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // set up bottom banner
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_2.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events cause no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // resuming google ads
    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate; the null check covers a layout without
        // av_bottom_banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }

    // pausing google ads
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    // destroying google ads
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a still-running timer from firing onFinish and starting
        // MainActivity2 after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * An inner class so its listeners can set isCanceled and call finish and startActivity on this
     * activity. The constructor builds and shows the dialog, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            //dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog. Like its close and continue buttons,
            // that leaves the countdown paused until the continue icon is tapped.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //buttonCerrar Listener
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //salir listener
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled guarantees the paused timer cannot navigate after the
                    // user quits.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Quitting returns to the Clase5Nivel3Entreno4 screen after closing this one.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));
                }
            });

            //continuar listener
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown resumes only through the continue
                    // icon.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
