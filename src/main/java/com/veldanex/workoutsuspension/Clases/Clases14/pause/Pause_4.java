/*
 * Shows a ten-second countdown before the exercise named by the z78 string and animated by
 * z78.gif, then moves on to MainActivity4. Each timer tick writes the whole seconds left and a
 * 0–100 progress value, and stores timeRemaining. onFinish plays a whistle and speaks the exercise
 * name when the "pito" and "voz" preferences allow, then starts MainActivity4 and calls
 * finishAffinity. Pause, info, share, close and back set isPaused, while previous, next and the
 * exit dialog set isCanceled. Either flag makes the running timer cancel itself on its next tick
 * and makes onFinish return early. Only the continue button clears the flags, and it rebuilds the
 * timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Clases14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.Clases.Clases14.DialogInfoClases14NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases14.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * When true, the running timer's next onTick cancels it and onFinish does nothing. The
     * continue button clears it and also requires it to be true before acting.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through previous, next or the exit dialog. It stops the
     * timer the same way isPaused does, and continue resets it.
     */
    private boolean isCanceled = false;

    /**
     * Pause length in seconds. It also sets the progress scale, because onTick divides the
     * milliseconds left by duration*10 to get a value from 0 to 100.
     */
    private int duration;

    /**
     * Last millisUntilFinished seen by an unpaused tick. Continue uses it as the length of the
     * replacement timer. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Text and asset names for the one exercise this screen announces. ejercicioName is the title
     * and is spoken on finish and next. ejercicio0Name is spoken by the previous button.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotating the device does not recreate the activity
        // while the countdown runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final Resources resources;
        resources = this.getResources();
        // Both names are read from the same z78 string, so previous and next speak identical text.
        ejercicio0Name = resources.getString(R.string.z78);
        ejercicioName = resources.getString(R.string.z78);
        ejercicioDesc = resources.getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // Hides ejer9 through ejer15 of the shared activity_clase_ejercicio layout.
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory and hands the bytes to GifImageView. If the asset
        // cannot be opened, the IOException is swallowed and the countdown runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Gives ejer4 the exercise icon tinted colorRojo. SRC_IN keeps the icon's alpha shape but
        // replaces its colours with the tint.
        ImageView ejer3 = findViewById(R.id.ejer4);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_14);

        // Final copies so the anonymous listener below can put them into the DetailActivityClases
        // intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so it cannot run out and navigate
        // while the user reads. Returning does not resume it; the continue button must be pressed.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Like the detail link, this pauses the timer before the info dialog opens over the
        // screen.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases14NoEquip(Pause_4.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // through that field.
        setUpBottomBanner();
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds, so millisInFuture below becomes 10 * 1000 = 10000.
        String s = "10";
        duration = Integer.parseInt(s);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips it, so as progress falls from 100 toward 0 it empties
        // from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS helper is initialised before the timer starts, because onFinish and the buttons
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = (long) duration * 1000;
        // Ticks every 100 ms. A tick either updates the display or, if a flag is set, cancels this
        // timer; that is how the buttons stop it without holding a reference to it.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100. For example, 7350 ms left gives
                    // progress 73, and the label shows 7350 / 1000 = 7.
                    progressBar.setProgress((int) (millisUntilFinished / (duration*10)));
                    // Saved only on unpaused ticks, so after a pause it holds the value from just
                    // before the pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that happens after the last tick still blocks the whistle, the
                // speech and the navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;

                    ttsManager.initQueue(ttsString);
                }
                progressBar.setProgress(0);
                // Opens the exercise with no transition animation. finishAffinity then closes this
                // activity and those below it in the task that share its affinity.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses the countdown. The dialog's buttons decide whether to
        // leave or only dismiss.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses before the share chooser opens, so the countdown cannot finish while the chooser
        // is up.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the countdown is running, so a running timer is never torn
                // down and restarted by this button.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it again.
                isPaused = false;
                isCanceled = false;
                // Resumes from the saved remainder. A pause at 4300 ms starts a 4300 ms timer
                // whose first progress value is 4300 / 100 = 43, matching where the bar stopped.
                long millisInFuture = timeRemaining;
                // The old timer has usually already cancelled itself on a paused tick. Cancelling
                // it here also covers one whose next tick has not yet run.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full duration, not by the shorter
                            // new length, so the bar continues from its old position.
                            progressBar.setProgress((int) (millisUntilFinished / (duration*10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and ending as the first timer's onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsString = ejercicioName;
                            ttsManager.initQueue(ttsString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the gif. The timer itself is cancelled by its own
        // next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick. Otherwise
                // its onFinish could still open MainActivity4 after this button has already
                // navigated away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicio0Name;

                    ttsManager.initQueue(ttsString);
                }
                // Opens MainActivity3 and finishes only this activity, unlike onFinish, which uses
                // finishAffinity.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With both flags set, a pending onFinish returns early, so the MainActivity4
                // start from this click is the only one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;

                    ttsManager.initQueue(ttsString);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the gif when the activity becomes visible again. The countdown is not resumed here,
     * only by the continue button.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the gif while the activity is hidden. The timer is left as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action with the exit dialog and pauses the countdown, so back does
     * not leave the screen directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The constructor builds and shows the dialog, so creating the object is all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or back just dismisses the dialog. The countdown
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonOK = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled so its next tick stops it. Otherwise
                    // onFinish could open MainActivity4 after the user has chosen to leave the
                    // routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase14Activity.class));
                }
            });

            // Only dismisses the dialog; the timer stays paused until the screen's continue button
            // is pressed.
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
     * Loads one banner ad. The listener's callbacks are empty, so ad events do not affect the
     * countdown.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }

            @Override
            public void onAdLoaded() { }
        });
    }
    /**
     * Forwards the activity's resume to the banner, as onPause below forwards pausing.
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so it cannot reach onFinish and start MainActivity4
        // after this activity is gone. The banner is then released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
