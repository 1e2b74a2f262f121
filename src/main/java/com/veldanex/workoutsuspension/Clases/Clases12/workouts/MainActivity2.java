/*
 * Runs one timed exercise step of a class routine: it shows the exercise name and an animated GIF
 * read from assets, and counts down 40 seconds on a label and a progress bar. Two flags, isPaused
 * and isCanceled, are shared by the buttons and the timer callbacks. Pause, info, share, close and
 * back set isPaused, and the next tick then calls cancel(). timeRemaining keeps the last unpaused
 * value, so the continue button can build a new timer from it. When the countdown ends unpaused,
 * or an arrow is pressed, the screen optionally plays a whistle and voice prompt, opens Pause_2 or
 * Pause_3 and finishes itself, while a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Test-device identifier passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioGif,ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; the tick handlers also use it as the base of the progress
     * divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick and onFinish of both timers; only the continue button sets it back to
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, dialog exit) so a late tick or finish cannot
     * trigger onCountdownFinish and a second navigation; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; stays 0 until the first tick updates
     * it.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //HORIZONTALMENTE -- landscape //VERTICALMENTE -- portrait
        ejercicioName = getResources().getString(R.string.z47);
        ejercicioDesc = getResources().getString(R.string.Desc_z47);
        // Asset file name read below; the same value is sent to the detail screen as the "gif"
        // extra.
        ejercicioGif = "z47.gif";
        ejercicioVideo = "D7rwphgy1kY";
        ejercicioNext = getResources().getString(R.string.z48);

        ImageView imageView = findViewById(R.id.image);
        TextView tituloView = findViewById(R.id.titulo);


        imageView.setImageResource(R.drawable.clases_12);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes; on IOException the
        // view stays empty and the rest of the screen is still set up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Copied into locals so the anonymous listener below can capture them and pass them as
        // extras.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String i = ejercicioVideo;

        ImageView ejer2View = findViewById(R.id.ejer2);
        ejer2View.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the step; the running timer cancels itself on
                // its next tick, and the user resumes with continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", i);
                startActivity(intent);
            }
        });

        // Holds the "voz" (voice prompts) and "pito" (whistle) toggles; every read uses true as
        // the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String valueString = "40";

        // Fixed at 40 seconds, so the first timer runs 40 × 1000 = 40 000 ms.
        duration = Integer.parseInt(valueString);


        final ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases12NoEquip cdd = new DialogInfoClases12NoEquip(MainActivity2.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView boton_continuar = findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless paused, so pressing it while running never replaces
                // the active timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer starts from the saved remaining time, not from the full duration. The
                // old one is cancelled first, so only one timer keeps running.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress scales the remaining time by duration × 10 = 400: 40 000 ms
                            // gives 100, 20 000 ms gives 50 and 0 ms gives 0.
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
                };

                countDownTimer.start();

                // The resume prompt is passed to ttsManager only when the "voz" preference is on.
                boolean promptMessages = sharedPref.getBoolean("voz", true);
                if (promptMessages) {
                    String message = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(message);


                }
            }
        });

        ImageView boton_pausa = findViewById(R.id.pausa);
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause stops the GIF and sets isPaused but not isCanceled, so continue can later
                // rebuild the timer from timeRemaining.
                gifImageView.stopAnimation();

                boolean promptMessages = sharedPref.getBoolean("voz", true);
                if (promptMessages) {

                    String message = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(message);

                }

                isPaused = true;
            }
        });

        ImageView botonleft = findViewById(R.id.left);
        botonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so neither timer callback acts afterwards;
                // finish removes this screen and overridePendingTransition(0,0) opens the next one
                // without animation.
                isPaused = true;
                isCanceled = true;

                boolean promptMessages = sharedPref.getBoolean("voz", true);
                if (promptMessages) {

                    String message = getResources().getString(R.string.pausa);

                    // The left arrow announces the current exercise name after the pause string;
                    // the right arrow announces ejercicioNext instead.
                    message=message+ejercicioName;

                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView botonright = findViewById(R.id.right);
        botonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                boolean promptMessages = sharedPref.getBoolean("voz", true);
                if (promptMessages) {

                    String message = getResources().getString(R.string.pausa);

                    message=message+ejercicioNext;

                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        final ImageView botoncerrar = findViewById(R.id.buttonClose);
        botoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing DialogCerrarRutina builds and shows the dialog at once; the object
                // itself is not kept.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView botonshare = findViewById(R.id.buttonShare);
        botonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String link="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
                // The chooser lets the user pick which app receives the plain-text share.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so a falling value shrinks it from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any click can be handled, so every listener above finds ttsManager set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countdownInSeconds = duration;

        // First timer starts from the full duration; the continue button later replaces it with
        // one built from timeRemaining.
        countDownTimer = new CountDownTimer(countdownInSeconds * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state makes the tick call cancel() without touching
                    // timeRemaining, which keeps the last unpaused value.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against navigating away when the step was paused or left just before the
                // countdown ended.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and each time the activity becomes visible again, restarting the GIF
        // that onStop halted.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the close dialog and pauses the step like the
        // close button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Modal close dialog with three controls: the close icon and the continue button only dismiss
     * it, while exit leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown stays stopped until the on-screen
            // continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so no timer callback runs onCountdownFinish
                    // after the user exits to Clase12Activity.
                    isCanceled = true;
                    startActivity(new Intent(MainActivity2.this.getApplicationContext(), Clase12Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from an unpaused, uncancelled onFinish; it sets the bar to 0, since the last
     * tick may have left it above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays only when the "pito" preference is on, which is the default.
        boolean play = sharedPref.getBoolean("pito", true);
        if (play) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean promptMessages = sharedPref.getBoolean("voz", true);
        if (promptMessages) {

            String message = getResources().getString(R.string.pausa);

            message=message+ejercicioNext;

            ttsManager.initQueue(message);
        }

        // Ends the same way as the right arrow: opens Pause_3 with no transition and finishes this
        // screen.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID marked as a test device; the listener callbacks are
        // empty, so load and close events change nothing here.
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

        // The banner is forwarded the host's resume and pause so it follows the activity
        // lifecycle; the null checks skip the calls if the field was never set.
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
        // The timer is cancelled so no tick or finish runs against a destroyed activity, and the
        // banner is destroyed with it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
