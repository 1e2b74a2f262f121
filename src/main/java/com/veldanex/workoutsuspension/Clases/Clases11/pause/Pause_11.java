/*
 * Runs a 40-second get-ready countdown for the upcoming exercise, showing its title, a looping gif
 * and an info link, then opens MainActivity11 when the count ends. The pause, continue, close,
 * share and info buttons, the back key and the two arrows all work through two flags, isPaused and
 * isCanceled, which the timer callbacks read on every tick. Setting either flag does not stop a
 * timer at once; instead, the timer's next tick cancels it. Resuming builds a fresh timer from
 * timeRemaining, the last value a running tick stored. Whistle and speech at each step depend on
 * the "pito" and "voz" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {


    /**
     * Loaded in setUpBottomBanner and then paused, resumed and destroyed along with the activity
     * lifecycle.
     */
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; it is also the base of the progress formula in both
     * timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by pause, info, close, share, back and the arrows, and only continuar clears
     * it; isCanceled is set by the arrows and the dialog's exit button, and continuar also clears
     * it.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds whichever countdown is current, so continuar can cancel it before replacing it and
     * onDestroy can cancel it.
     */
    private CountDownTimer timer;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it stays 0 until a tick stores a
     * value, and continuar restarts from it.
     */
    private long timeRemaining = 0;
  /**
   * ejercicioName is shown as the title and spoken when the count ends or right is tapped;
   * ejercicio0Name is spoken only when left is tapped.
   */
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ejercicio0Name = getResources().getString(R.string.z21);
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";

        TextView texto = findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try
        {
            // Reads the whole asset into memory because GifImageView takes a byte array; if the
            // file cannot be opened, no gif is set and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {
        }

        ImageView imagen2 = findViewById(R.id.ejer11);
        imagen2.setImageResource(R.drawable.ic_ejercicios);
        imagen2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_11);

        // Final copies let the anonymous click listener capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout boton = findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the gif and marking the screen paused makes the countdown cancel itself
                // on its next tick while the detail screen is open, so the user must tap continuar
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_11.this, DetailActivityClases.class);
                // DetailActivityClases reads these four extras under the keys titulo, desc, gif
                // and video.
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is parsed from a fixed string, so every run counts 40 seconds; sharedPref
        // is only read later, by the callbacks.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees mirrors it, so it drains from the opposite side to its
        // default fill.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // TTS has to be initialised with this activity before any initQueue call from the timers
        // or buttons.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms for the first timer.
        final long durationMillis = duration * 1000;

        ImageView informacion = findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor; the screen stays paused
                // afterwards until continuar is tapped.
                new DialogInfoClases11NoEquip(Pause_11.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within one tick.
        timer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // The timer cancels itself here; timeRemaining keeps the value from the
                    // previous unpaused tick, which continuar resumes from.
                    cancel();
                } else {
                    // Integer division truncates the value, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If the screen was paused or cancelled by the time the count ends, nothing plays
                // and no navigation happens.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);

                }

                // Empties the bar, since the last tick can leave a small nonzero value.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so going
                // back from MainActivity11 does not return to this countdown.
                finishAffinity();
            }

        };
        // The countdown starts as soon as the screen is created, without waiting for any input.
        timer.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown; the dialog's own continue
                // button only dismisses it, so the count stays paused until continuar.
                new DialogCerrarRutina(Pause_11.this);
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
                // Shares a plain-text store link through the system chooser after pausing the
                // countdown.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the count is running, so tapping it repeatedly cannot start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags have to be false before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;


                if (timer != null) {
                    timer.cancel();
                }
                // A new timer is created on every tap of continuar, starting from timeRemaining.
                // The older timer is cancelled just above it, so only one runs at a time.
                CountDownTimer countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same formula against the full duration, so the bar
                            // continues from where it stopped; resuming at 20000 ms shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
                // Storing the reference lets the next continuar tap or onDestroy cancel this
                // timer.
                timer = countDownTimer;

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself and turns its onFinish
                // into a no-op, before ejercicio0Name is spoken and MainActivity10 opens; only
                // this activity is finished, not the ones below it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_11.this.finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes to the same MainActivity11 as a natural finish, but with no whistle and
                // with finish() instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_11.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible again; the countdown flags are left
        // unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

//sirve para que cuando pulsemos el boton atras en el movil no salgamos directamente, nos vuele a salir el dialog

    @Override
    public void onBackPressed() {
        // Beyond showing the dialog, the back key also pauses the countdown, just as the close
        // button does.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds an ad request tied to DEVICE_ID and loads it into the banner; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }


    /**
     * Test device identifier passed to the ad request builder.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    public void onResume() {
        super.onResume();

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
        // Cancelling here stops timer callbacks from reaching views or starting activities after
        // the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers only create an instance.
     * As an inner class, it can set isCanceled and call the activity's finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside touch, which
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses the dialog and leaves isPaused unchanged.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the countdown on its next tick before the activity
                    // is left, so the timer cannot open the next exercise afterwards. The dialog is
                    // dismissed before this activity finishes.
                    isCanceled = true;
                    //salir al menu ppal
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));

                }
            });
            // Only dismisses the dialog; the countdown stays paused until continuar is tapped on
            // the main screen.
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
