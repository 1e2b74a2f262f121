/*
 * Runs one timed exercise step of a workout. It shows the exercise name, an animated GIF read from
 * the app's assets, and a 40-second countdown drawn as a number and a progress bar, while a bottom
 * ad banner loads. Every control works through two shared flags: isPaused stops the run, and
 * isCanceled marks the screen as being left; each countdown tick checks both and cancels its own
 * timer when either is set. Resuming builds a fresh countdown from timeRemaining, the value saved
 * at the last tick. When the countdown ends, or the left or right button is pressed, the screen
 * optionally whistles and speaks, then replaces itself with Pause_3 or Pause_4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise. It is spoken after the pausa text when the countdown ends or
     * the right button is pressed, while the left button speaks ejercicioName instead.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds, set to 40 in onCreate. The progress math divides by duration *
     * 10, so it must stay above zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that stops or hides the exercise. A running countdown reads it on each
     * tick and cancels itself, and the continuar button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left: by the left or right button, or by the exit button of the
     * close dialog. Like isPaused, it makes onTick cancel and onFinish skip onCountdownFinish, but
     * continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick, used as the starting length when continuar
     * rebuilds the countdown. It trails the real pause moment by up to one 100 ms tick interval.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Added to each ad request as a test device, so that device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops and the run is marked paused before the info dialog opens. The
                // countdown then cancels on its next tick, and only continuar starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(MainActivity3.this);
            }
        });

        // The shown exercise comes from resources z63 and Desc_z63, while ejercicioNext comes from
        // z07.
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z07);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView TextViewName = (TextView) findViewById(R.id.titulo);
        TextViewName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
            // cannot be opened, the exception is dropped and the rest of onCreate carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Ignore
        }

        // Final copies that the anonymous info-row listener below can capture, as Java requires.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView3 = findViewById(R.id.ejer3);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linerInfo = findViewById(R.id.info);
        linerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise title, description, GIF asset name and
                // video id, under the extra keys titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Default shared preferences, read under the keys voz (speech) and pito (whistle). Each
        // key counts as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "40", which gives a 40-second countdown.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns at once while the countdown is running, so a second press cannot start a
                // second timer beside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancels any timer still held before replacing it, so only one countdown drives
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining with a 100 ms interval. For example, a run paused
                // with 23400 ms left counts down again from 23.4 s, and the bar resumes near 23400
                // / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Remaining share of the full run as a whole number. With duration 40 the
                        // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50, and anything
                        // under 400 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // When voice is on, speaks the sn_weiter text on resuming.
                if (sharedPref.getBoolean("voz", true)) {
                    String snWeiterHtml = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(snWeiterHtml);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
            buttonPausa.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                        // Pausing does not cancel the timer directly. Setting isPaused makes the
                        // next onTick cancel it, which leaves timeRemaining at the last value
                        // shown.
                        gifImageView.stopAnimation();

                        if (sharedPref.getBoolean("voz", true)) {
                            String snPauseHtml = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(snPauseHtml);
                        }
                        isPaused = true;
                    }
                });

                ImageView buttonLeft = findViewById(R.id.left);
                    buttonLeft.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Both flags are set before navigating. The running countdown then
                                // cancels on its next tick, and its onFinish cannot open a second
                                // pause screen.
                                isPaused = true;
                                isCanceled = true;

                                if (sharedPref.getBoolean("voz", true)) {
                                    String pausaHtml = getResources().getString(R.string.pausa);
                                    String nombreEjercicio = ejercicioName;
                                    // The pausa text and the current exercise name are joined
                                    // directly, with no separator added between them.
                                    ttsManager.initQueue(pausaHtml + nombreEjercicio);
                                }

                                // Left leads to Pause_3 and Right to Pause_4. With no transition
                                // animation, the switch between screens looks seamless.
                                Intent nuevaActividad = new Intent(MainActivity3.this, Pause_3.class);
                                startActivity(nuevaActividad);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                    });

                    ImageView buttonRight = findViewById(R.id.right);
                        buttonRight.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true;

                                if (sharedPref.getBoolean("voz", true)) {
                                    String pausaHtml = getResources().getString(R.string.pausa);
                                    // Unlike the left button, this announces the following
                                    // exercise rather than the current one.
                                    String nombreEjercicio = ejercicioNext;
                                    ttsManager.initQueue(pausaHtml + nombreEjercicio);
                                }

                                Intent nuevaActividad = new Intent(MainActivity3.this, Pause_4.class);
                                startActivity(nuevaActividad);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        });

                        ImageView buttonClose = findViewById(R.id.buttonClose);
                            buttonClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is shown first, then the GIF and the countdown
                                    // are paused. The dialog's X and Continuar buttons only
                                    // dismiss it, so the run stays paused until the on-screen
                                    // continuar button is pressed.
                                    new DialogCerrarRutina(MainActivity3.this);
                                    gifImageView.stopAnimation();
                                    isPaused = true;
                                }
                            });

                            ImageView buttonShare = findViewById(R.id.buttonShare);
                            buttonShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Pauses the run, then offers a fixed plain-text message
                                    // through the system share chooser. The countdown stays paused
                                    // after returning until continuar is pressed.
                                    gifImageView.stopAnimation();
                                    isPaused = true;
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                                }
                            });

                            progressBar = findViewById(R.id.progressBar);
                            // A 180-degree rotation mirrors the bar's fill direction, so the
                            // falling progress drains from the opposite side.
                            progressBar.setRotation(180);
                            textView = findViewById(R.id.timer);

                            // The speech helper is created only here. The listeners above reach
                            // ttsManager only when clicked, which happens after onCreate has
                            // returned.
                            ttsManager = new TTSManager();
                            ttsManager.init(this);

                            // First run: 40 * 1000 = 40000 ms, ticking every 100 ms. Its callbacks
                            // match the timer that continuar builds, so a run behaves the same
                            // before and after a pause.
                            countDownTimer = new CountDownTimer(duration * 1000, 100) {
                                public void onTick(long millisUntilFinished) {
                                    if (isPaused || isCanceled) {
                                        this.cancel();
                                        return;
                                    }
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }

                                public void onFinish() {
                                    // A timer that reaches zero while either flag is set must not
                                    // open Pause_4, whether the screen is held paused or already
                                    // leaving for another screen.
                                    if (isPaused || isCanceled) return;
                                    onCountdownFinish();
                                }
                            };

                            countDownTimer.start();
                }

                @Override
                protected void onStart() {
                        super.onStart();
                        // Restarts the GIF each time the activity becomes visible, such as on
                        // return from the detail screen or the share chooser. The countdown is not
                        // restarted here; it still waits for continuar.
                        gifImageView.startAnimation();
                    }

                @Override
                protected void onStop() {
                        super.onStop();
                        gifImageView.stopAnimation();
                    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses the run instead of leaving the screen.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

                /**
                 * Reached only from an onFinish that found neither flag set. It empties the bar,
                 * plays the whistle when pito is on, and speaks the pausa text with ejercicioNext
                 * when voz is on.
                 */
                private void onCountdownFinish() {
                        progressBar.setProgress(0);
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String pausaHtml = getResources().getString(R.string.pausa);
                            String nombreEjercicio = ejercicioNext;
                            ttsManager.initQueue(pausaHtml + nombreEjercicio);
                        }
                        // A normal finish goes to Pause_4, the same screen as Right. finish()
                        // removes this screen so Back does not return to a finished countdown.
                        Intent nuevaActividad = new Intent(MainActivity3.this, Pause_4.class);
                        startActivity(nuevaActividad);
                        overridePendingTransition(0, 0);
                        finish();
                    }

                    /**
                     * Sends one banner request to the bottom AdView; the request includes
                     * DEVICE_ID as a test device.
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
                        // The banner is resumed, paused and destroyed together with the activity,
                        // as the mobile ads AdView lifecycle expects.
                        if (mBottomBanner != null) mBottomBanner.resume();
                    }

                    @Override
                    public void onPause() {
                        super.onPause();
                        if (mBottomBanner != null) mBottomBanner.pause();
                    }

                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        // Cancels the countdown so that no later tick or finish callback updates
                        // the views or opens a pause screen once the activity is gone.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        if (mBottomBanner != null) mBottomBanner.destroy();
                    }

                    /**
                     * Builds and shows the close dialog from its constructor alone. Callers create
                     * it only for that effect and keep no reference to it.
                     */
                    private class DialogCerrarRutina {
                        private DialogCerrarRutina(Context context) {
                            final Dialog dialog = new Dialog(context);
                            // The title bar is removed and the window background made transparent,
                            // so only the custom layout is visible.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Back also dismisses the dialog, which leaves the run paused in the
                            // same way as Continuar.
                            dialog.setCancelable(true);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                                    // Marks the run canceled so a pending onFinish cannot
                                    // navigate. finishAffinity then finishes this activity and
                                    // those below it in the task that share its affinity, and
                                    // Clase5Nivel2Entreno6 is opened in their place.
                                    isCanceled = true;
                                    dialog.dismiss();
                                    finishAffinity();
                                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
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
