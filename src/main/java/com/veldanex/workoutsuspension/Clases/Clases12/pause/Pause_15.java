/*
 * Runs a 40-second rest countdown that shows an exercise's name, description and looping GIF, then
 * opens MainActivity15. A helper CountDownTimer updates the seconds text and a rotated progress
 * bar, saving timeRemaining on each tick. The pause, info, share and close controls and the back
 * key set isPaused, so the next tick cancels the timer, and the continue button builds a new timer
 * from timeRemaining. A timer that finishes while neither paused nor canceled can whistle and
 * speak the exercise name, then starts MainActivity15 and calls finishAffinity. The arrow buttons
 * set isCanceled and jump straight to MainActivity14 or MainActivity15, and a custom dialog can
 * quit to Clase12Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicio0Name is only spoken when the left arrow returns to MainActivity14. The other names
     * feed the title, the speech on finish and the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc;
    String ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    private ProgressBar progressBar;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds. It also scales progress: the divisor duration * 10 maps the
     * remaining milliseconds onto 0 to 100.
     */
    private int duration;

    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * isPaused stops both ticks and onFinish until the continue button clears it. isCanceled marks
     * the screen as being left, so no timer may update or navigate again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Last millisecond value saved by a tick that was running. Paused ticks don't overwrite it, so
     * a resume starts from the value that was on screen. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z70);

        ejercicioName = getResources().getString(R.string.z71);
        ejercicioDesc = getResources().getString(R.string.Desc_z71);

        ejercicioGif = "z71.gif";

        ejercicioVideo = "oJr-W97tVWc";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory for setBytes. On IOException the GIF view stays
        // empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer15 = findViewById(R.id.ejer15);

        ejer15.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        ejer15.setColorFilter(ContextCompat.getColor(
                getApplicationContext(),
                R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        // Final copies that the anonymous info listener captures for the detail intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses the countdown before opening the detail screen. Coming back does not
                // resume it; the user must tap the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView descanso = findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        // Preferences

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Timer

        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this is 40 * 1000 = 40000 ms.
        long millisInFuture = duration * 1000;

        ImageView informacion = findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused first and stays paused after this dialog is closed.
                new DialogInfoClases12NoEquip(Pause_15.this);

            }
        });

        // The first timer covers the full 40000 ms, with 100 ms as the interval argument.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled tick cancels this timer instead of drawing, which leaves
                // timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 25500 ms shows "25".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor 40 * 10 = 400: 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Keeps a stopped timer from navigating, for example after an arrow has already
                // opened another screen.
                if (isPaused || isCanceled) return;
                // Both the whistle and the speech default to on when the preference was never
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String entrenamiento = ejercicioName;
                    ttsManager.initQueue(entrenamiento);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task, so backing out of
                // MainActivity15 won't return here.
                finishAffinity();
            }


        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Custom Alert Dialog

                new DialogCerrarRutina(Pause_15.this);

                // Pauses the countdown while the quit dialog is shown. The dialog's dismiss
                // buttons leave it paused.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView compartir = findViewById(R.id.buttonShare);

        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown, then offers the app's store page address as plain text
                // through a system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while running are ignored, so a second timer is never built over a live
                // one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the paused position. For example, 25300 ms restarts the display at
                // 25 and the progress at 25300 / 400 = 63.
                final long millisInFuture = timeRemaining;

                // Cancels any timer still scheduled, so only the new one drives the text and the
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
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

                    // Same finish path as the first timer: sounds and speech per preferences, then
                    // MainActivity15 and finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Empieza siguiente ejercicio
                        if (sharedPref.getBoolean("voz", true)) {
                            String entrenamiento = ejercicioName;
                            ttsManager.initQueue(entrenamiento);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The flag makes the next tick cancel the timer. Speech confirms the pause when
                // voice is on.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any pending tick or onFinish of the current timer does
                // nothing. Unlike the finish path, only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicio0Name;
                    ttsManager.initQueue(titulo);
                }
                Intent myIntent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause: the current timer is made inert and MainActivity15
                // opens at once with the exercise name spoken.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                }
                Intent myIntent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    // Gif Inicia

    @Override
    protected void onStart() {

        super.onStart();

        // Restarts the GIF whenever the screen becomes visible. The countdown flags are not
        // touched here.
        gifImageView.startAnimation();

    }

    // Gif Detiene

    @Override
    protected void onStop() {

        super.onStop();

        // Stops GIF playback while the screen is hidden.
        gifImageView.stopAnimation();
    }


    // Boton Cerrar

    @Override
    public void onBackPressed() {

        // The back key does not leave directly. It opens the quit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Alert Dialog

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself; the instance is not kept anywhere.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons only dismiss. Because the caller set isPaused, the
            // countdown stays paused until the continue button on the main screen is tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish, so timer callbacks still pending stay inert
                    // once the user quits to Clase12Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    // Test mode

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //  Banner

    private void setUpBottomBanner() {

        // Loads the banner first and then attaches a listener whose callbacks do nothing.
        AdRequest adRequest = getAdRequest();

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

    private AdRequest getAdRequest() {

        // addTestDevice makes the ads library serve test ads to the device matching DEVICE_ID.
        return new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the lifecycle to the banner. The null check guards calls made before the banner
        // has been looked up.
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
        // Canceling here keeps a live timer from starting MainActivity15 after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
