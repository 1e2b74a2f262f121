/*
 * Runs a 40-second preparation countdown before the next exercise, showing that exercise's GIF, a
 * progress bar and the remaining seconds. When the countdown ends it plays a whistle and/or speaks
 * the exercise name, according to preferences, and opens MainActivity5. Every interrupting button
 * sets the shared isPaused flag. The timer's own tick then cancels it and keeps the remaining
 * milliseconds in timeRemaining, from which the play button builds a fresh timer. The left and
 * right buttons leave early for MainActivity4 or MainActivity5, and the exit dialog returns to
 * Clase8ActivityNivel_3.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Length of the countdown in whole seconds; it is also the base of the progress divisor, so
     * the bar stays scaled to the whole pause whatever value it holds.
     */
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by every button that interrupts the countdown; the next onTick sees it and cancels the
     * running timer, and onFinish ignores the end while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set true only when leaving the screen (left, right, or the exit button in the close dialog),
     * so a timer still ticking cannot update views or open MainActivity5 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the play button builds its new timer from
     * this value, so it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Name of the previous exercise, spoken when the left button goes back to MainActivity4.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise: shown as the title, spoken when the countdown ends or the
     * right button is pressed, and passed to DetailActivityClases.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the GIF and sets the pause flag before opening the info dialog; the
        // countdown resumes only through the play button.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bild anhalten
                gifImageView.stopAnimation();
                isPaused = true;
                // Info Box öffnen
                new DialogInfoClases8Nivel3(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z44);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        // Gif View lesen und starten
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes its frames as a byte
            // array; if opening or reading fails, the exception is caught and the view gets no
            // frames.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Elementsfarbe setzen
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its color with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_07);

        // Werte für DetailActivity übertragen
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info area pauses like the other buttons and sends the title, description,
        // GIF file name and video id under the keys titulo, desc, gif and video.
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bild anhalten
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailsActivity öffnen
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Werbung bereitstellen und setzen
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is assigned, since setUpBottomBanner loads the ad into that
        // field.
        setUpBottomBanner();

        // Pausentext setzen
        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Sharedpreferences lesen
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Zeit für Timer setzen
        duration = Integer.parseInt("40");

        // ProgressBar laden
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its progress falls toward 0.
        progressBar.setRotation(180);

        // Textview laden
        textView = (TextView) findViewById(R.id.timer);

        // TTSManager initialisieren
        ttsManager = new TTSManager();
        // Created before the timer starts because onFinish and several button handlers queue
        // speech through ttsManager.
        ttsManager.init(this);

        // Timer herunterzählen
        long timerDuration = duration * 1000;
        // The helper timer is given the total milliseconds and a 100 ms tick interval.
        timer = new CountDownTimer(timerDuration, 100) { // 0.1 segundos

            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the callback: the first tick after
                // isPaused or isCanceled becomes true stops this timer, and timeRemaining keeps
                // the value from the tick before.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows 39 and the last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50
                    // and anything under 400 gives 0: a percentage of the whole pause.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // verbleibende Zeit in Prozent
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el temporizador se ha pausado o cancelado, cancelamos la cuenta atrás
                    cancel();
                }

            }

            public void onFinish() {
                // Reaching the end while paused or after leaving does nothing; a later play press
                // restarts from timeRemaining and finishes then.
                if (isPaused || isCanceled) return;
                // Texto in Voice plugin bereitstellen für Elementen und Voice für Ausführungsdetails
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from MainActivity5 does not return here.
                finishAffinity();
            }
        };
        timer.start();

        // The close button opens the exit dialog and pauses; closing or continuing in that dialog
        // leaves the countdown paused until play is pressed.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog Box öffnen
                new Pause_5.DialogCerrarRutina(Pause_5.this);

                // Bild anhalten
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses first, so the countdown does not run out while the chooser covers the
        // screen.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bild anhalten
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                Intent chooser = Intent.createChooser(shareIntent, "Share with");
                startActivity(chooser);
            }
        });

        ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                // Texto für zum Start leiten
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                // Starten anhand gespeicherte Zeit
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks update the views instead of
                // cancelling it.
                isPaused = false;
                isCanceled = false;

                // Cancels whatever timer the field still holds before it is overwritten, so
                // onDestroy's cancel reaches the timer that is actually running.
                if (timer != null) {
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(timeRemaining, 100) { // 0.1 segundos

                    // Same tick logic as the first timer; the divisor still uses the full
                    // duration, so resuming at 20000 ms shows 50, not 100.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // verbleibende Zeit in Prozent
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el temporizador se ha pausado o cancelado, cancelamos la cuenta atrás
                            cancel();
                        }
                    }

                    // Mirrors the first onFinish: whistle, exercise name, then MainActivity5 with
                    // finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                        // Texto in Voice plugin bereitstellen
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        // Pause only sets the flag and stops the GIF; the countdown itself stops at its next tick,
        // up to 100 ms later.
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bild anhalten
                gifImageView.stopAnimation();
                isPaused = true;

                // Voice leiten
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView buttonIzq = findViewById(R.id.left);
        buttonIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the still-running timer cancels on its next tick and its
                // onFinish returns early, even while this activity is still alive for a moment.
                isPaused = true;
                isCanceled = true;

                // Leiten für ausführung
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Plain finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView buttonDer = findViewById(R.id.right);
        buttonDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;


                // Skipping ahead announces the upcoming exercise, the same text spoken when the
                // countdown finishes normally.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        // The GIF follows screen visibility here; the countdown is governed only by isPaused,
        // which these lifecycle methods never change.
        super.onStart();
        // startAnimation - Bild starten
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // stopAnimation - Bild anhalten
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it opens the exit dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {
        // Dialog Box öffnen
        new Pause_5.DialogCerrarRutina(Pause_5.this);
        // stopAnimation - Bild anhalten
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ************
    // Werbung
    // ************
    private void setUpBottomBanner() {
        // Built on each call and loaded into mBottomBanner; the listener's callbacks are empty, so
        // load results change nothing on the screen.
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
        // The null checks guard the ad calls in each lifecycle method; mBottomBanner is assigned
        // in onCreate.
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
        // Stops the countdown held in timer when the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    // ************
    // Dialog Box
    // ************
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside tap, which leaves the
            // countdown paused just like the close icon and the continue button do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer from acting if it ticks again; the screen
                    // then finishes and Clase8ActivityNivel_3 is opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityNivel_3.class );
                    startActivity(intent);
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
}
