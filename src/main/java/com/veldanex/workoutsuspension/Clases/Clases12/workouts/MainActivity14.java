/*
 * Runs one timed exercise screen of a workout class: it shows the exercise title and an animated
 * GIF read from assets, counts down 40 seconds on a text label and a progress bar, and then moves
 * on to a rest screen. The buttons set the shared flags isPaused and isCanceled, and every timer
 * tick reads them, so a running countdown stops itself at its next tick rather than being
 * cancelled by the button. Resuming builds a fresh timer from timeRemaining, the last value an
 * active tick stored. Spoken cues go through TTSManager and the whistle through SoundPool, each
 * switched by a boolean preference. Leaving by an arrow, by the countdown ending or through the
 * exit dialog ends this activity with finish().
 */
package com.veldanex.workoutsuspension.Clases.Clases12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Default preferences, where key "voz" switches the spoken cues and key "pito" the whistle;
     * both default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress divisor, since duration * 10 ms
     * equals one hundredth of the full run.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when the screen moves on to the rest screen.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the animation; the running timer checks it on each tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so neither a tick nor onFinish acts after navigation has
     * begun.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; a resume starts its new timer from this value.
     */
    private long timeRemaining = 0;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";
        ejercicioNext = getResources().getString(R.string.z71);

        {
            ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_12);

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            try {
                // The whole asset is read into memory and handed to the view as bytes; on
                // IOException the screen still loads, only without the animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }
        }

        /*--------------------------------------------------------------------------------------------------------------*/
        {
            // Final copies let the anonymous listener below capture the values as they are at this
            // point.
            final String ejercicioNameAct = ejercicioName;
            final String ejercicioDescAct = ejercicioDesc;
            final String ejercicioGifAct = ejercicioGif;
            final String ejercicioVideoAct = ejercicioVideo;

            ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
            ejer14.setImageResource(R.drawable.ic_tool_8);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
            // Tapping the info row pauses the exercise and opens the detail screen with the extras
            // titulo, desc, gif and video.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                    intent.putExtra("titulo", ejercicioNameAct);
                    intent.putExtra("desc", ejercicioDescAct);
                    intent.putExtra("gif", ejercicioGifAct);
                    intent.putExtra("video", ejercicioVideoAct);
                    startActivity(intent);
                }
            });
        }

        // Shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parses to 40, so the countdown below runs 40 seconds.
        duration = Integer.parseInt("40");

        ImageView imageInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first means the countdown halts at its next tick while the info dialog
                // is open.
                new DialogInfoClases12NoEquip(MainActivity14.this);
            }
        });

        // The banner must be looked up before setUpBottomBanner, which uses it at once.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while paused, so tapping during a run cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTimeMillis = timeRemaining;
                // Cancelling the old timer keeps exactly one timer ticking after a resume.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 40: the divisor is 400, so 30000 ms left gives
                            // progress 75 and the label shows 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stopping from inside the tick leaves timeRemaining at the last
                            // active value for the next resume.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Guards against a timer that runs out after a pause or a leave has begun
                        // still advancing the screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                boolean enabled = sharedPref.getBoolean("voz", true);
                if (enabled) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, before any click can reach this
                    // handler.
                    ttsManager.initQueue(texto);
                }

            }
        });
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused makes its next tick cancel it.
                gifImageView.stopAnimation();

                boolean enabled = sharedPref.getBoolean("voz", true);
                if (enabled) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        final String ejercicioNameNew = ejercicioName;
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the running timer; the cue speaks the current exercise name
                // before Pause_14 opens.
                isPaused = true;
                isCanceled = true;
                boolean enabled = sharedPref.getBoolean("voz", true);
                if (enabled) {
                    String texto = getResources().getString(R.string.pausa);
                    texto = texto + ejercicioNameNew;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // With no transition the screen swap looks instant, and finish() takes this screen
                // off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final String ejercicioNextNew = ejercicioNext;
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the left arrow, but it speaks the next exercise name and opens
                // Pause_15, the same screen reached when the countdown ends.
                isPaused = true;
                isCanceled = true;
                boolean enabled = sharedPref.getBoolean("voz", true);
                if (enabled) {
                    String texto = getResources().getString(R.string.pausa);
                    texto = texto + ejercicioNextNew;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog opens and the exercise pauses, so the countdown stops while the
                // dialog is shown.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text ACTION_SEND intent and lets the user pick the target through
                // a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        this.progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation mirrors the bar, so its filled part shrinks toward the other end
        // as the progress value falls.
        this.progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        // The TTS engine is set up inside onCreate, so it exists before any button can be tapped.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 40 * 1000 gives 40000 ms; the int product is widened to long on assignment.
        long durationMillis = duration * 1000;
        // First timer of the screen, with the same tick and finish rules as the one built on
        // resume.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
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

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the activity is visible and is stopped again in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }

    /**
     * Builds and shows the exit dialog inside its constructor; callers create an instance and do
     * not keep it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside tap, and the exercise stays
            // paused until continuar is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses the dialog, so the countdown remains paused.
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving the routine opens the class screen Clase12Activity.
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuar only closes the dialog; the timer resumes only through the
                    // continuar button on the screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only from onFinish when neither flag is set: it empties the bar, plays the whistle
     * if "pito" is on, speaks the next exercise name if "voz" is on, then replaces this screen
     * with Pause_15.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);
        boolean soundEnabled = this.sharedPref.getBoolean("pito", true);
        if (soundEnabled)
            SoundPool.playWhistle(getApplicationContext());
        boolean enabled = sharedPref.getBoolean("voz", true);
        if (enabled) {
            String texto = getResources().getString(R.string.pausa);
            texto = texto + ejercicioNext;
            ttsManager.initQueue(texto);
        }
        startActivity(new Intent(MainActivity14.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /****************     BANNER INFERIOR     *******************/
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Create an ad request. Add device ID of test device to get test ads on this device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The ad is requested first, then a listener with empty callbacks is attached.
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
        // The banner is forwarded the activity's resume and pause so it follows the screen's
        // lifecycle.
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
        // Cancelling here stops a timer that could otherwise keep running after the activity is
        // gone and open Pause_15 when it finishes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
