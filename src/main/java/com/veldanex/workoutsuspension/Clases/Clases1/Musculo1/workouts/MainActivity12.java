/*
 * Runs one timed exercise step of a workout class: it shows the exercise title, an animated GIF
 * read from assets and a 40-second countdown with a progress bar, and speaks cues through
 * TTSManager when the "voz" preference is on. The isPaused, isCanceled and timeRemaining fields
 * are shared by every countdown timer the screen creates. Pause, info, share and close only raise
 * isPaused, and the continue button starts a new timer from timeRemaining. When the countdown
 * ends, or the user taps next or back, the screen opens a pause activity and finishes.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;


    // Sonido
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Raised by every action that interrupts the exercise; each timer reads it on every tick and
     * stops itself while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so no timer's onFinish can open the next screen as
     * well.
     */
    private boolean isCanceled = false;

    // Countdown
    private long timeRemaining = 0;
    /**
     * Holds only the newest timer; the continue button cancels it before replacing it, and
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    private AdView mBottomBanner;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Registered as a test device in the request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Titulo, descripcion, gif, video del ejercicio actual.
        ejercicioName = getResources().getString(R.string.z55);
        // Effectively final local copies, so the info click listener can capture them as extras
        // for the detail screen.
        String titulo = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        String desc = ejercicioDesc;
        ejercicioGif = "z55.gif";
        String gif = ejercicioGif;
        ejercicioVideo = "yadSyxuu0DA";
        String video = ejercicioVideo;

        // Nombre del ejercicio siguiente.
        ejercicioNext = getResources().getString(R.string.z56);

        // Tipo de clase o categoria
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource( R.drawable.clases_01);

        // Ejercicio Nombre
        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before playback; an IOException is swallowed, so a
        // missing file leaves the view without an animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Image
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource( R.drawable.ic_tool_8);


        // Descripcion
        LinearLayout descripcion = findViewById(R.id.info);
        // Opening the detail screen only raises isPaused, so the running timer cancels itself on
        // its next tick and stays stopped after the user returns, until continue is tapped.
        descripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration
        duration = Integer.parseInt("40");

        // Informacion de la clase
        ImageView infoCalses = findViewById(R.id.buttonInfoClases);
        infoCalses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses the countdown while the class information is shown.
                isPaused = true;

                DialogInfoClasesM1NoEquip cuadroDialogo = new DialogInfoClasesM1NoEquip(MainActivity12.this);
            }
        });

        // Mostrar Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Resume the timer from the remaining time
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last value a tick accepted; for example, a pause at 23400 ms
                // gives a new 23400 ms timer that shows "23" and progress 58.
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets the shared flags, so every timer checks them on each
                        // tick and cancels itself; after a pause, the next resume cancels the
                        // previous timer and starts a fresh one from timeRemaining.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 turns milliseconds left into a 0–100 share
                            // of the full length: 40000/400 = 100 at the start and 20000/400 = 50
                            // halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer when paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is already set here, because clicks can only be handled after
                // onCreate has created it.
                if (sharedPref.getBoolean("voz", true)) {

                    // Prefs
                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        // Pause the timer and record the remaining time
        ImageView pause = findViewById(R.id.pausa);
        // The timer is not cancelled here; it sees isPaused and cancels itself within 100 ms, and
        // timeRemaining keeps the last value a tick accepted.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    // Prefs
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);

                }


                isPaused = true;

            }
        });

        // Activity anterior.
        ImageView atras = findViewById(R.id.left);
        // Raises both flags so no timer can open a screen as well, then announces the current
        // exercise and opens Pause_12. The zero transition skips the animation, and finish drops
        // this screen from the back stack.
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    String textoPausa = pausa + texto;
                    ttsManager.initQueue(textoPausa);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Activity siguiente.
        ImageView sigui = findViewById(R.id.right);
        // Mirrors the back button, but it announces the next exercise and opens Pause_13, the same
        // screen onCountdownFinish opens.
        sigui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    String textoPausa = pausa + texto;
                    ttsManager.initQueue(textoPausa);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Close
        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogCerrarRutina builds and shows its dialog in its constructor, so the
                // instance needs no further use.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown while the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it empties toward the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Duration of the timer in milliseconds
        long milliseconds = duration * 1000;

        // A tick every 100 ms keeps the bar smooth; the seconds text changes only on every tenth
        // tick.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the time remaining
                } else {
                    cancel(); // Cancel the timer when paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // A timer stopped by pause or cancel must not finish the exercise.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    //----------- Metodos de GIF -------------//

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever isPaused says.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }
    //----------------------------------------//

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen stays open, the countdown pauses and the
        // close dialog asks what to do.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * An inner class, so its buttons can reach isCanceled, finish and the activity's context.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused set; the countdown stays stopped until the continue
            // button is tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine cancelled so the paused timer can never fire
                    // onCountdownFinish, then opens the class list. The dialog is then dismissed
                    // and this activity finishes.
                    isCanceled = true;

                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);

                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // Called when the countdown reaches zero
    private void onCountdownFinish() {
        // The last tick can leave a small value (e.g. 99 ms gives 0, but 450 ms gives 1), so the
        // bar is emptied explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been turned off; it defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            String textoPausa = pausa + texto;
            ttsManager.initQueue(textoPausa);
        }

        // Start the next exercise activity
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    // Banner
    private void setUpBottomBanner() {

        // The banner loads as soon as the screen is created; the listener callbacks do nothing.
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
        // Null checks guard the banner lifecycle calls.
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
        // Stops the current timer so it cannot tick against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
