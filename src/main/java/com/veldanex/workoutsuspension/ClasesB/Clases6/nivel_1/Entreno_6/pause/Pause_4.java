/*
 * Shows a 45-second rest countdown before the next exercise, with that exercise's title, GIF and a
 * bottom banner, and opens MainActivity4 when the count reaches zero. The button handlers, the
 * exit dialog and the timer callbacks share two flags, isPaused and isCanceled. Most handlers only
 * set these flags, and the running timer reads them on its next tick or at finish and then stops
 * itself. timeRemaining keeps the last remainder shown, so Continue can build a fresh timer from
 * it. The previous and next buttons leave early to MainActivity3 or MainActivity4, and the exit
 * dialog returns to Clase6Nivel1Entreno6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One rest screen in a fixed sequence: the exercise names, GIF asset, video id and neighbouring
 * screens are all hard-coded, so changing the order means editing the constants and the Intent
 * targets together.
 */
public class Pause_4 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in whole seconds. Both the timer length and the progress scale derive from it,
     * so any value keeps the bar running from 100 down to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    private GifImageView gifImageView;
    /**
     * Set by every button that interrupts the rest (info, details, share, pause, close, back,
     * previous, next) and cleared only by Continue; the timers read it instead of being stopped
     * directly.
     */
    private boolean isPaused = false;
    /**
     * The countdown currently running; Continue replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left; while it is set onFinish never navigates, so a late
     * finish cannot open a second screen. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remainder in milliseconds saved by a tick while running; it starts at 0 and becomes the
     * length of the timer Continue creates.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken when going back to MainActivity3, and the other three fields are
     * passed to the detail screen.
     */
    String ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog stops the GIF and sets isPaused, which cancels the countdown on its next
        // tick; counting resumes only through Continue, the one place that clears the flag.
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno6 dialogInfo = new DialogInfoClases6Nivel1Entreno6(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_17);
        ejercicioName = getResources().getString(R.string.trx_07);
        // ejercicioDesc reads the same string resource as ejercicioName, so the detail screen gets
        // the name as its description.
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        // The GIF asset is read fully into a byte array before display; if it cannot be opened or
        // read, the IOException is swallowed and the screen runs without animation.
        gifImageView = findViewById(R.id.gifImageView);
        InputStream streamGif = null;
        try {
            streamGif = getAssets().open(ejercicioGif);
            byte[] bytesGif = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytesGif);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape but fills it with colorRojo alone.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        // Final local copies that the detail listener captures; they keep the values as of this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The detail screen receives the four values under the keys titulo, desc, gif and video,
        // which must match the keys DetailActivityClases reads.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner loads before the timer starts; afterwards it follows this activity through
        // onPause, onResume and onDestroy.
        setUpBottomBanner();

        TextView atencion = findViewById(R.id.textPausa);
        atencion.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A 45-second rest: 45000 ms in total and a progress divisor of 45 * 10 = 450.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking value empty from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is initialised before the timer below is started, because the timer's finish and the
        // buttons queue speech through it.
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened; 45 * 1000 = 45000 fits.
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel flags are checked on each tick and the timer cancels itself.
                // Until the next 100 ms tick the displayed time and timeRemaining keep their last
                // values.
                if (!isPaused && !isCanceled) {
                    // Seconds are rounded down: 44999 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 45000 / 450 = 100 at the start, and 30450 / 450 = 67 after integer
                    // division.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or exit plays nothing and opens nothing;
                // timeRemaining keeps the last tick's value for Continue.
                if (isPaused || isCanceled) return;
                // The whistle and the voice default to on when the "pito" and "voz" preferences
                // have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // The spoken name is the next exercise, the one MainActivity4 shows.
                    ttsManager.initQueue(text);
                }

                // The last tick can leave the bar at 1 (any remainder from 450 to 899 ms), so it
                // is emptied explicitly.
                progressBar.setProgress(0);

                // The next exercise opens without a transition animation. finishAffinity also
                // closes the activities below this one in the task, so Back from MainActivity4
                // does not land here.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. The dialog's close and continue buttons only
                // dismiss it and leave isPaused set, so the count restarts only via Continue.
                new DialogCerrarRutina(Pause_4.this);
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
                // Sharing pauses the rest and opens a system chooser with a plain-text store link;
                // after the user returns, the countdown stays stopped.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 30450 ms, the new timer runs for 30450 ms and the bar
                // restarts at 67, because the divisor still uses the full duration.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is cancelled here
                    // at once rather than left to cancel itself.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remaining, 100) {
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
                        // This finish follows the same path as the first timer's: guarded by the
                        // flags, then the whistle, the voice, an empty bar and MainActivity4.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and Continue later resumes from timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and its finish cannot
                // navigate while MainActivity3 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The voice announces the previous exercise, which is the one MainActivity3
                    // shows.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead cancels the timer for the same reason as going back, so
                // MainActivity4 is not opened twice.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Leaves the same way the countdown ending does, but no whistle plays and only
                // this activity is finished.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the screen restarts the GIF even while the rest is paused; the countdown
        // stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the screen is hidden; the timer is left untouched here.
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; like the close button, it shows the exit dialog and pauses.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request with DEVICE_ID registered as a test device and starts loading it into
     * the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Cancels the current timer so no tick or finish runs against a destroyed screen, then
        // releases the banner.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation. Its constructor builds the dialog and shows it immediately, so callers
     * only need to create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it, which also leaves the rest paused.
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
                    // isCanceled stops the paused timer's finish from navigating. The dialog and
                    // this screen are then closed and Clase6Nivel1Entreno6 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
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
}
