/*
 * Runs a 50-second get-ready countdown for the next exercise. It shows that exercise's title and
 * an animated GIF loaded from assets, and a shrinking progress bar with the seconds left. When the
 * count reaches zero it plays a whistle and speaks the exercise name, if the preferences allow. It
 * then opens MainActivity8 and clears the task below it. The buttons and the timer callbacks share
 * the isPaused and isCanceled flags and the timeRemaining value. Pausing stops the running timer
 * at its next tick. Continuar builds a new timer from the saved remainder. Left and right jump
 * straight to MainActivity7 or MainActivity8, and close or back open an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Tool-icon slots of the shared exercise layout; onCreate hides ejer11 through ejer15 because
     * this step shows no tools there.
     */
    ImageView ejer7,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is spoken by the left button, ejercicioName is the title and is spoken when
     * the countdown ends or on the right button, and the other three are handed to the detail
     * screen.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate; it gives both the timer length and the
     * progress divisor, so changing it rescales the bar automatically.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the GIF; the tick handler cancels the timer when it sees it,
     * and only Continuar clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by left, right or the exit dialog, so a callback still pending from the
     * timer does nothing; Continuar also clears it.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left at the last tick while running; it stays 0 until the first tick and is the
     * starting length of any resumed timer.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so the activity is not recreated by rotation, which would restart
        // the countdown from 50.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        //Dialogo información ejecucion
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Stopping the GIF and raising isPaused means the next tick cancels the countdown
                // while the info dialog is open; the user resumes with Continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                final DialogInfoClases6Nivel2Entreno9 dialogo = new DialogInfoClases6Nivel2Entreno9(Pause_8.this);



            }
        });

        // Fixed data for this step: string resources for the names and description, an asset file
        // name for the GIF and an id passed unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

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


        //GIF Ejecución
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is given to the view; if the asset cannot be
        // opened, the screen simply has no animation and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //No animo
        }


        // Marks slot ejer8 as the current position with the exercise icon; SRC_IN keeps the icon's
        // shape (alpha) but paints it entirely in the red colour.
        ImageView img8 = findViewById(R.id.ejer8);
        img8.setImageResource(R.drawable.ic_ejercicios);
        img8.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //GUIA GIF
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);


        // Final copies so the anonymous click listener below can capture the values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Gif Pause
                gifImageView.stopAnimation();
                // Pausing here keeps the countdown from running out while the detail screen is in
                // front; on return only the GIF restarts (onStart), the timer waits for Continuar.
                isPaused = true;

                //Intent a Detail Activity Clases
                Intent detailIntent = new Intent(Pause_8.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", description);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);

            }
        });


        // ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up, since setUpBottomBanner loads into it
        // directly.
        setUpBottomBanner();


        //PAUSA
        TextView textTPausa = findViewById(R.id.textPausa);
        textTPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so the countdown is always 50 seconds.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the falling progress value drains the bar from the opposite end.
        progressBar.setRotation(180);


        //TEXTO
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Created before any timer or button can queue speech through it.
        ttsManager.init(this);

        // 50 * 1000 = 50000 ms, computed as an int and widened to long; the view updates every 100
        // ms.
        long millisInFuture = duration * 1000;
        long interval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                //El GifImageView esta Animado
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12999 ms left shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 500, so 50000 ms gives 100, 25000 gives 50 and
                    // anything under 500 gives 0: the bar shows the percent of the full 50 seconds
                    // left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every running tick so a pause keeps the last value for Continuar.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel stops this timer at the next tick, at most about 100 ms
                    // after the button press.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The end of the countdown only moves on when it ran out uninterrupted; a pause or
                // cancel that raced the last tick is ignored.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" are switches in the default preferences; both count as on when
                // never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String e = ejercicioName;
                    // Announces the exercise the next screen starts.
                    ttsManager.initQueue(e);

                }


                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity8 does not return to this countdown or
                // earlier steps.
                finishAffinity();
            }

        };

        countDownTimer.start();

        //Botón Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                //Cerrar Entrenamiento
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_8.this);

                //Gif Pause
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Gif Pause
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent offered through the system chooser; the countdown is
                // paused while the chooser or target app is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        //Boton CONTINUAR
        ImageView btnContinuar = findViewById(R.id.continuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a stray press cannot restart it from
                // an older timeRemaining.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeechText = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(mSpeechText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the saved remainder: paused at 23400 ms gives a new 23400 ms timer,
                // and since progress still divides by 500 the bar continues at 46.
                long millisInFuture = timeRemaining;
                long interval = 100;

                // The old timer is cancelled before replacement so only one timer drives the text,
                // bar and navigation.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer started in onCreate, only shorter.
                countDownTimer = new CountDownTimer(millisInFuture, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        //El GifImageView esta Animado
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String e = ejercicioName;
                            ttsManager.initQueue(e);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }

        });

        //Boton PAUSA
        ImageView btnGifPause = findViewById(R.id.pausa);

        btnGifPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Gif Pause
                gifImageView.stopAnimation();
                // Does not cancel the timer directly; the next tick sees isPaused and cancels it,
                // keeping timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeechText = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(mSpeechText);
                }
            }
        });


        ImageView btnLeft = findViewById(R.id.left);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised so the running timer neither updates the views nor
                // navigates after this screen is left; finish closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String e = ejercicio0Name;
                    ttsManager.initQueue(e);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        // Skips the rest of the countdown and opens MainActivity8 at once, announcing its
        // exercise.
        ImageView btnRight = findViewById(R.id.right);

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String e = ejercicioName;
                    ttsManager.initQueue(e);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, independently of the
        // countdown, which stays paused until Continuar.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //DIALOGO CERRAR RUTINA
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown like the
        // close button.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation built and shown entirely in its constructor; it works on the outer
     * activity's flags and lifecycle, so it keeps no state of its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside only dismisses it, leaving the countdown
            // paused.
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
                    // isCanceled is raised before finishing so no pending timer callback acts; the
                    // plan screen Clase6Nivel2Entreno9 is then opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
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


    //BANNER
    private void setUpBottomBanner() {
        // Banner request carrying the test device id; the listener callbacks below do nothing.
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps timer callbacks from touching views or starting activities after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
