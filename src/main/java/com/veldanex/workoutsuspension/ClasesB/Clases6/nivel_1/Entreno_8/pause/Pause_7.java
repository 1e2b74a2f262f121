/*
 * Runs a 35-second countdown screen ahead of the exercise named by R.string.trx_05, showing its
 * title and looping GIF, then opens MainActivity7 when time runs out. onCreate wires every control
 * and starts a CountDownTimer. The buttons share the isPaused and isCanceled flags and
 * timeRemaining with the timer: onTick reads the flags to stop itself and records how far it got.
 * Continue builds a fresh timer from timeRemaining, so it acts only after a pause. The left and
 * right buttons jump to MainActivity6 or MainActivity7 at once, and Back or close opens
 * DialogCerrarRutina to confirm leaving.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {


    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds. It also sets the divisor for the progress value, so
     * changing it rescales both the first timer and any resumed one.
     */
    private int duration;

    /**
     * Created in onCreate and used for every spoken prompt, each queued through initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is spoken when going back to MainActivity6 and ejercicioName when moving on
     * to MainActivity7. The name, description, GIF and video fields travel as extras to
     * DetailActivityClases.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * isPaused makes the running timer cancel itself and blocks onFinish, and Continue clears it.
     * isCanceled is set only when leaving the screen, and Continue also clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused, used as the starting length of the
     * timer that Continue creates.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown from 35.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and only the continue button
                // resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(Pause_7.this);
            }
        });

        Resources res = getResources();

        ejercicio0Name = res.getString(R.string.trx_04);
        ejercicioName = res.getString(R.string.trx_05);
        ejercicioDesc = res.getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {

            // Reads the whole GIF asset into memory, because GifImageView is fed raw bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){

        }

        // Marks position 7 of the row of position icons in red. Positions 9 to 15 are hidden
        // further down.
        ImageView posicion07 = findViewById(R.id.ejer7);
        posicion07.setImageResource(R.drawable.ic_ejercicios);
        posicion07.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageSeries = findViewById(R.id.image);
        imageSeries.setImageResource(R.drawable.clases_b_06);

        // Final copies so the click listener below can capture them.
        final String title = ejercicioName.toString();
        final String description = ejercicioDesc.toString();
        final String gif = ejercicioGif.toString();
        final String video = ejercicioVideo.toString();

        LinearLayout currentItem = findViewById(R.id.info);
        currentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView posicion09 = findViewById(R.id.ejer9);
        posicion09.setVisibility(View.GONE);
        ImageView posicion10 = findViewById(R.id.ejer10);
        posicion10.setVisibility(View.GONE);
        ImageView posicion11 = findViewById(R.id.ejer11);
        posicion11.setVisibility(View.GONE);
        ImageView posicion12 = findViewById(R.id.ejer12);
        posicion12.setVisibility(View.GONE);
        ImageView posicion13 = findViewById(R.id.ejer13);
        posicion13.setVisibility(View.GONE);
        ImageView posicion14 = findViewById(R.id.ejer14);
        posicion14.setVisibility(View.GONE);
        ImageView posicion15 = findViewById(R.id.ejer15);
        posicion15.setVisibility(View.GONE);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 35 seconds. The string is parsed with no fallback, so it must stay a valid integer.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress value is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. Progress is millisUntilFinished divided by duration*10, the percent
        // of time left: with 35 s, 35000 ms gives 100, 17500 gives 50 and 349 gives 0. The label
        // shows whole seconds rounded down, so 34999 ms reads 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing or cancelling does not stop this timer directly; the flags are read on
                // the next tick (up to 100 ms later), which then cancels it, and at the start of
                // onFinish. timeRemaining keeps the last value shown, so resuming starts from
                // there.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int incr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(incr);
                    timeRemaining = millisUntilFinished;
                } else {

                    cancel();

                }

            }

            public void onFinish() {
                // Stops here if paused or leaving. Otherwise it plays the whistle and speaks the
                // exercise name, gated by the "pito" and "voz" preferences (both default to true),
                // before starting MainActivity7.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String myNextExercise = ejercicioName;
                    ttsManager.initQueue(myNextExercise);

                }
                progressBar.setProgress(0);
                Intent clase66 = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(clase66);
                overridePendingTransition(0, 0);
                // finishAffinity also ends the activities below this one in the task that share
                // its affinity, not only this screen.
                finishAffinity();
            }

        }.start();



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown stays paused after this dialog is dismissed, and only the continue
                // button restarts it.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before handing off to the share chooser, so the countdown does not finish
                // behind it.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;


                if (sharedPref.getBoolean("voz", true)) {

                    Resources res = getResources();
                    String myExercise = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(myExercise);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused with 12000 ms left, the new timer starts at 12000 and progress
                // picks up at 34 (12000 / 350), because duration is unchanged.
                long timeLeftInMillis = timeRemaining;

                // Cancels the old timer in case it has not yet reached the tick that would cancel
                // it, for example when pause and Continue come within 100 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int incr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(incr);
                            timeRemaining = millisUntilFinished;
                        } else {

                            cancel();

                        }

                    }

                    public void onFinish() {
                        // Same guard and hand-off as the first timer's onFinish, so a pause or
                        // exit during the resumed run also blocks navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String myNextExercise = ejercicioName;
                            ttsManager.initQueue(myNextExercise);
                        }

                        progressBar.setProgress(0);
                        Intent clase66 = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(clase66);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });

        ImageView imagepausa = findViewById(R.id.pausa);
        imagepausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    Resources res = getResources();
                    String myExercise = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(myExercise);
                }
            }
        });


        ImageView ButtonAtras = findViewById(R.id.left);
        ButtonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so no pending onTick or onFinish can open
                // MainActivity7 afterwards. finish() ends only this screen, unlike the
                // finishAffinity on the automatic path.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String myExercise = ejercicio0Name;
                    ttsManager.initQueue(myExercise);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ButtonNext = findViewById(R.id.right);
        ButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown. It sets the same flags as going back, but
                // targets MainActivity7, the screen the countdown reaches on its own.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String myExercise = ejercicioName;
                    ttsManager.initQueue(myExercise);
                }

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
        // Restarts the GIF each time the screen becomes visible, for example on return from
        // DetailActivityClases, while the countdown keeps whatever pause state it had.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so Back never closes the screen directly. It pauses
        // and asks through the dialog instead.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit dialog from its constructor, and no reference to the instance is
     * kept. Only buttonSalir leaves the routine. buttonCerrar, buttonContinuar and a tap outside
     * (setCancelable) only dismiss it, and the countdown stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // isCanceled keeps a still-pending onFinish from opening MainActivity7 after
                    // this screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish(); //cierra la actual
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));

                }

            });

            buttonContinuar.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }

            });

            dialog.show();
        }

    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device. The listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(request);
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
        // Forwards resume and pause to the banner so its loading follows the activity's
        // visibility.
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
        // Cancels whichever timer is current so no tick updates the views of a destroyed activity.
        // An earlier timer replaced by Continue was already cancelled there.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
