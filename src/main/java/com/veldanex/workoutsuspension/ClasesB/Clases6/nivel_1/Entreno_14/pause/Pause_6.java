/*
 * Runs a 55-second rest countdown between two exercises, then opens MainActivity6. onCreate wires
 * every control and starts a CountDownTimer whose ticks update a seconds label and a progress bar
 * and record timeRemaining. Other controls stop the countdown through the shared isPaused and
 * isCanceled flags: a tick that finds either flag set cancels its own timer. Resuming builds a
 * fresh timer from timeRemaining. The arrows jump to MainActivity5 or MainActivity6, and close or
 * back open a dialog whose exit button returns to Clase6Nivel1Entreno14.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in whole seconds, fixed at 55 in onCreate; both timers also divide by it when
     * scaling the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back controls. While true, each tick cancels the
     * running timer and onFinish returns early, so the countdown moves again only after the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the exit dialog. It blocks the timer the
     * same way isPaused does, and only the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value, so pausing with 31,250 ms left resumes with 31,250 ms.
     */
    private long timeRemaining = 0;

    /**
     * Name spoken when the left arrow goes back to MainActivity5.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise: shown as the title, spoken when the countdown ends or the
     * right arrow is used, and sent to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opening the info dialog halts the GIF and the countdown; both stay halted after
                // the dialog closes until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno14(Pause_6.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        // The description sent to the detail screen is read from the same string resource as the
        // name.
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into a byte array and starts the animation; if the asset
        // cannot be opened, the catch leaves the view empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset the exercise is shown without animation
        }


        // These five slots are hidden in the shared layout for this screen.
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

        // ejer6 is given the exercise icon before being tinted.
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // Marks ejer6 with the red tint.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener below can read these values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Opening the detail screen pauses the countdown. On return, onStart restarts the
                // GIF, but isPaused is still true, so the timer waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView weiter = findViewById(R.id.textPausa);
        weiter.setText(R.string.preparate);


        // Supplies the "pito" key, which gates the whistle, and the "voz" key, which gates spoken
        // text; every read defaults to true when a key is unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timer = "55";
        // The rest length is fixed at 55 seconds.
        duration = Integer.parseInt(timer);


        // View
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 × 1000 = 55,000 ms of countdown, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;


        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, truncated: 54,999 ms shows 54, and the final second
                    // shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales the remaining time by duration × 10 = 550 ms per step: 55,000 / 550 =
                    // 100 at the start, 27,500 / 550 = 50 halfway, and any value under 550 ms
                    // gives 0.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, so it holds the point where the timer last
                    // ran.
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is where a paused or canceled timer actually stops, on its next tick
                    // after the flag changes; the pause control never calls cancel itself.
                    cancel();
                }

            }

            public void onFinish() {
                // Ignores a finish that arrives while paused or leaving, so the next exercise does
                // not open from a halted screen.
                if (isPaused || isCanceled) return;
                // The whistle plays unless the "pito" preference is switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                // Announces the next exercise by name when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);


                // Time is up, so the routine moves on to MainActivity6 with no transition
                // animation.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity below this one in the task as well, so back
                // from MainActivity6 cannot return into the pause screen or the routine before it.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close and back open the same exit dialog and pause the countdown; dismissing the
                // dialog leaves it paused.
                new Pause_6.DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;


                // Sharing also pauses the countdown, then offers the app's store link as plain
                // text through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a paused countdown; a tap while it runs does nothing, so a second
                // timer is not started alongside the first.
                if (!isPaused) return;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer covers only what was left: 31,250 ms remaining shows 31 on the
                // label and 31,250 / 550 = 56 on the bar, matching where it stopped.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;


                // The old timer is canceled explicitly, in case it has not ticked since the pause,
                // so only one timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress still divides by the full-length 550 ms step, so a resumed
                            // timer continues from the same bar position instead of refilling it.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        // Runs the same finish sequence as the first timer: whistle, spoken name,
                        // empty bar, MainActivity6, then finishAffinity.
                        if (isPaused || isCanceled) return;


                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;

                // Spoken pause cue when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick.
                // Otherwise its onFinish could still open MainActivity6 after this screen has
                // moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise. It uses finish, not finishAffinity, so
                // activities lower in the task remain.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead sets both flags, as the left arrow does, then opens MainActivity6
                // at once instead of waiting for the countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * Assigned in onCreate, which runs before onStart, so the lifecycle methods below find it set.
     */
    private GifImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including on return from the
        // detail screen; this does not resume the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the exit dialog and pauses.
        new Pause_6.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog during construction, so callers only create it. Its
         * close and continue buttons just dismiss it, and the countdown stays paused until the
         * continue control on the screen is tapped.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it without
            // leaving.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag makes the countdown's next tick cancel it, so its onFinish cannot
                    // launch MainActivity6 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this pause screen and opens Clase6Nivel1Entreno14 as a new activity.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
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

    //BANNER
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner; both listener callbacks are empty.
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
        // Resumes the banner only if it was found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown when the activity is destroyed, for example after finish from an
        // arrow or the exit dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
