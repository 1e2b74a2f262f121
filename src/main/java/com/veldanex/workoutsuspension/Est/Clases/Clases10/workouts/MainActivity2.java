/*
 * Runs one timed exercise of a workout sequence: it shows the title, an animated GIF from assets
 * and a 25-second countdown with a progress bar, and speaks cues through TTSManager when the "voz"
 * preference is on. Only the countdown moves on by itself: if it ends while neither paused nor
 * cancelled, onCountdownFinish whistles, announces the next exercise and replaces this activity
 * with Pause_3. Every button, both timer callbacks and the exit dialog share the isPaused and
 * isCanceled flags. Pausing only sets a flag, and the running timer cancels itself on its next
 * tick. The arrows jump to Pause_2 or Pause_3, and the exit dialog returns to Clase10Activity.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.pause.Pause_3;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Texts for this exercise, set in onCreate; ejercicioNext is the name spoken when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate; click handlers use it, which works because no click can
     * arrive before onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; the tick handlers also divide by duration * 10 to scale
     * remaining milliseconds to the bar.
     */
    private int duration;
    /**
     * Set by the pause, info, share, exit and arrow actions; the next timer tick sees it and
     * cancels the timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the arrows or the exit confirmation, so that a late
     * tick or onFinish never starts a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts a fresh timer
     * from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;


    //Banner
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise shown and the one announced next are fixed in code; the GIF name must match
        // a file in the assets folder, and the video string is passed unchanged to the detail
        // screen.
        ejercicioName = getResources().getString(R.string.est_05);
        ejercicioDesc = getResources().getString(R.string.Desc_est_05);
        ejercicioGif = "est_05.gif";
        ejercicioVideo = "ovXTARl9d9w";
        ejercicioNext = getResources().getString(R.string.est_37);


        //eliminamos los ejercicios que no se necesitan
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // Hides slots ejer8 through ejer15 of the shared layout; GONE also removes the space they
        // would take.
        ejer8.setVisibility(View.GONE);

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_10);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory before handing it to the view; if the asset cannot be
        // opened the view stays blank and the rest of the screen, timer included, still starts.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Final copies so the info listener's anonymous class can capture them.
        final String titulo1 = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Herramienta que necesitamos
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        // Only slot ejer2 gets the tool icon here; the other visible slots keep what the layout
        // gives them.
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btninfo = findViewById(R.id.info);

        // Opening the details pauses the GIF and the countdown; on return, onStart restarts the
        // GIF but the timer waits for the continue button.
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent nueva = new Intent(MainActivity2.this, DetailActivityClases.class);

                nueva.putExtra("titulo", titulo1);
                nueva.putExtra("desc", descripcion);
                nueva.putExtra("gif", gif);
                nueva.putExtra("video", video);

                startActivity(nueva);
            }
        });

        // Holds the "voz" flag for spoken cues and the "pito" flag for the whistle; both read as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so the countdown is always 25 seconds, 25000 ms.
        duration = Integer.parseInt("25");

//Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView btncontinuar = findViewById(R.id.continuar);

        // Resumes by building a new timer of timeRemaining milliseconds, because the old one was
        // cancelled by its own tick once isPaused was set.
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so repeated taps neither stack timers nor repeat the
                // spoken cue.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cancels any previous timer first so that only one timer updates the bar and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 25 the divisor is 250, so 25000 ms left gives 100 and
                            // 12500 ms gives 50; the bar stays scaled against the full 25 seconds
                            // even after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or cancelled run never navigates, so the flags must be clear
                        // when the timer ends for the screen to advance.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // voz para continuar
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume cue after the new timer has been started.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView btnpausa = findViewById(R.id.pausa);

        // Pausing only sets the flag and stops the GIF; the timer runs until its next tick, at
        // most 100 ms later, sees the flag and cancels itself.
        btnpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // voz para pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;

            }
        });


        ImageView anterior = findViewById(R.id.left);

        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the running timer neither updates the views
                // nor calls onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Prefixes the pausa text to the current exercise name, whereas the right
                    // arrow and onCountdownFinish use ejercicioNext.
                    String cadena1 = getResources().getString(R.string.pausa);
                    String cadena2 = ejercicioName;
                    String progreso = cadena1 + cadena2;
                    ttsManager.initQueue(progreso);
                }

                Intent nueva = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(nueva);

                // Zero animations make the switch to the pause screen immediate.
                overridePendingTransition(0, 0);

                // Finishing removes this screen from the back stack; onDestroy then cancels the
                // timer.
                finish();
            }
        });


        ImageView siguiente = findViewById(R.id.right);

        // Skipping ahead matches a finished countdown except for the whistle and the bar reset: it
        // announces ejercicioNext and opens Pause_3.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String cadena1 = getResources().getString(R.string.pausa);
                    String cadena2 = ejercicioNext;
                    String progreso = cadena1 + cadena2;
                    ttsManager.initQueue(progreso);
                }

                Intent nueva = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(nueva);

                overridePendingTransition(0, 0);

                finish();
            }
        });


        ImageView btnCerrar = findViewById(R.id.buttonClose);

        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing DialogCerrarRutina is enough to show it; the screen stays paused
                // unless the user confirms the exit.
                DialogCerrarRutina mensaje = new DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();

                isPaused = true;


            }
        });


        ImageView btncompartir = findViewById(R.id.buttonShare);

        // Sharing pauses like the info button, so the countdown does not run out while the chooser
        // is open.
        btncompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar's direction, so it empties from the other side as
        // the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Must exist before any click handler or the timer's finish can speak; creating it here is
        // in time because those run only after onCreate.
        ttsManager = new TTSManager();

        ttsManager.init(this);

        long durationInMillis = duration * 1000;
        // First run of the countdown, ticking every 100 ms; its callbacks repeat the resume
        // timer's, so a change to one belongs in both.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    /**
     * Restarts the GIF whenever the screen becomes visible again but leaves the timer alone; only
     * the continue button resumes it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
    }

    /**
     * Stops only the GIF; isPaused is left unchanged here.
     */
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so it never leaves directly; it opens the exit dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina mensaje = new DialogCerrarRutina(MainActivity2.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Reached only from onFinish of either timer while neither paused nor cancelled; it resets the
     * bar, whistles if "pito" is on, announces the next exercise and replaces this screen with
     * Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String cadena1 = getResources().getString(R.string.pausa);
            String cadena2 = ejercicioNext;
            String progreso = cadena1 + cadena2;
            ttsManager.initQueue(progreso);
        }

        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    //Mensaje de cerrar rutina
    private class DialogCerrarRutina {


        /**
         * Builds and shows the exit confirmation as soon as it is constructed; the three buttons
         * are looked up in the dialog's own layout, not the activity's.
         */
        private DialogCerrarRutina(final Context context) {


            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it and leaves the
            // screen paused.
            dialog.setCancelable(true);
            // Clears the default window background so only the layout's content is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnClose = dialog.findViewById(R.id.buttonCerrar);
            Button btnOK = dialog.findViewById(R.id.buttonSalir);
            Button btnCancel = dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled stops any tick or onFinish from navigating after the user
                    // chose to leave for Clase10Activity.
                    isCanceled = true;
                    Intent nueva = new Intent(getApplicationContext(), Clase10Activity.class);
                    startActivity(nueva);

                    dialog.dismiss();
                    finish();
                }
            });

            // Like the close icon, continue only dismisses; isPaused stays true, so the user still
            // has to press the continue button on the screen.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }


    //Banner inferior
    private void setUpBottomBanner()
    {
        // Each request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener methods are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdClosed()
            {

            }
        });
    }

    /**
     * Banner resume and pause follow the activity's own lifecycle; the null check covers a layout
     * without the banner view.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Cancels the countdown so no callback touches views or starts another activity after the
     * screen is gone, then releases the banner.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
