/*
 * Runs a 50-second countdown screen for one exercise, showing its title and animated GIF, a
 * seconds readout, a draining progress bar and a banner ad. The timers share three fields. The
 * pause, info, detail, share, close and back controls set isPaused and stop the GIF. The running
 * timer sees that flag on its next tick and cancels itself, keeping the last remaining time in
 * timeRemaining. The continuar button then starts a fresh timer from that value. At zero the timer
 * may whistle and speak the exercise name, then opens MainActivity14; the arrows jump to
 * MainActivity13 or MainActivity14.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_3.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; it also scales the progress value in both onTick methods.
     */
    private int duration;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String              DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * The timer callbacks read this flag and only the continuar button clears it, so a pause lasts
     * until that button is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set when leaving through an arrow or the exit dialog, so a still-running timer stops at its
     * next tick and its onFinish does nothing.
     */
    private boolean isCanceled = false;

    /**
     * ejercicio0Name is only spoken by the left arrow; the other fields feed the title, GIF asset,
     * detail screen extras and the spoken announcements.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView infoButton = findViewById(R.id.buttonInfoClases);

        infoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The info dialog pauses the countdown; closing it does not resume, so the user
                // must press continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(Pause_14.this);
            }
        });

        // Título e Ilustración
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try
        {
            // The whole GIF asset is read into memory and handed to the view as bytes; if the
            // asset cannot be opened, the view stays without animation and the rest of setup still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {
            // Do nothing.
        }

        //Info Texto - Imagen
        ImageView iconEjercicios = findViewById(R.id.ejer14);

        iconEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour resource.
        iconEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_07);

        //Info Clickable
        final String titulo1 = ejercicioName;
        // These finals capture the exercise values for the listener below, which sends them as the
        // titulo, desc, gif and video extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout clicker = findViewById(R.id.info);

        clicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The countdown is paused before the detail screen opens, so time does not run out
                // while it covers this one.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Must run after mBottomBanner is found, since it loads the ad into that view.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Crono
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar appears to drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        this.textView = findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        // Initialised before any timer callback or button can queue speech.
        ttsManager.init(this);

        // Crea el contador de tiempo con el tiempo especificado en segundos
        int segundos = duration;
        // 50 s times 1000 gives 50000 ms as the starting time.
        long milisegundos =  segundos * 1000;

        countDownTimer = new CountDownTimer(milisegundos, 100)
        {

            public void onTick(long millisUntilFinished)
            {
                // A pause or exit is only noticed here, within one 100 ms interval; timeRemaining
                // then keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, e.g. 49950 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration*10 maps the time onto 0 to 100: 50000/500 = 100 at the
                    // start and 25000/500 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (Pause_14.this.duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }

            }

            public void onFinish()
            {
                // A finish arriving after a pause or exit must not advance the routine, so it
                // returns early.
                if (isPaused || isCanceled) return;
                // Both the pito and voz preferences count as on when they are unset.
                if (sharedPref.getBoolean("pito", true) == true){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true) == true){
                    final String text3 = ejercicioName;
                    ttsManager.initQueue(text3);
                }

                //FINISH PROGRESS BAR
                progressBar.setProgress(0);

                //NEXT ACTIVITY
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();


        ImageView closeButton = findViewById(R.id.buttonClose);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog only pauses; its continue and close buttons just dismiss it, leaving
                // the countdown stopped until continuar is pressed.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through a system chooser while the
                // countdown is paused.
                Intent mIntent = new Intent(Intent.ACTION_SEND);
                mIntent.setType("text/plain");

                mIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(mIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true) == true){
                    final String text3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text3);
                }


                gifImageView.startAnimation();
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isPaused = false;
                isCanceled = false;

                // The local copy shadows the field and sets the new timer's length; e.g. a pause
                // at 23400 ms resumes showing 23 with progress 23400/500 = 46.
                long timeRemaining = Pause_14.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from updating the views and both
                    // opening MainActivity14.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {

                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (Pause_14.this.duration * 10));
                            progressBar.setProgress(progress);

                            // Qualified with Pause_14.this because the local timeRemaining above
                            // shadows the field; without it, a second pause would resume from the
                            // old value.
                            Pause_14.this.timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish()
                    {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true) == true){
                            final String text3 = ejercicioName;
                            ttsManager.initQueue(text3);
                        }

                        //FINISH PROGRESS BAR
                        progressBar.setProgress(0);

                        //NEXT ACTIVITY
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);

        pausaButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // and the pause prompt is spoken when voz is on.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true){
                    final String text3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text3);
                }

            }
        });


        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting both flags stops the running timer and blocks its onFinish, so it cannot
                // open MainActivity14 after this screen has gone to MainActivity13.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true){
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skips the rest of the countdown; finish() closes only this activity, unlike the
                // finishAffinity the timers use.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true){
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even while the countdown
        // stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner()
    {
        // The request marks the configured device as a test device; the listener's callbacks do
        // nothing.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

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

    @Override
    public void onResume() {

        super.onResume();
        if (mBottomBanner != null)
        {
            // Forwards the activity's resume to the banner; onPause below forwards the pause the
            // same way.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the current timer so it does not keep running after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds and shows a title-less dialog with a transparent window in its constructor, asking
     * whether to leave the routine; creating it is enough, and no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back, which leaves isPaused
            // set just like its close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any still-running timer stop at its next tick and skip
                    // onFinish, so leaving for Clase7ActivityNivel_3 cannot be followed by a jump
                    // to MainActivity14.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
