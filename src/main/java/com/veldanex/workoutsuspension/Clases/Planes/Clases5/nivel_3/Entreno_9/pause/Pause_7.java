/*
 * Runs a timed pause screen that counts down 45 seconds before the next exercise, showing that
 * exercise's title and looping GIF from assets, then opens MainActivity7. Two shared flags control
 * every countdown. When any handler sets isPaused or isCanceled, the running timer cancels itself
 * on its next tick, and timeRemaining keeps the last ticked value so the continue button can start
 * a fresh timer from there. Other buttons step back to MainActivity6, skip forward, pause, share,
 * open details or open an exit dialog. Whistle and speech follow the "pito" and "voz" preferences,
 * both defaulting to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * State lives in fields so the anonymous listeners and timers created in onCreate can read and
 * change it after onCreate returns.
 */
public class Pause_7 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the countdown; a timer's onTick cancels itself when it sees
     * it, and continuar acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by the arrows or the exit dialog; like isPaused it stops
     * the timer, and it also keeps onFinish from navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress formula in every onTick.
     */
    private int duration;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The countdown is paused before the info dialog is built, so time does not run while it
        // is open.
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Create and show the info dialog
                DialogInfoClases5Nivel3Entreno9 cdd = new DialogInfoClases5Nivel3Entreno9(Pause_7.this);
            }
        });
        // ejercicio0Name is spoken when stepping back, and ejercicioName when the pause ends or
        // the user steps forward.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        // Hides ejer11 to ejer15 on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] imageByte = null;
        // If reading the asset throws IOException, no bytes are set and onCreate carries on with
        // the rest of the screen.
        try {
            imageByte = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageByte);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejerEnt = findViewById(R.id.ejer7);
        ejerEnt.setImageResource(R.drawable.ic_ejercicios);
        ejerEnt.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName,
                des = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;
        // Tapping the info area pauses the countdown, then opens DetailActivityClases with the
        // title, description, GIF name and video id as extras.
        LinearLayout linear = findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        // Read later by the timer and button handlers for the "pito" and "voz" switches, each
        // defaulting to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length: parsing "45" gives duration = 45, so the first timer runs 45000 ms.
        String result = "45";
        duration = Integer.parseInt(result);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // los pone de inicio arriba y dsp gira hacia la izquierda
        textView = findViewById(R.id.timer);
        // Initialised before any timer or button can queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // counts down the whole duration, ticking every 100 ms
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // this is where we view the timer text
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // divide by 1000 to convert to seconds
                    // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms gives
                    // 50 and 449 ms gives 0; the long factor keeps the division in long
                    // arithmetic.
                    int i = (int) (millisUntilFinished / (duration * ((long) 10))); // divide by a variable time to get int percentage
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished; // record time remaining in case of pause
                } else {
                    // Once a flag is set, the next tick stops this timer instead of updating, so
                    // the text and bar keep their last values.
                    cancel(); // stop timer
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set. That covers the gap before
            // onTick cancels the timer, which can lag up to one tick.
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // The whistle plays unless "pito" is stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    // play the whistle sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Announces the exercise that comes next, unless "voz" is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String words = ejercicioName;
                    ttsManager.initQueue(words);
                }
                // Resets the bar, then opens MainActivity7 with no transition animation.
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back cannot return here.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // Opens the exit dialog and pauses; the countdown stays paused even after the dialog is
        // dismissed, until continuar is pressed.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Create and show the close dialog
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Pauses, then offers a plain-text ACTION_SEND through a chooser.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        final ImageView continuar = findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(words);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may not have ticked since the pause flag was set, so it is
                // cancelled here to keep two timers from running at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, but the progress formula still divides by the full
                // duration, so the bar resumes at the same level; for example, 30000 ms left shows
                // 66.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // this is where we view the timer text
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // divide by 1000 to convert to seconds
                            int i = (int) (millisUntilFinished / (duration * ((long) 10))); // divide by a variable time to get int percentage
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished; // record time remaining in case of pause
                        } else {
                            cancel(); // stop timer
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String words = ejercicioName;
                            ttsManager.initQueue(words);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Only sets the flag; the running timer stops itself on its next tick, within about 100
        // ms.
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(words);
                }
            }
        });
        // Sets both flags so the countdown stops and its onFinish cannot also navigate. It then
        // opens MainActivity6 and finishes only this activity.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String words = ejercicio0Name;
                    ttsManager.initQueue(words);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips the rest of the pause: stops the countdown the same way and opens MainActivity7,
        // speaking the same name that onFinish would.
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String words = ejercicioName;
                    ttsManager.initQueue(words);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    /**
     * Restarts the GIF whenever the activity becomes visible, such as after returning from the
     * detail or share screens; the countdown is not resumed here and waits for continuar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never leaves directly; it opens the exit dialog and pauses,
     * like the close button.
     */
    @Override
    public void onBackPressed() {
        // Create and show the close dialog
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, so callers keep no reference;
     * as an inner class it reaches the activity's flags and finish.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it and leaves the activity paused.
            dialog.setCancelable(true);

            // A transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // You can do setContentView(...) of any layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // All three views are looked up in the dialog's layout, not the activity's.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close dialog
                    dialog.dismiss();
                }
            });
            // isCanceled stops the running timer on its next tick and keeps onFinish from opening
            // MainActivity7 after the user has left. Then this activity finishes and
            // Clase5Nivel3Entreno9 opens.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class);
                    startActivity(intent);
                }
            });
            // Only dismisses; the countdown resumes only through continuar on the screen itself.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads one banner into mBottomBanner with DEVICE_ID added as a test device; the listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //banner loaded!
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the lifecycle to the AdView, so the banner resumes with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    /**
     * Pauses the banner while the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    /**
     * Cancels whichever timer is current, so none outlives the activity and fires onFinish after
     * destruction; then the banner is released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
