/*
 * Rest screen shown before an exercise in a timed routine: it shows the upcoming exercise's title
 * and looping GIF and counts down 35 seconds on a text timer and a progress bar. When the count
 * reaches zero it may whistle and speak the exercise name, depending on preferences, then opens
 * that exercise's screen. The countdown callbacks and the button handlers share isPaused,
 * isCanceled and timeRemaining. Pausing only raises a flag that the next tick acts on, and
 * continuing builds a fresh timer from the last remaining time. Rewind and forward jump straight
 * to the previous or next workout screen, and the banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.DialogInfoClases2Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity  {

    /**
     * Name of the exercise before this rest, spoken when the user rewinds to it.
     */
    String ejercicio0Name;
    /**
     * Name of the exercise that follows this rest; it is used as the title, spoken when the
     * countdown ends or the user skips forward, and sent to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that stops the countdown; the running timer's next tick cancels itself
     * when it sees this, and continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so that a tick or finish still queued does nothing, in
     * particular so onFinish cannot open the next screen a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a live tick; continue restarts the countdown from this
     * value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;

    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        final ImageView imageInfo;
        imageInfo= findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog is enough to show it; isPaused stays true after it closes,
                // so the countdown resumes only through the continue button.
                DialogInfoClases2Nivel3 dialogInfo = new DialogInfoClases2Nivel3(Pause_9.this);

            }
        });

        // Exercise texts come from string resources; the GIF name refers to a file in assets, and
        // the video string is passed unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array because the view takes raw bytes rather than a
        // stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the screen simply shows no animation
        }

        final ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its shape, marking this
        // step; markers 11 to 15 below are set to GONE so they take no space.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        final ImageView imgClases = findViewById(R.id.image);
        imgClases.setImageResource(R.drawable.clases_b_02);

        // Final copies of the fields for the click listener below, which sends them as extras to
        // the detail screen.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout enviarInfo=findViewById(R.id.info);
        enviarInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top of this one and the countdown stays paused;
                // coming back needs the continue button to restart it.
                Intent activity2Intent = new Intent(Pause_9.this, DetailActivityClases.class);
                activity2Intent.putExtra("titulo", titulo);
                activity2Intent.putExtra("desc", desc);
                activity2Intent.putExtra("gif", gif);
                activity2Intent.putExtra("video", video);
                startActivity(activity2Intent);
            }
        });

        final ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        final ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        final ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        final ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        final ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The string parses to 35 seconds; the countdown arithmetic below depends on this value
        // through duration * 10.
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees mirrors it, so it empties from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with ticks requested every 100 ms.
        final long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing does not hold a reference to this timer, so the timer stops itself here
                // at its next tick after the flag is set.
                if (isPaused || isCanceled) {
                    cancel();

                } else {

                    // Integer division truncates, so 34999 ms shows as 34 and the display reads 0
                    // during the last second.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms gives 50
                    // and 349 ms gives 0, so the bar falls from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }

            }

            public void onFinish() {
                // A timer that reaches zero after a pause or skip must not fire the whistle,
                // speech or navigation.
                if (isPaused || isCanceled) return;

                // Both preferences default to true, so sound and voice are on until the user turns
                // them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textoEjercicio = ejercicioName;
                    ttsManager.initQueue(textoEjercicio);
                }

                progressBar.setProgress(0);

                Intent activity2Intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(activity2Intent);
                Pause_9.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those beneath it in the task, so back from
                // the exercise does not return to this rest.
                finishAffinity();

            }

        }.start();

        final ImageView cerrarSesion;
        cerrarSesion= findViewById(R.id.buttonClose);
        cerrarSesion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog shows on construction; the countdown is paused so it cannot advance
                // while the user decides.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_9.this);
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

                // Sharing pauses the countdown first; it stays paused after the chooser closes
                // until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });

        ImageView imageContinuar = findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignoring presses while running keeps a second press from replacing the live
                // timer.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoContinuar);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling any earlier timer before starting a new one ensures only one timer
                // drives the display; e.g. a pause at 20300 ms restarts from 20300 ms and the bar
                // resumes at 58.
                long newTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, so a change to one
                // needs the same change in the other.
                countDownTimer = new CountDownTimer(newTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoEjercicio = ejercicioName;
                            ttsManager.initQueue(textoEjercicio);
                        }

                        progressBar.setProgress(0);

                        Intent activity2Intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(activity2Intent);
                        Pause_9.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The timer is not cancelled here; its next tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPausa);
                }

            }

        });

        final ImageView imgRewind = findViewById(R.id.left);
        imgRewind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Setting both flags stops the countdown and keeps any pending onFinish from
                // opening the next screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Only this screen is finished, unlike the finishAffinity used when the countdown
                // ends.
                Intent activity2Intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(activity2Intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        final ImageView imgForward = findViewById(R.id.right);
        imgForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skipping forward opens the same next screen as the countdown ending, without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent activity2Intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(activity2Intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible again; it does not check
        // isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the exit dialog instead of leaving, and the countdown
        // pauses while it is open.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; the object keeps no
     * state of its own and its dialog handlers change the outer activity's flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by touching outside or pressing back only dismisses the dialog, like the
            // close and continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled keeps a stopped timer from acting after this screen closes; the
                    // user then goes back to the level's class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    finish ();
                    startActivity(new Intent(getApplicationContext(),
                            Clase2ActivityNivel_3.class));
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
        // addTestDevice marks the device with the DEVICE_ID hash as a test device, so ads
        // requested from it are test ads.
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

        // The null check covers lifecycle calls that arrive when the banner view has not been
        // assigned.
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
        // Cancelling here stops tick callbacks from reaching views and starting activities after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
