/*
 * Runs a 40-second rest countdown before the exercise that MainActivity14 opens, and shows that
 * exercise's name, looping GIF and info links while it counts. All handlers share two flags,
 * isPaused and isCanceled. A tick that sees either flag set cancels its timer, and timeRemaining
 * keeps the last value that ticked so Continue can build a fresh timer from there. When a timer
 * finishes with both flags clear, it can whistle and speak the exercise name, then opens
 * MainActivity14 and closes the activities below it. Close, back, share, both info controls,
 * pause, previous and next each set isPaused before acting.
 */
package com.veldanex.workoutsuspension.Clases.Clases2.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.DialogInfoClases2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases2.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Clases2.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise of MainActivity14. It counts down a fixed pause, then
 * opens that exercise. The previous arrow goes back to MainActivity13.
 */
public class Pause_14 extends AppCompatActivity {

    /**
     * Display texts for the previous exercise (ejercicio0Name, spoken by the previous arrow) and
     * the current one. The GIF value is an asset file name, and the video value is only passed on
     * to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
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

    private TextView textView;
    /**
     * Set by every control that interrupts the rest and cleared only by Continue. Both timers read
     * it on each tick and again in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (exit dialog, previous, next) so that no pending timer callback
     * can still open MainActivity14. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, and the starting length of the timer that
     * Continue creates. It is updated at most every 100 ms, so a resume can repeat up to that much
     * time.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It is also the divisor base that turns remaining milliseconds into a
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override //BOTON ATRAS DE ANDROID
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this object builds and shows the exit dialog; callers keep no reference to it.
     * Only the exit button acts on the routine. The X and the keep-going button just dismiss, so
     * the countdown stays paused until Continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses the dialog just like the X, again
            // leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before leaving so that neither timer callback can still reach onFinish
                    // and open MainActivity14.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() only schedules the close, so the startActivity call below still
                    // runs from this activity.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase2Activity.class);
                    Pause_14.this.startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which means no rotation ever recreates the activity and
        // its running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z80);
        ejercicioDesc = getResources().getString(R.string.Desc_z80);
        // Asset file name: it is read into the GIF view below and also sent to
        // DetailActivityClases.
        ejercicioGif = "z80.gif";
        ejercicioVideo = "ua4CCDebjy0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole GIF into memory and hands the bytes to the view. If the asset cannot be
        // opened, the exception is swallowed and the screen runs without an animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer13 = findViewById(R.id.ejer14);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with solid colorRojo while keeping its shape, to mark
        // this exercise's slot.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_02);

        // Final copies so the anonymous listener below can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() { //ABRO NUEVA ACTIVITY
            @Override
            public void onClick(View v) {
                // Pauses the rest before opening the detail screen. When the user comes back, only
                // Continue restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                Pause_14.this.startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textViewpausa = (TextView) findViewById(R.id.textPausa);
        textViewpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the timer below runs for 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Shows the bar flipped, because its progress value falls from 100 toward 0 as time runs
        // out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created and initialised before any handler that calls initQueue is attached.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Multiplied as int (40 * 1000 = 40000) and then widened to long.
        long durationInMillis = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before the info dialog is built; it stays paused after the
                // dialog until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases2NoEquip dialogInfoClases2NoEquip = new DialogInfoClases2NoEquip(Pause_14.this);
            }
        });

        // Ticks every 100 ms. While both flags are clear, each tick shows whole seconds left, sets
        // the progress bar and records timeRemaining. Otherwise the tick cancels this timer, which
        // is how a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division, so 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so 40000 ms gives 100, 20000 gives 50 and anything
                    // under 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Checked again because a flag may have been set after the last tick ran.
                if (isPaused || isCanceled) return;
                // Both sound preferences default to true when they have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this screen and the activities below it with the same affinity, leaving
                // MainActivity14 as the screen the user is on.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose); //BOTON SALIR
        cerrar.setOnClickListener(v -> {
            // Same path as the back button: pause first, then ask through the exit dialog.
            DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare); //BOTON COMPARTIR RUTINA
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the share chooser. Returning from it does not resume the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so pressing it never starts a second
                // timer alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before cancelling. For example, pausing at 23450 ms resumes with a 23450 ms
                // timer that still shows 23 and progress 58.
                long resumeTime = timeRemaining;
                if (countDownTimer != null) {
                    // Usually already cancelled by its own tick once isPaused was set. Cancelling
                    // again makes sure the old timer does nothing more.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(resumeTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 40, so the resumed timer uses the same 0–100 scale
                            // as the first one.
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
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause =  findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick and keeps
                // its remaining time in timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before switching screens so that the running timer cancels
                // itself and cannot also launch MainActivity14.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, matching the screen that opens next.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so the activities below stay on the
                // back stack.
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the countdown and opens MainActivity14 at once. Both flags stop
            // the current timer from opening it a second time.
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    //-----------------------------------AdMob
    private void setUpBottomBanner() {
        // Requests from the device whose ID matches DEVICE_ID are marked as test requests. The
        // listener set afterwards has no actions.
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
        // The banner is paused, resumed and destroyed in step with the activity's lifecycle.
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
        if (countDownTimer != null) {
            // Cancels the current timer so no tick or onFinish runs against the destroyed
            // activity's views.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
