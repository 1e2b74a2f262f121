/*
 * Runs the 55-second get-ready countdown shown before the exercise screen MainActivity7. It
 * displays the upcoming exercise's title and GIF, counts down on a label and a progress bar, and
 * when time runs out plays a whistle, speaks the exercise name and opens MainActivity7. The timer
 * callbacks and every button handler share isPaused, isCanceled and timeRemaining. A handler only
 * sets a flag; the running timer then cancels itself on its next tick, and the continue button
 * builds a new timer from timeRemaining. The left and right buttons jump at once to MainActivity6
 * or MainActivity7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.DialogInfoClases6Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Read for the "pito" (whistle) and "voz" (voice) flags, both treated as true when never set.
     */
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, fixed at 55 in onCreate; it sets the timer length and is
     * also the divisor that turns milliseconds into a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate before any click handler or timer callback can queue
     * speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * ejercicioName is spoken on finish and on the right button, ejercicio0Name is spoken on the
     * left button, ejercicioGif is an asset file name, and ejercicioVideo is only passed on to the
     * detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Set by every handler that covers or leaves the screen and read by both timers; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for another activity; the timers then neither update nor
     * navigate. Only the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from it. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Registered as a test device on each banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Freezes the GIF and pauses the countdown before showing the workout info dialog; the
        // countdown resumes only through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(Pause_7.this);
            }
        });

        // EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.trx_04);

        // EJERCICIO TITULO
        ejercicioName = getResources().getString(R.string.trx_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // EJERCICIO DESCRIPCION
        ejercicioDesc = getResources().getString(R.string.trx_05);

        // GIF
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory with IOUtils.toByteArray and handed to the view; on
        // IOException the view stays empty and the screen keeps working without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // EJERCICIOS POSICION
        ImageView buttonDots = (ImageView) findViewById(R.id.ejer7);
        buttonDots.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with red, marking slot ejer7 as
        // the current position.
        buttonDots.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView buttonDots11 = (ImageView) findViewById(R.id.ejer11);
        // Slots ejer11 to ejer15 are hidden so the indicator shows only the positions used by this
        // workout.
        buttonDots11.setVisibility(View.GONE);

        ImageView buttonDots12 = (ImageView) findViewById(R.id.ejer12);
        buttonDots12.setVisibility(View.GONE);

        ImageView buttonDots13 = (ImageView) findViewById(R.id.ejer13);
        buttonDots13.setVisibility(View.GONE);

        ImageView buttonDots14 = (ImageView) findViewById(R.id.ejer14);
        buttonDots14.setVisibility(View.GONE);

        ImageView buttonDots15 = (ImageView) findViewById(R.id.ejer15);
        buttonDots15.setVisibility(View.GONE);

        // IMAGEN
        ImageView imageEjer = (ImageView) findViewById(R.id.image);
        imageEjer.setImageResource(R.drawable.clases_b_06);

        // BOTON INFO EJERCICIO
        final String titulo_ejercicio = ejercicioName;
        // The listener below reads these final copies, taken after the fields were filled.
        final String desc_ejercicio = ejercicioDesc;
        final String gif_ejercicio = ejercicioGif;
        final String video_ejercicio = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Pauses the countdown, then opens DetailActivityClases; the extra keys "titulo", "desc",
        // "gif" and "video" must match what that screen reads.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo_ejercicio);
                i.putExtra("desc", desc_ejercicio);
                i.putExtra("gif", gif_ejercicio);
                i.putExtra("video", video_ejercicio);
                startActivity(i);
            }
        });

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up on the line above, since it loads the ad into
        // that view.
        setUpBottomBanner();

        // COUNTDOWN TIMER
        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 55 seconds; for example, the timer length becomes 55 * 1000 = 55,000 ms.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and drains from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        // The long literal makes the multiplication long rather than int.
        long durationInMillis = duration * 1000L;

        // Created with the full length and an interval of 100 and started at once; each tick
        // refreshes the label and bar until a flag stops it.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Worked example: with 27,500 ms left the label shows 27 and progress is 27,500 /
                // (10 * 55) = 50, meaning half of the 55 seconds remain.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that sees a flag stops this timer from inside without updating
                    // timeRemaining, so resuming starts from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the user paused or navigated away, nothing happens here, so MainActivity7 is
                // not opened a second time or over another screen.
                if (isPaused || isCanceled) return;

                // PITO NEXT ACTIVITY
                boolean pito = sharedPref.getBoolean("pito", true);
                // Whistle plays unless the user turned "pito" off.
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TEXT TO SPEACH
                boolean voz = sharedPref.getBoolean("voz", true);
                // Announces the exercise that is about to start.
                if (voz){
                    String eje = ejercicioName;
                    ttsManager.initQueue(eje);
                }

                // NEXT ACTIVITY

                progressBar.setProgress(0);

                // Opens the exercise screen without a transition animation.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so back does not return to them.
                finishAffinity();
            }
        }.start();

        // Pauses the countdown and asks whether to leave the routine; see DialogCerrarRutina.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing covers the screen, so the countdown and GIF are paused first.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while paused, so a second timer is never started on top of a running
                // one.
                if (!isPaused) return;

                // SPACH
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // The sn_weiter string is spoken as the resume cue.
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so only one timer drives
                    // the label and bar.
                    countDownTimer.cancel();
                }
                // Resume the countdown from the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full 55 s, so progress stays relative to
                            // the whole countdown; for example, resuming at 20,000 ms gives 20,000
                            // / 550 = 36.
                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit after resuming keeps this
                        // timer from navigating.
                        if (isPaused || isCanceled) return;

                        // SPACH
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String eje = ejercicioName;
                            ttsManager.initQueue(eje);
                        }

                        // NEXT ACTIVITY

                        progressBar.setProgress(0);

                        // Same hand-off as the first timer: open MainActivity7 without animation
                        // and close the task's activities below it.
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself at its next tick.
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set together with isPaused so the running countdown cancels itself
                // on its next tick and does not also open MainActivity7 from onFinish.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String eje = ejercicio0Name;
                    ttsManager.initQueue(eje);
                }

                // Goes back to the previous exercise, MainActivity6; finish closes only this
                // screen.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown; both flags stop the abandoned timer from also
                // firing its own hand-off.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String eje = ejercicioName;
                    ttsManager.initQueue(eje);
                }

                // Opens MainActivity7 at once and closes only this screen, not the activities
                // below it.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs while the screen is visible and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses and shows the exit dialog.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the dialog; the instance is not kept, and its buttons act
     * on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it like the close icon, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; isPaused stays true, so the countdown
            // stays stopped until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the stopped timer from ticking or opening MainActivity7;
                    // the screen then closes and Clase6Nivel1Entreno2 is opened.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
                }
            });

            btonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner with the activity; the null check covers a banner that was never
        // looked up.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is paused.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current countdown so it cannot open the next screen after this activity is
        // destroyed, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
