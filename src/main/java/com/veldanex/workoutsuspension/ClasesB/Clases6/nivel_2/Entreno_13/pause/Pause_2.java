/*
 * Runs a ten-second rest countdown before the next exercise, showing the exercise name and its
 * animated GIF; when the countdown ends it may play a whistle and speak the name, depending on the
 * "pito" and "voz" preferences, then opens MainActivity2. The countdown's tick handler reads two
 * shared flags, isPaused and isCanceled. Interrupting actions such as info, details, share, close,
 * back and pause set isPaused, so the timer cancels itself on its next tick and keeps the last
 * remaining time in timeRemaining. The play button clears both flags and starts a new timer from
 * that remaining time. The arrows and the exit dialog set isCanceled and leave the screen, and a
 * bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Rest length in seconds, set to 10 in onCreate; the tick handlers also divide by duration *
     * 10 to turn remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by every interrupting button; a running timer sees it on its next tick and cancels
     * itself, and onFinish returns early while it is true. Only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so that a timer still
     * ticking cannot reach onFinish and open another activity; the play button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, recorded by an active tick; the play button uses it as
     * the length of the replacement timer.
     */
    private long timeRemaining = 0;

    // Siguientes y anteriores
    String ejercicio0Name;

    // Ads
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner when the ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Stops the GIF and pauses the countdown before showing the info dialog; closing the
        // dialog does not resume anything, so the user has to press play.
        ImageView mButton = findViewById(R.id.buttonInfoClases);
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno13(Pause_2.this);
            }
        });

        // Ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_15);
        // The name, description and previous-exercise name all come from the same string resource.
        // ejercicio0Name is spoken by the left arrow, and ejercicioName is spoken by the right
        // arrow and at the end of the countdown.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        // Name exercise
        TextView tituloEjerc = findViewById(R.id.titulo);
        tituloEjerc.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets as a byte array. If opening or reading fails, the
        // IOException is swallowed and the view is left without an animation, but the rest of the
        // screen still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer2 marker red, picking out this rest step among the markers in the shared
        // layout.
        ImageView imageView = findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView22 = findViewById(R.id.image);
        imageView22.setImageResource(R.drawable.clases_b_06);

        // Video data
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // The info row pauses first and then opens DetailActivityClases with title, description,
        // GIF asset name and video id as extras; the locals above exist so the anonymous listener
        // can capture them.
        final LinearLayout layoutSettings1 = findViewById(R.id.info);
        layoutSettings1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it directly.
        setUpBottomBanner();

        // Text pause
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //init sharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // time in seconds
        duration = Integer.parseInt("10");

        //init progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction, so the bar empties from the other
        // side as progress falls from 100 toward 0.
        progressBar.setRotation(180f);

        //init textview
        textView = findViewById(R.id.timer);

        //start countdown

        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts, because onFinish and several buttons queue
        // speech through ttsManager.
        ttsManager.init(this);

        // The timer is given duration * 1000 = 10,000 ms and a 100 ms interval. Its handlers
        // update the label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // While neither flag is set the tick updates the UI; otherwise the timer cancels
                // itself, so a pause takes effect within one tick and timeRemaining keeps the
                // value from the last active tick.
                if (!isPaused && !isCanceled) {
                    // Actualiza el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcula el progreso en función del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Example with 4,500 ms left: progress is 4500 / (10 * 10) = 45, and the label
                    // shows 4500 / 1000 = 4 because integer division truncates.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacena el tiempo restante actual
                } else {
                    cancel(); // Cancel the countdown timer
                }
            }

            public void onFinish() {
                // A paused or cancelled screen must not advance, so the whistle, the speech and
                // the navigation are skipped.
                if (isPaused || isCanceled) return;
                // Both preferences default to true: the whistle sounds and the exercise name is
                // spoken unless the user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textTalk = ejercicioName;
                    ttsManager.initQueue(textTalk);
                }

                progressBar.setProgress(0);

                // Redirect to next exercise
                Intent intent = new Intent(Pause_2.this , MainActivity2.class);
                // Opens the next exercise screen with no transition animation.
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity2 does not return to the pause screen.
                finishAffinity();
            }
        }.start();

        // The close icon shows the exit dialog and pauses the countdown, so the timer cannot
        // finish and navigate away while the dialog is open.
        ImageView closeRutina = findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the countdown, then opens a system chooser to share a plain-text message
        // containing the app's store page address.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Play button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play does something only after a pause; while the countdown is running the tap
                // is ignored.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTalk = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textTalk);
                }

                // Reanudar Gif
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer is built, so its first tick is not
                // treated as a pause or a cancel.
                isPaused = false;
                isCanceled = false;

                // Reanudar progress bar
                long remainingTime = timeRemaining;
                // The old timer is cancelled before the field is replaced, so only the new
                // instance can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time that was left. For example, paused at 4,500
                // ms, it restarts with 4,500 ms, and because progress still divides by the full
                // duration, the bar continues from 45 instead of jumping back to 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcula el progreso en función del tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacena el tiempo restante actual
                        } else {
                            cancel(); // Cancel the countdown timer
                        }
                    }

                    public void onFinish() {
                        // Same finish sequence as the first timer: skip when paused or cancelled,
                        // then optionally whistle and speak, clear the bar and open MainActivity2.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textTalk = ejercicioName;
                            ttsManager.initQueue(textTalk);
                        }

                        progressBar.setProgress(0);

                        // Redirect to next exercise
                        Intent intent = new Intent(Pause_2.this , MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause stops the GIF and sets isPaused, so the timer cancels on its next tick; if "voz"
        // is on, the pause phrase is spoken.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textTalk = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTalk);
                }
            }
        });

        // Siguientes y anteriores
        ImageView contenidoLeft = findViewById(R.id.left);
        // Jumps back to MainActivity1 and speaks ejercicio0Name. Unlike the timer's
        // finishAffinity, only this activity is finished here.
        contenidoLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Both flags are set so that any running timer cancels on its next tick. This
                // keeps it from firing onFinish and opening MainActivity2 after the user has
                // already moved on.
                isPaused = true;
                isCanceled = true;

                // Handle the Left button click action
                if (sharedPref.getBoolean("voz", true)) {
                    String textTalk = ejercicio0Name;
                    ttsManager.initQueue(textTalk);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        ImageView contenidoRight = findViewById(R.id.right);
        // Skips the rest and opens MainActivity2 right away; setting both flags stops the pending
        // timer from opening it a second time.
        contenidoRight.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                isPaused = true;
                isCanceled = true;

                // Handle the Right button click action
                if (sharedPref.getBoolean("voz", true)) {
                    String textTalk = ejercicioName;
                    ttsManager.initQueue(textTalk);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts only the GIF whenever the activity becomes visible; the countdown state is not
        // touched here.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF animation while the activity is not visible.
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance creates and shows the exit dialog; nothing keeps a reference to it
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Custom dialog
            final Dialog customDialog = new Dialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so a tap outside it or the back key dismisses it and
            // leaves the countdown paused.
            customDialog.setCancelable(true);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Define action to Close Custom Dialog [X]
            ImageView mCloseCategoria = customDialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = customDialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = customDialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog; the timer stays
            // paused until play is pressed.
            mCloseCategoria.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit marks the screen as cancelled, finishes it and returns to the
                    // Clase6Nivel2Entreno13 screen.
                    isCanceled = true;
                    customDialog.dismiss();
                    Pause_2.this.finish();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class);
                    startActivity(intent);
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continue
                    customDialog.dismiss();
                }
            });

            // Render Dialog
            customDialog.show();
        }
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Resume your bottom AdView.
        if (mBottomBanner != null) {
            // Resumes the banner together with the activity; the null check covers the banner
            // lookup returning nothing.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause your bottom AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops its callbacks from touching views or starting activities
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy your bottom AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onBackPressed () {
        // Back does not leave the screen directly; it shows the exit dialog and pauses the
        // countdown, the same as the close icon.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
}
