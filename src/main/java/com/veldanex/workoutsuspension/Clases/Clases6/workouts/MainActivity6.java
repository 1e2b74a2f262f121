/*
 * Runs one timed exercise screen of a workout class: it shows the exercise's name, a GIF read from
 * assets and a 40-second countdown that drives a text label and a reversed progress bar. The
 * isPaused and isCanceled flags are shared by the button handlers and the timer callbacks; a
 * running timer checks them on each tick and stops itself, while timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer from there. When the countdown ends
 * or an arrow is pressed, the screen may speak a prompt, opens a pause screen and finishes itself.
 * A bottom ad banner follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Clases6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Clases.Clases6.DialogInfoClases6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases6.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Clases6.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {


   /**
    * Only ejer11 to ejer15 are looked up in onCreate, where they are hidden; ejer8 to ejer10 are
    * never assigned here.
    */
   ImageView   ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every handler that interrupts the exercise; the timer's next tick sees it and
     * cancels, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that still ticks or finishes afterwards
     * neither updates the views nor opens the next pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, written by whichever timer is running and read by the
     * continue button to resume from that point.
     */
    private long timeRemaining = 0;
    /**
     * Exercise data for this screen; ejercicioNext is the name spoken before moving on to the
     * following pause screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // All exercise data is set here first because the title, GIF loading, info screen and
        // voice prompts below read these fields.
        ejercicioName = getResources().getString(R.string.z18);
        ejercicioDesc = getResources().getString(R.string.Desc_z18);
        ejercicioGif = "z18.gif";
        ejercicioVideo = "2lynchmmi9k";
        ejercicioNext = getResources().getString(R.string.z22);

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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory because GifImageView takes raw bytes; on an
        // IOException the error is ignored and the screen runs without animation.
        try {
            InputStream ins = getAssets().open(ejercicioGif);
            byte[] gifByteArray = IOUtils.toByteArray(ins);
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // hacer nada
        }

        // Final copies captured by the info listener and sent as extras to the detail screen.
        final String titulo6 = ejercicioName;
        final String Desc6 =ejercicioDesc;
        final String Gif6 = ejercicioGif;
        final String Video6 =ejercicioVideo;

        ImageView herramienta6 = findViewById(R.id.ejer6);
        herramienta6.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the exercise; it resumes only through the continue
        // button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo6);
                intent.putExtra("desc", Desc6);
                intent.putExtra("gif", Gif6);
                intent.putExtra("video", Video6);

                startActivity(intent);
            }
        });



        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the timers below multiply it by 1000 and also use it to
        // scale the progress bar.
        this.duration = Integer.parseInt("40");


        ImageView buttoninformation = findViewById(R.id.buttonInfoClases);
        buttoninformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown like the other interrupting actions.
                new DialogInfoClases6NoEquip(MainActivity6.this);
            }
        });



        //Anuncio:

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would see them and cancel at once.
                isPaused = false; // Establecer isPaused en false
                isCanceled = false; // Establecer isCanceled en false

                long millisUntilFinished = timeRemaining;

                // The old timer is cancelled explicitly in case it has not yet reached a tick that
                // notices the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built from the saved remaining time with the same 100 ms tick
                // interval as the first one.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining milliseconds to a percentage of the 40-second span: 20000
                        // / (40 * 10) = 50, and the full 40000 gives 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Saved on every tick so a later pause can resume from here.
                        timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                    }

                    public void onFinish() {
                        // Guards against the finish callback firing after a pause or exit, which
                        // would otherwise open the next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference controls voice prompts and is treated as on when it has
                // never been set.
                if (sharedPref.getBoolean("voz",true))
                {   final String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);}
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true))
                {   final String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);}

                // Only the flag is set here; the running timer cancels itself on its next tick, at
                // most one 100 ms interval later, and timeRemaining holds the value from the last
                // tick.
                isPaused = true; // Establecer isPaused en true
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer so it cannot open Pause_7 after this screen
                // has moved to the previous pause screen.
                isPaused = true; // Establecer isPaused en true
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true))
                {   final String Pause = getResources().getString(R.string.pausa);
                    final String Desc = ejercicioName;
                    // The previous pause screen is announced together with the current exercise's
                    // name.
                    ttsManager.initQueue(Pause+Desc);}

                Intent pause_6 = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(pause_6);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0); // Desactivar la animación de transición
                // Finishing removes this exercise from the back stack, so going back does not
                // return to a stopped timer.
                finish();
            }
        });



        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward behaves like the countdown ending early: the timer is stopped
                // and the same next pause screen and prompt are used.
                isPaused = true; // Establecer isPaused en true
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true))
                {   final String Pause = getResources().getString(R.string.pausa);
                    final String Desc = ejercicioNext;
                    ttsManager.initQueue(Pause+Desc);}

                Intent pause_7 = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(pause_7);
                overridePendingTransition(0, 0); // Desactivar la animación de transición
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is shown and the countdown paused; dismissing the dialog
                // does not restart it, only the continue button does.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the exercise and offers a plain-text store link through the
                // system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech helper is created before the first timer starts; every voice prompt in the
        // handlers and in onCountdownFinish goes through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms for the first countdown.
        long millisUntilFinished = duration * 1000;

        // Start a new CountDownTimer
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                // Same stop check as the resumed timer: a paused or cancelled run stops updating
                // the views and saves no further time.
                if (isPaused||isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Store the remaining time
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
        // The GIF animation is tied to visibility: it starts whenever the activity becomes visible
        // and stops when it is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation and pauses the countdown until
        // the user decides.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Confirmation dialog for leaving the workout; its constructor builds, wires and shows the
     * dialog, so creating an instance is all a caller needs.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {

            //setContentView() có sẵn 1 hàm findViewByID. Tuy nhiên, khi ta tạo 1 dialog riêng, trong Style không gọi Activity. Tránh tính trạng đó, ta sử dụng dialog.findviewid()
            final Dialog dialog = new Dialog(context); //<<< khởi tạo 1 hộp thoại
            //thiết lập khi không có tiêu đề
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, which behaves like the close
            // and continue buttons.
            dialog.setCancelable(true);
            // đưa window vào trong suốt
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonexit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonexit.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Marks the run as cancelled first so the timer cannot open a pause screen
                    // after the class screen has been opened.
                    isCanceled = true;
                    startActivity(new Intent (getApplicationContext(), Clase6Activity.class));

                    dialog.dismiss();
                    finish();
                }
            });

            // Closes the dialog only; the countdown remains paused.
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Called only from a timer's onFinish when neither flag is set, meaning the full exercise time
     * has run out.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        // Play the whistle sound
        if (sharedPref.getBoolean("pito",true))
        {     SoundPool.playWhistle(getApplicationContext());}


        // The "pito" whistle and "voz" voice preferences are read separately, so either cue can be
        // turned off alone.
        if (sharedPref.getBoolean("voz",true))
        {   final String Pause = getResources().getString(R.string.pausa);
            final String Desc = ejercicioNext;
            ttsManager.initQueue(Pause+Desc);}

        // Start the Pause_7 activity
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0); // Desactivar la animación de transición
        finish();
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner.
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
        // The null check covers a banner that was never found in the layout.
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
        // Cancels whichever timer is current so no callback runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
