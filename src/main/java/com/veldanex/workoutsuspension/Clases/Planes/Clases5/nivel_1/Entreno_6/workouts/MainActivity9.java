/*
 * Drives one timed exercise. It loads the exercise's text from string resources and its gif from
 * assets, then counts 35 seconds down on a progress bar and a seconds label while a bottom ad
 * banner loads. The listeners and the current CountDownTimer share three fields: controls raise
 * isPaused and isCanceled and ticks read them, while ticks write timeRemaining and Continue reads
 * it to build a replacement timer. The back arrow opens Pause_9, the forward arrow and the end of
 * the countdown open Pause_10, and the exit dialog returns to Clase5Nivel1Entreno6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Both views are looked up near the end of onCreate, before the first timer starts, and every
     * unpaused tick writes to them.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It is also the progress divisor, since duration * 10 ms is one
     * percent of the run.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Created at the end of onCreate. The listeners that speak only run after onCreate returns,
     * when the manager exists.
     */
    private TTSManager ttsManager = null;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Raised by every control that covers or leaves the exercise and by the back key. Only
     * Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised only when the screen is left, so a late onFinish cannot open Pause_10 after another
     * screen has been chosen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fixed to portrait, so turning the device does not recreate the activity, which would
        // start a new countdown from the full 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView boton = findViewById(R.id.buttonInfoClases);
        // Pauses and shows the info dialog. The countdown stays paused until Continue is pressed.
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno6(MainActivity9.this);

            }
        });

        // Only the gif value is an asset file name. The video value is handed unchanged to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);

        try {
            // The asset is read fully into memory for GifImageView.setBytes. A failed open is
            // dropped, and the screen carries on without the animation.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView foto = findViewById(R.id.ejer9);
        foto.setImageResource(R.drawable.ic_tool_8);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        // Pauses before opening the detail screen, so the countdown does not keep running behind
        // it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                // The extras are found by these literal keys, so renaming one here needs the same
                // rename where they are read.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);


                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 35 seconds: the first timer gets 35000 ms, and each percent of the bar stands
        // for 350 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Button continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: if the last unpaused tick stored 12650 ms, the new timer counts 12650
                // ms and the label picks up at 12.
                final long t = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(t, 100) {
                    // Cancelling here is how a pause takes effect, so it lags by at most one 100
                    // ms interval. timeRemaining is not written on that tick.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Pausa eltiempo
                            cancel();
                        } else {
                            // Tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // 35000 / 350 gives 100 and 8750 / 350 gives 25. Below 350 ms the bar
                            // reads 0.
                            int progressPercent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Checked again because a flag raised after the last tick would otherwise
                        // still lead to Pause_10.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Defaults to true, so speech is on until the preference is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        //Button pausa
        ImageView pausa = findViewById(R.id.pausa);
        // The timer is left to cancel itself on its next tick, when it sees isPaused.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });


        //Button atras
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised before leaving, so the old timer cancels on its next tick
                // and its onFinish does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioName;
                    String text = sn + nextExercise;
                    ttsManager.initQueue(text);
                }
                // Going back opens Pause_9, and the spoken text names the current exercise, not
                // the next one.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                MainActivity9.this.startActivity(intent);
                // No transition animation. finish() removes this screen, so Back from Pause_9 does
                // not come back to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button adelante
        ImageView rigth = findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same shutdown as the back arrow, but it announces ejercicioNext and opens
                // Pause_10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    String text = sn + nextExercise;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                MainActivity9.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the helper builds and shows the dialog. The pause set below stays
                // until Continue is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Button compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses, then shares the store link as plain text through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the filled part sits at the opposite end from the default and
        // shrinks toward it.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Start CountDownTimer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // Same tick and finish logic as the Continue timer, so a change to one needs the same
            // change to the other.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausa eltiempo
                    cancel();
                } else {
                    // Tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercent);
                    timeRemaining = millisUntilFinished;
                }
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
        // Runs whenever the screen becomes visible. It does not change isPaused, so a paused
        // countdown stays paused.
        gifImageView.startAnimation();


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the gif stops. The countdown keeps going while the screen is hidden unless a flag
        // was raised.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of calling super, so the key never closes the screen
        // on its own.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    //CountDownTimer on Finish
    private void onCountdownFinish() {
        // Zeroed here because the last tick can leave the bar above zero: a tick at 500 ms shows
        // 1.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // The spoken text is the pausa string joined directly with the next exercise name.
        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            String text = sn + nextExercise;

            ttsManager.initQueue(text);
        }

        // When the time runs out the flow goes forward to Pause_10, the same screen the forward
        // button opens.
        Intent intent = new Intent(this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //Cargar Admob Banner
    private void setUpBottomBanner() {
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


    //Cerrar Rutina Dialog
    private class DialogCerrarRutina {


        /**
         * An untitled, cancellable dialog on a transparent window. Its close and continue buttons
         * only dismiss it, leaving the exercise paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Keeps the timer from finishing into Pause_10 while the activity is torn
                    // down.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this screen and those below it in the task that share its affinity,
                    // then starts the plan screen afresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class);
                    startActivity(intent);

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed in step with the activity. The null checks
        // cover a banner missing from the layout.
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
        // Stops any timer still counting, so no tick reaches the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
