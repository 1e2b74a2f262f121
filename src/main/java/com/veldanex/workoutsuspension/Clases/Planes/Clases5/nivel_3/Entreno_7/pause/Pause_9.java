/*
 * Runs a 30-second countdown on the screen for the exercise named by R.string.z75, showing its
 * animated GIF from assets, a link to its detail screen and a bottom banner ad. A CountDownTimer
 * updates the seconds text and progress bar. When it ends, it whistles and speaks the exercise
 * name if the "pito" and "voz" preferences allow, then opens MainActivity9 and finishes the task.
 * The timer callbacks and the buttons share isPaused, isCanceled and timeRemaining. Pausing or
 * opening another screen sets isPaused so the next tick cancels the timer, and the continue button
 * builds a fresh timer from timeRemaining. The left and right buttons jump to MainActivity8 or
 * MainActivity9, and the close button or Back opens a dialog whose exit returns to
 * Clase5Nivel3Entreno7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.DialogInfoClases5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * ejercicio0Name is the name spoken when the left button goes back to MainActivity8; the other
     * four describe the exercise shown here and are passed to DetailActivityClases by the info
     * panel.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    ImageView ejer8, ejer5, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * While true, the next onTick cancels the timer and onFinish returns early; only the continue
     * button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the left, right or exit buttons; it has the same effect
     * on the callbacks as isPaused and is cleared only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran while not paused; the continue
     * button starts its new timer for exactly this many milliseconds.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;


    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts
                // within one 100 ms tick and stays stopped after the dialog closes until continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno7(Pause_9.this);
            }
        });

        // These values feed the title, the GIF loader, the detail screen extras and the speech
        // queued when the countdown ends or a button skips.
        ejercicio0Name = (getResources().getString(R.string.z74));
        ejercicioName = (getResources().getString(R.string.z75));
        ejercicioDesc = (getResources().getString(R.string.Desc_z75));
        ejercicioGif = ("z75.gif");
        ejercicioVideo = ("sFNgGBd9M7w");

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // These five exercise icons are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened the IOException is ignored, so the screen shows no animation while the countdown
        // still runs.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and fills it with colorRojo.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the bottom banner as soon as the view is found.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref  = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is in seconds: 30 here, so the first timer runs 30 000 ms with a tick every 100
        // ms.
        duration = Integer.parseInt("30");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and drains from the opposite edge.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // The TTS manager is created before the timer starts, because onFinish and the buttons
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_9.this);

        // Built only after progressBar and textView are assigned, since onTick writes to both.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 29 950 ms shows 29 and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    // With duration 30 the divisor is 300: 30 000 ms gives 100, 15 000 ms gives 50
                    // and 299 ms gives 0.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, no tick updates timeRemaining, so it keeps the
                    // value from the last running tick.
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or jump away before the end suppresses the whistle, the speech and the
                // move to MainActivity9.
                if (isPaused || isCanceled) return;

                // Both "pito" and "voz" default to true when the preference has never been stored.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    final String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between the two screens.
                Pause_9.this.overridePendingTransition(0, 0);
                finishAffinity();

            }
        };
        countDownTimer.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only shows the exit dialog and pauses; nothing is left until
                // the dialog's exit button is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share text is sent through a system chooser; the countdown stays paused
                // afterwards.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing continue while the timer runs does not
                // restart it from a stale timeRemaining.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers never both tick
                // or both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, paused at 12 400 ms, the new timer runs 12 400 ms, and since
                // progress still divides by duration * 10 the bar resumes at 12 400 / 300 = 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            final String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        Pause_9.this.overridePendingTransition(0, 0);
                        // The end step matches the first timer, so either finishing path leads to
                        // MainActivity9 with the back stack cleared.
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only stops the GIF and sets the flag; the timer cancels itself on its
                // next tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps the running timer from later reaching onFinish, which would
                // open MainActivity9 on top of the screen opened here.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String ejerName = ejercicio0Name;
                    ttsManager.initQueue(ejerName);
                }

                // Goes back without animation and uses finish(), unlike the timer's end, which
                // uses finishAffinity().
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the countdown here as well, so onFinish does not launch
                // MainActivity9 a second time after this manual skip.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                // Skips the rest of the countdown and goes straight to MainActivity9, speaking the
                // shown exercise's name.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF is restarted when the screen becomes visible again; the countdown stays as
        // it was until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the exit dialog and pauses like the close
        // button.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog at once; the object is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside dismiss it, just like the close and
            // continue buttons, and in each case the screen stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a stopped timer cannot later open MainActivity9,
                    // then this screen is finished and the plan screen opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno7.class));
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

    /**
     * Builds an ad request with the test device id and loads it into the bottom banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest request =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // Null-guarded because the banner is forwarded lifecycle calls only if it was found in the
        // layout.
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
        // Cancelling here keeps the timer from calling back into the views or opening
        // MainActivity9 after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
