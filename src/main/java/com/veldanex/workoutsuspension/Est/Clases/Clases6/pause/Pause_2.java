/*
 * Counts down 30 seconds before the exercise shown by MainActivity2, displaying that exercise's
 * name, GIF and a label, with 100 ms ticks that update a seconds text and a rotated progress bar.
 * When the count ends it whistles, speaks the exercise name and opens MainActivity2, closing
 * itself and the activities below it with finishAffinity. Pause, info, share, close and back set
 * isPaused, and the arrows and exit button also set isCanceled. The running timer checks both
 * flags on each tick and cancels itself, and continue starts a new timer from timeRemaining. The
 * left arrow opens MainActivity1 and the right arrow opens MainActivity2 at once.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.Clases.Clases6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity  {

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving through an arrow or the exit button, and cleared again by continue; it
     * stops ticks and blocks onFinish like isPaused.
     */
    private boolean isCanceled = false;

    /**
     * The remainder saved by the latest unpaused tick, which continue uses as the new timer's
     * length.
     */
    private long timeRemaining = 0;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * ejercicio0Name is spoken when the left arrow opens MainActivity1; the other four describe
     * the exercise that MainActivity2 shows next.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicio0Name  = getResources().getString(R.string.est_08);
        ejercicioName  = getResources().getString(R.string.est_09);
        ejercicioDesc  = getResources().getString(R.string.Desc_est_09);
        ejercicioGif = "est_09.gif";
        ejercicioVideo  = "Kktue1_MVGs";
        // Slots 8 to 15 of the exercise layout, which MainActivity5 also uses, are hidden here.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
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
        // The whole asset is read into memory; if it cannot be opened the GIF stays blank and the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        ImageView ejer= (ImageView) findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN fills the drawable's opaque shape with colorRojo and keeps its transparent areas.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.est_clases_06);

        LinearLayout info = findViewById(R.id.info);
        // These locals are never reassigned, so the anonymous listener may capture them.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Leaving for details only sets the flag; the timer cancels itself on its next
                // tick and waits for continue.
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        //Banner de anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        String textPausa = getResources().getString(R.string.preparate);
        TextView textPausa2 = (TextView)findViewById(R.id.textPausa);
        textPausa2.setText(textPausa);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 30 seconds, so the timer below runs 30 * 1000 = 30000 ms.
        duration = Integer.parseInt("30");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown; the timer that continue builds repeats this tick and finish logic.
        timer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 30 the divisor is 300: 30000 ms gives 100, 15000 ms gives 50,
                    // and under 300 ms gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished; // Update the time remaining
                } else {
                    this.cancel();
                }
            }
            public void onFinish() {
                // Keeps a paused or abandoned timer from opening MainActivity2.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Only the exercise name is spoken, with no prefix, as MainActivity2 starts.
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task with the
                // same affinity, so back from MainActivity2 does not return to earlier screens.
                finishAffinity();
            }
        };
        timer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the flag set after it stops
                // the countdown while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the share chooser pauses the countdown like the other controls.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Continue works only after something has set isPaused.
                if (!isPaused) return;

                // The voice cue is queued before the timer is rebuilt and defaults to on when
                // "voz" is unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                    gifImageView.startAnimation();

                    isPaused = false;
                    isCanceled = false;

                    // Drops the old timer object before replacing it, so only the new one keeps
                    // ticking.
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Start a new timer with the time remaining
                    timer = new CountDownTimer(timeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                                timeRemaining = millisUntilFinished; // Update the time remaining
                            } else {
                                this.cancel();
                            }
                        }
                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                ttsManager.initQueue(ejercicioName);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    };
                    timer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer notices within one 100 ms tick and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop this countdown and block its onFinish before the jump back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike the finishAffinity used when the countdown ends.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the remaining wait, speaking and opening the same screen as the
                // countdown's end but without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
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
        // Each time the screen becomes visible the GIF restarts, and onStop halts it while the
        // screen is hidden.
        gifImageView.startAnimation(); // Start the animation when the activity starts
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Stop the animation when the activity stops
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of leaving and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sent as a test device with every banner request built below.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Loads one banner at creation; the empty listener callbacks mean a load result changes
     * nothing else on screen.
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
    /**
     * Builds and shows the exit confirmation in its constructor; dismissing it without exiting
     * leaves isPaused true, so the countdown waits for continue.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Get ids
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            // Set onClickListener on the close button
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the flag first so the stopped timer's onFinish cannot open
                    // MainActivity2 after exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Exiting returns to Clase6Activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Start dialog
            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the banner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching views of a destroyed screen and stops onFinish from
        // navigating.
        if (timer != null) {
            timer.cancel();
        }
        // Destroy the banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
