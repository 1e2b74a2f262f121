/*
 * Runs a 35-second get-ready countdown for the exercise named by string z37, then opens
 * MainActivity15. onCreate loads that exercise's title, GIF and detail extras, then starts a
 * CountDownTimer whose ticks update a seconds label and a rotated progress bar. It also wires
 * controls that pause, resume, show info or details, share, or leave for MainActivity7,
 * MainActivity15 or Clase6Nivel2Entreno8. The timer and the controls share three fields. isPaused
 * and isCanceled make the next tick cancel the timer and stop onFinish from navigating, and
 * timeRemaining keeps the last ticked time so continue can start a fresh timer from it. Whistle
 * and voice cues follow the preferences pito and voz, both read with true as the default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to every banner ad request through addTestDevice.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every voice cue on this screen queues through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. It also sets the progress divisor (duration * 10), so it must
     * be assigned before the timer starts and must not be 0.
     */
    private int duration;
    /**
     * Set by every control that interrupts the countdown. The running timer reacts to it only on
     * its next tick, by cancelling itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left, by the left and right buttons or the exit dialog. While
     * it is set, onFinish returns without navigating.
     */
    private boolean isCanceled = false;
    /**
     * The millisUntilFinished of the last tick that ran while neither flag was set; continue
     * restarts from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken only by the left button. ejercicioName is the title and is spoken
     * on finish and by the right button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses before opening the info dialog. Closing the dialog does not resume, so the user
        // has to press continue.
        ImageView buttonDialogInfo = findViewById(R.id.buttonInfoClases);
        buttonDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(Pause_15.this);
            }
        });

        // The remaining four values describe the exercise shown in the title and announced when
        // the countdown ends.
        ejercicio0Name = this.getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // On an IOException the view stays empty, but onStart and the controls still call start
        // and stop on it.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The eighth indicator is tinted with colorRojo; SRC_IN keeps the icon's shape and
        // replaces its colours with the tint.
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them; they hold the values as
        // set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening the detail screen pauses the countdown, and returning from it does not resume,
        // because onStart restarts only the GIF.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Call Detail Activity
                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Indicators 9 to 15 are hidden, which leaves eight visible.
        ImageView ejerc9 = findViewById(R.id.ejer9);
        ejerc9.setVisibility(View.GONE);

        ImageView ejerc10 = findViewById(R.id.ejer10);
        ejerc10.setVisibility(View.GONE);

        ImageView ejerc11 = findViewById(R.id.ejer11);
        ejerc11.setVisibility(View.GONE);

        ImageView ejerc12 = findViewById(R.id.ejer12);
        ejerc12.setVisibility(View.GONE);

        ImageView ejerc13 = findViewById(R.id.ejer13);
        ejerc13.setVisibility(View.GONE);

        ImageView ejerc14 = findViewById(R.id.ejer14);
        ejerc14.setVisibility(View.GONE);

        ImageView ejerc15 = findViewById(R.id.ejer15);
        ejerc15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 35 seconds, which is 35000 ms for the timer below.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it drains toward the opposite end from its
        // default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000L keeps the product in long: 35 * 1000L = 35000.
        final long milis = duration * 1000L;

        countDownTimer = new CountDownTimer(milis, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                // Once either flag is set, this tick cancels the timer instead of updating, so
                // timeRemaining keeps the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows 34 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For 35 s the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                    // 349 ms gives 0. The result is the share of the full duration still left.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches zero after a pause or exit must not open the next screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String saystring = ejercicioName;
                    // Announces the exercise named in the title as the countdown ends.
                    ttsManager.initQueue(saystring);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from MainActivity15 does not return to this pause.
                finishAffinity();
            }
        }.start();

        // Shows the exit dialog and pauses; the dialog then decides whether to leave.
        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses before handing off to the share sheet, and the countdown stays paused after the
        // share sheet closes.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is this app's store page address, built from its package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/" + "details?id=" + "com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonReanudar = findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    final String saystring = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(saystring);
                }

                // Both flags are cleared before the new timer starts, so its first tick is not
                // cancelled by them.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused at 20000 ms, the new timer runs from 20000 ms. The bar still
                // divides by duration * 10, so it resumes at 57 (20000 / 350) rather than jumping
                // back to 100.
                final long remainingTime = timeRemaining;

                // The flags are already cleared, so an old timer that has not ticked since the
                // pause would start updating again; cancelling it leaves one timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: whistle and voice cues, then
                    // MainActivity15 and finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String saystring = ejercicioName;
                            ttsManager.initQueue(saystring);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF; the timer stops itself on its next tick.
        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String saystring = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(saystring);
                }
            }
        });

        // Sets both flags before leaving, so the live timer cancels on its next tick and its
        // onFinish cannot also open MainActivity15.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String saystring = ejercicio0Name;
                    ttsManager.initQueue(saystring);
                }
                Intent i = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish closes only this activity, unlike finishAffinity in onFinish.
                finish();
            }
        });

        // Skips the rest of the countdown and opens MainActivity15 with the voice cue but no
        // whistle.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String saystring = ejercicioName;
                    ttsManager.initQueue(saystring);
                }
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, including right after onCreate and after the
        // detail screen. It restarts the GIF only, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the screen is no longer visible; the countdown is not touched
        // here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses, like the close icon.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can set isCanceled and call finish and startActivity on the
     * enclosing activity. Constructing it shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // The close icon and buttonContinuar only dismiss the dialog.
            ImageView theDialogButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            theDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any timer that is still live from navigating. finish only
                    // schedules the close, so the startActivity after it still runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isPaused stays true, so the countdown remains stopped until the screen's
                    // continue control is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Sends one banner request. The listener callbacks are empty, so load results have no effect
     * on the rest of the screen.
     */
    private void setUpBottomBanner() {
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
        // The banner follows the activity lifecycle: resumed here and paused in onPause.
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
        // Cancels a timer that is still counting when the activity is destroyed without using the
        // controls, so its callbacks do not open MainActivity15 from a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
