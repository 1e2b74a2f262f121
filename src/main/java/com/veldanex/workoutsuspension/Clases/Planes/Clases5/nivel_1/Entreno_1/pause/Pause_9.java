/*
 * Runs the 45-second rest countdown before the next exercise in a workout sequence. The screen
 * shows that exercise's name, a looping GIF from the assets folder and a bottom banner ad. Each
 * timer tick updates a seconds label and a reversed progress bar. When the timer ends it may
 * whistle or speak, depending on the "pito" and "voz" preferences, and then opens MainActivity9.
 * The shared flags isPaused and isCanceled, plus timeRemaining, link the listeners to whichever
 * timer is current: every interrupting control sets isPaused, and the continue control builds a
 * new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is the previous exercise, spoken when going back; the other four describe the
     * upcoming exercise and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Registered as a test device in the banner's ad request, so that device receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    /**
     * Length of the rest in seconds; it sets both the timer's total and the divisor of the
     * progress percentage.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Starts at 0 and changes only on ticks that run, so after a pause it holds the last time
     * shown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is locked to portrait, so no rotation recreates it while the timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btNotes = findViewById(R.id.buttonInfoClases);
        btNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself; the
                // countdown stays stopped after the info dialog closes until the continue control
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(Pause_9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from assets. If the asset can't be opened, the
        // IOException is swallowed and the view stays empty while the rest of the screen still
        // works.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView imageView9 = findViewById(R.id.ejer9);
        imageView9.setImageResource(R.drawable.ic_ejercicios);
        // The SRC_IN tint replaces the icon's colours with red while keeping its shape, marking
        // the ninth exercise in the row.
        imageView9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // These final copies let the anonymous click listener capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, GIF asset name and video id under
                // fixed keys; the timer is paused, so it stays stopped after returning.
                Intent i = new Intent(Pause_9.this, DetailActivityClases.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);

                startActivity(i);
            }
        });

        // Prepare the banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences supply the "pito" and "voz" switches, and both count as on when
        // they have never been saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it empties toward the opposite end from its normal
        // direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS manager is initialised before the timer starts, since every later announcement
        // goes through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 45 gives 45000 ms. The product is computed as an int before widening, which is
        // fine at this size.
        long totalTimeCountInMilliseconds = 1000 * duration;

        // The current timer is kept in countDownTimer. To pause, isPaused is set and the running
        // timer cancels itself on its next tick, within 100 ms, leaving the last seen time in
        // timeRemaining for the resume button to restart from.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(totalTimeCountInMilliseconds, 100) {
            @Override
            public void onTick(long timeLeftInMiliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 12900 ms displays "12".
                    textView.setText(String.valueOf(timeLeftInMiliseconds / 1000));
                    // remaining time as a percentage of the full duration
                    int r = (int)(timeLeftInMiliseconds / (duration*10));
                    // The divisor is 45 * 10 = 450, so 45000 ms gives 100, 22500 gives 50 and 449
                    // gives 0.
                    progressBar.setProgress(r);
                    timeRemaining = timeLeftInMiliseconds;
                }
            }

        @Override
        public void onFinish() {
            // When the user has paused or left, the end of the timer plays no sound and navigates
            // nowhere.
            if (isPaused || isCanceled) return;
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if (sharedPref.getBoolean("voz", true)) {
                String ejercicio = ejercicioName;
                ttsManager.initQueue(ejercicio);
            }

            progressBar.setProgress(0);
            Intent intent = new Intent(Pause_9.this, MainActivity9.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // The next exercise opens with no transition, and finishAffinity closes this activity
            // along with those beneath it in the task that share its affinity, so back cannot
            // return here.
            finishAffinity();
        }
        };
        countDownTimer.start();

        ImageView imageViewBack = findViewById(R.id.buttonClose);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog opens and the countdown pauses; only the continue control restarts
                // it.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, and the chooser sends plain text.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageViewA = findViewById(R.id.continuar);
        imageViewA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This guard makes a press while the timer runs do nothing, so a second concurrent
                // timer is never created.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(cont);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer's callbacks act.
                isCanceled = false;

                // This starts a fresh timer from the last remembered time rather than reusing the
                // first one. Any timer still running is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If paused at 30200 ms, the new timer runs 30200 ms more. Progress still divides
                // by the full duration, so the bar resumes at 30200 / 450 = 67.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeLeftInMiliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeLeftInMiliseconds / 1000));
                            int r = (int)(timeLeftInMiliseconds / (duration*10));
                            progressBar.setProgress(r);
                            timeRemaining = timeLeftInMiliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This finish path repeats the first timer's: optional whistle, optional
                        // spoken name, then MainActivity9 with the earlier activities finished.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView imageViewB = findViewById(R.id.pausa);
        imageViewB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The timer is not cancelled directly; the flag makes it cancel itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String paus = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(paus);
                }
            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both flags are set, so any tick or finish still pending on the running timer
                // does nothing. The user then goes back to MainActivity8 after hearing the
                // previous exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike finishAffinity on timer end.
                finish();
            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Skips the rest: pending timer callbacks become inert and MainActivity9 opens at
                // once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, whatever isPaused holds; timer
        // state is untouched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog and pauses instead of leaving, because
        // super.onBackPressed is never called.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // This is the Adview in bottom of Pause page
    private void setUpBottomBanner() {
        // The request built here marks the device from DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the ad has no effect on the
        // screen.
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                }
        );
    }

    //this will resume the MobileAds Banner
    @Override
    public void onResume() {
        super.onResume();


        // The null checks cover lifecycle calls made before the banner is looked up in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //this will pause the MobileAds Banner
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //this will destroy the MobileAds Banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a live timer from updating views or launching the next screen
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows the exit dialog straight away; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the close and continue buttons do;
            // none of them resumes the timer.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCon = dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Setting isCanceled makes the paused timer's callbacks inert before the
                    // activity finishes and the plan screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
                }
            });

            buttonCon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
