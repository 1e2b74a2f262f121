/*
 * Runs one timed rest screen in a fixed workout sequence: it counts down 55 seconds, shows the
 * next exercise's name, animation and description, and then opens the next exercise screen. The
 * anonymous CountDownTimer callbacks and the button listeners share the isPaused, isCanceled and
 * timeRemaining fields. Pause-like actions only set a flag, and the running timer cancels itself
 * on its next tick. Continue then starts a fresh timer from the last remaining time. Whistle and
 * speech output follow the "pito" and "voz" preferences, and leaving by left, right or the exit
 * dialog sets isCanceled so the old timer never navigates on its own.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and back, and cleared only by continue; each tick and each
     * finish checks it, so a paused timer stops itself and never moves on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving via left, right or the exit dialog so any running timer cancels on its next
     * tick and skips onFinish; continue clears it again.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;

    /**
     * Last millisecond count stored by a running tick, and the only record continue uses to
     * resume; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Rest length in seconds, used both for the timer total and to scale the progress value.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Spoken when the user steps back with the left button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the rest; the timer stops at its next tick and
                // waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno5 dialog = new DialogInfoClases5Nivel2Entreno5(Pause_15.this);
            }
        });

        // Set variables for each "ejercicio"

        ejercicio0Name = getResources().getString(R.string.z43);
        // These values are shown as the title, passed to the detail screen and spoken when the
        // rest ends.
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is swallowed, the view stays
        // empty and setup goes on.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ignored) { }

        // Set color for "Ejercicio x/x"

        ImageView ejer = findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints this exercise's marker in the progress row red with SRC_IN, so only the icon's
        // shape takes the color.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Set Image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String texto_desc = ejercicioName;
        final String desc = ejercicioDesc;
        final String fileName = ejercicioGif;
        final String youTubeVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Leaving for the detail screen pauses the countdown; on return the user must
                // press continue to resume.
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", texto_desc);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", fileName);
                intent.putExtra("video", youTubeVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausaDescanso = findViewById(R.id.textPausa);
        textPausaDescanso.setText(R.string.preparate);

        // Read later for the "pito" (whistle) and "voz" (speech) switches, both treated as on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
        String pauses = "55";
        // Parsing "55" gives a 55 second rest.
        duration = Integer.parseInt(pauses);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the shrinking progress is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // 55 × 1000 = 55000 ms total, with a tick every 100 ms.
        int timerDuration = duration*1000;
        countDownTimer = new CountDownTimer(timerDuration, 100){

                    public void onTick (long millisUntilFinished){

                        // A pause or cancel does not stop this timer directly; the next tick sees
                        // the flag and cancels it, leaving timeRemaining at the last shown value.
                        if (!isPaused && !isCanceled) {

                            // Integer division shows whole seconds, so 27900 ms displays "27".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time against the full rest: 55000 / (55 × 10) =
                            // 100, and 27500 / 550 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A paused or cancelled timer must not play sounds or open the next
                        // screen.
                        if (isPaused || isCanceled) return;

                        boolean agree = sharedPref.getBoolean("pito", true);

                        if (agree) {
                            SoundPool.playWhistle(getApplicationContext());

                            }

                            boolean agree3 = sharedPref.getBoolean("voz", true);
                            if (agree3) {

                                String str = ejercicioName;
                                ttsManager.initQueue(str);
                            }


                            // Clears the bar before moving on.
                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            // Closes this activity together with the activities below it in the
                            // task, so the rest screen is not left behind the next exercise.
                            finishAffinity();


                    }
                }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog pauses the rest; choosing to keep going only closes the dialog,
                // and continue must still be pressed.
                DialogCerrarRutina dialogi = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // Lets the user pick the app to share the plain-text link; sharing also pauses the
                // countdown.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless something has paused the rest first.
                if (!isPaused) return;

                boolean agree3 = sharedPref.getBoolean("voz", true);
                if (agree3) {

                    String str2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If the pause came before the first tick, this is 0 and the new timer starts with
                // no time left.
                long remaining = timeRemaining;

                // Cancels the old timer before replacing it, so two timers never update the view
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the same
                            // point where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                                // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String str = ejercicioName;
                                    ttsManager.initQueue(str);
                                }

                        // From here the steps match the first timer's finish: clear the bar, open
                        // the next exercise and close the task's lower activities.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }

        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing stops the animation and sets the flag; the timer stops itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean agree3 = sharedPref.getBoolean("voz", true);
                if (agree3) {

                    String str2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str2);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and cannot open the next screen
                // after this one has left.
                isPaused = true;
                isCanceled = true;

                boolean agree3 = sharedPref.getBoolean("voz", true);
                if (agree3) {

                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }

                // Goes back to the previous exercise screen and closes only this activity.
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping ahead cancels the rest in the same way as going back.
                isCanceled = true;

                boolean agree3 = sharedPref.getBoolean("voz", true);
                if (agree3) {

                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }

                // Opens the same next screen the timer would have opened, without waiting for the
                // rest to end.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation each time the screen becomes visible again, paired with the stop
        // in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes the dialog and leaves the rest paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before leaving so it cannot open the next
                    // exercise later.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the workout's overview screen after this activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class));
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

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it pauses and asks through the exit dialog.
        DialogCerrarRutina dialogi = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the ad request with the test device id and loads it into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner lifecycle calls in case the view was not found.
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
        // Stops any timer still running so it cannot fire after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
