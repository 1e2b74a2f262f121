/*
 * Runs a later timed step of the same routine with the same mechanics as MainActivity3, but for a
 * different exercise, equipment slot and pause screens. It shows a title, an asset GIF, a banner
 * ad and a 40-second countdown on a progress bar and a seconds label. Buttons only change the
 * shared flags isPaused and isCanceled; the running CountDownTimer checks them on each tick and
 * cancels itself, while timeRemaining keeps the resume point for the continue button. Finishing
 * the countdown or pressing the right arrow leads to Pause_6, and the left arrow leads to Pause_5,
 * and each of these also finishes this screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Read for "voz" (spoken cues) and "pito" (whistle), and both default to on when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Seconds in the step. Progress divides the remaining milliseconds by duration * 10, so 40000
     * / 400 = 100 at the start and 0 at the end.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Filled in onCreate. ejercicioName is spoken on the left arrow and ejercicioNext on the right
     * arrow and at the natural end.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Flags shared between the click handlers and the timer callbacks. A paused or canceled state
     * makes the next tick cancel the timer and makes onFinish return early.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Last remaining time stored by an unpaused tick, used as the length of the timer the continue
     * button creates. It is 0 until the first such tick.
     */
    private long timeRemaining = 0;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, set before the layout shared with MainActivity3 is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown pauses while the info dialog is open. Only the continue button
                // clears isPaused again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(MainActivity5.this);
            }
        });


        //--------------------------------ejercicio 1 -----------------
        ejercicioName = getResources().getString(R.string.trx_03);
        // The name string is also used as the description.
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // Name of the GIF in the assets folder, loaded below and passed on to the detail screen.
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        // Announced together with the pause string when leaving for Pause_6.
        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //-------Gif--------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the full GIF into a byte array for GifImageView. An IOException is swallowed,
            // so a missing asset only leaves the view without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //-----info ejercicio-----
        final String title = ejercicioName;
        // Final locals so the info click listener can capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //-----imagen ejercicio-----
        ImageView tool = (ImageView) findViewById(R.id.ejer5);
        // This step puts its equipment icon in the ejer5 slot.
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the title, description, GIF and video values as extras to the detail
                // screen. The countdown pauses first and is not resumed automatically.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //----------timer y banner inferior---------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant 40, so the step lasts 40 seconds (40000 ms).
        duration = Integer.parseInt("40");
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Uses mBottomBanner directly, so it must come after the lookup above.
        setUpBottomBanner();

        ImageView weiter = (ImageView) findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which keeps a running timer from being doubled.
                if (!isPaused) return;
                // Each press creates a new timer. The old one is cancelled below before it is
                // replaced, so only one timer runs.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer's length is timeRemaining. For example, a pause after a tick at
                // 12800 ms resumes with 12 on the label.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 12800 ms gives progress 32.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only on unpaused ticks, which is what lets a later resume
                            // start where the pause happened.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The flag set by a button takes effect here, on the next tick, when
                            // the timer cancels itself.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Blocks the step change when a pause or exit arrived too late for a tick
                        // to catch it.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = "";
                    text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but always before a click can reach
                    // this line.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = "";
                    text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The pause only sets the flag; the timer stops itself on its next tick and keeps
                // timeRemaining.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps both tick and finish callbacks idle while the screen is
                // replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = "";
                    // Announces the pause string followed by this exercise's name.
                    text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Goes to Pause_5 with no transition animation and finishes this screen, so Back
                // does not return here.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = "";
                    // Announces the next exercise instead of the current one.
                    text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // Same destination as onCountdownFinish, without the whistle.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the local reference is never
                // used.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Offers a plain-text store link through the system chooser while the countdown is
                // paused.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //----------Timer 2------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // The TTS engine is created here, after the listeners that use it; they only run on
        // clicks, which come after onCreate.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //-----Start timer------
        long timeInMilliseconds = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Initial countdown of 40000 ms with a 100 ms tick interval. Integer division shows 39999
        // ms as 39.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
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
                if (isPaused || isCanceled) return;
                // Only an unpaused, uncanceled run reaches the step change.
                onCountdownFinish();
            }
        };

        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF each time the screen becomes visible, for example after returning from
        // the detail screen, without touching isPaused, so the timer may still be stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is redirected to the exit dialog, and the countdown is paused meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Natural end of the step. It resets the bar, whistles if "pito" is on, speaks "pausa" plus
     * the next exercise if "voz" is on, then opens Pause_6 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        String text = "";

        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device before the banner loads it.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The empty callbacks mean ad events never affect the timer or the flags.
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
            // Forwards the activity lifecycle to the AdView, paired with pause in onPause and
            // destroy in onDestroy.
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
            // Cancels the countdown so it does not outlive the destroyed screen.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation dialog built and shown by its constructor. Dismissing it leaves the
     * countdown paused, while exit marks the step canceled and goes back to Clase5Nivel2Entreno1.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it in the same way as the close icon, which also
            // leaves isPaused set.
            dialog.setCancelable(true);
            // Clears the window background so only the dialog layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled makes the next tick cancel the timer and makes onFinish return.
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, and Clase5Nivel2Entreno1 is then started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));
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
