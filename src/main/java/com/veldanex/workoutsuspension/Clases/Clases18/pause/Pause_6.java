/*
 * Shows a 40-second rest countdown before one exercise of a class. The screen shows the upcoming
 * exercise's title, a looping GIF, a bottom banner ad, and buttons to pause, resume, navigate or
 * leave. onCreate wires everything and starts a CountDownTimer whose ticks update a text counter
 * and a progress bar and record the remaining milliseconds. When the timer finishes, it whistles
 * and speaks the exercise name according to the "pito" and "voz" preferences, then opens
 * MainActivity6. Every listener and both timers share the isPaused and isCanceled flags: either
 * one makes the next tick cancel the timer and makes onFinish do nothing, and resuming builds a
 * fresh timer from the stored remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases18.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity  {

    /**
     * Name of the exercise before this rest; spoken only when the left arrow leads back to
     * MainActivity5.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Set by every button that interrupts the countdown and cleared only by the resume button;
     * both timers check it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, through the arrows or the exit dialog, so a timer
     * callback never navigates afterwards; the resume button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it becomes the length of the timer rebuilt
     * after a pause.
     */
    private long timeRemaining = 0;

    private TTSManager ttsManager = null;
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait regardless of how the device is held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z81);
        ejercicioName = getResources().getString(R.string.z82);
        ejercicioDesc = getResources().getString(R.string.Desc_z82);
        // Asset file name, opened below from the application's assets.
        ejercicioGif = "z82.gif";
        ejercicioVideo = "4uAg63GuC1I";

        TextView nameTextView = findViewById(R.id.titulo);
        nameTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be opened, the exception is swallowed and the screen carries on without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicio_Icon = findViewById(R.id.ejer6);
        ejercicio_Icon.setImageResource(R.drawable.ic_ejercicios);
        ejercicio_Icon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView Image = findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_18);

        // Local copies captured by the detail listener, so the Intent extras carry these values as
        // they were when onCreate ran.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //DETALLES
        LinearLayout detailButton = findViewById(R.id.info);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen stops the GIF and pauses the countdown; it stays
                // stopped until the resume button is pressed after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_6.this,
                        DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // Get the BottomAdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner right after the view lookup, because setUpBottomBanner uses
        // mBottomBanner.
        setUpBottomBanner();

        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length in seconds; 40 gives millisInFuture 40000 below and a progress divisor
        // of 400 in the tick callbacks.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so as its value drops it empties from the opposite
        // side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is initialised before the timer or any button can queue text.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;


        //INFO CLASES
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other interrupting buttons, this stops the GIF and pauses the countdown
                // before constructing the info dialog.
                DialogInfoClases18NoEquip Dialog = new DialogInfoClases18NoEquip(Pause_6.this);
            }
        });

        //PREPARACION
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12345 ms left shows as 12.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining time scaled to 100: with duration 40 the divisor is 400, so 40000
                    // ms gives 100, 20000 gives 50 and the last ticks approach 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Stops the finish callback from whistling or navigating once the screen was
                // paused or left.
                if (isPaused || isCanceled) return;

                // Both preferences default to true when the user never set them.
                boolean sound = sharedPref.getBoolean("pito", true);
                if(sound)
                {
                    SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                // Moves on to the exercise screen with no transition animation.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task, so going back from
                // MainActivity6 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon behaves like the back key: it shows the exit confirmation and
                // pauses the countdown.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser; the countdown is paused while the
                // chooser is open.
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(whatsappIntent, "Share with"));
            }
        });



        ImageView correr = findViewById(R.id.continuar);
        correr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so a tap cannot restart it or announce a
                // resume that did not happen.
                if (!isPaused) return;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    String w = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(w);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last stored remaining time instead of the full duration. The
                // earlier timer is cancelled first.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its progress still divides by
                // the full duration. A resume at 15000 ms therefore shows 37 and keeps falling,
                // rather than restarting the bar at 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        String ejercicio = ejercicioName;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicio);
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

                // Pausing only sets the flag; the running timer is cancelled by its own next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    String w = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(w);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running countdown cancels itself and cannot later
                // start MainActivity6 after this screen has been left.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                // Returns to the previous exercise's screen. finish() ends only this activity,
                // unlike finishAffinity on the forward path.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead uses the same flags as going back, so the countdown cannot
                // navigate a second time. It opens MainActivity6 straight away, without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz)
                {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back navigation with the exit confirmation and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers create it and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            // The close icon and Continuar only dismiss, so the countdown stays paused until the
            // resume button is used. Salir marks the screen canceled so no timer callback can
            // navigate, then leaves for Clase18Activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase18Activity.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener's callbacks are empty, so
        // load and close events trigger nothing here.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the lifecycle to the ad view; the null check covers a call before onCreate has
        // assigned it.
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
        // Cancels any live timer so no tick or finish callback runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
