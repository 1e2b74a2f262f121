/*
 * Shows a ten-second get-ready countdown for one exercise, with its title, a looping GIF read from
 * assets and a bottom ad banner. When the count reaches zero it whistles, speaks the exercise name
 * and opens MainActivity3. All listeners share two flags: isPaused makes the running timer cancel
 * itself at its next tick, and isCanceled also makes onFinish return early, so leaving the screen
 * never triggers the automatic jump. timeRemaining holds the last ticked value, and the continue
 * button builds a replacement timer from it rather than resuming the cancelled one. The whistle
 * and the speech are gated by the "pito" and "voz" preferences, both on by default, and back,
 * close, info and share all pause first, so the count stays frozen until continue is tapped.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Countdown length in seconds, and also the base of the progress divisor, so a rebuilt timer
     * keeps the same bar scale.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every control that covers or leaves the screen, and read by each tick and onFinish of
     * whichever timer is current.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on paths that leave for another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; it starts at 0 and becomes the
     * length of the timer built on continue.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back to MainActivity2, and ejercicioName is shown as the
     * title and spoken when moving on; the other three go to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView botonInfoClases = findViewById(R.id.buttonInfoClases);
        botonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Freezes the GIF and pauses the countdown before the info dialog is created; only
                // the continue button restarts the count.
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructed with this activity as its context; the instance is not kept.
                DialogInfoClases4Nivel2Entreno3 dialog = new DialogInfoClases4Nivel2Entreno3(Pause_3.this);

            }
        });


        //Empiesen los datos del ejercicios que el alumno hara

        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // Asset file name, read below and also sent to the detail screen as the "gif" extra.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        //*Titel

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {

            // The whole asset is read into memory and handed to the view as bytes; if reading
            // fails, no animation is set and the rest of setup still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        //*Ejercicio 3
        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint, marking
        // exercise three.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //cuadro info

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //boton con el cuadro cuando tocas en el ejercicio
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // Pauses the countdown while the detail screen is in front, and it is still paused
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;

                // The extras travel under the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);

                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);


            }
        });

        //banner

        // Set DeviceID For Testing OnResume() Create Banner OnPause() OnDestroy() :

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Loads the banner once here, while onResume, onPause and onDestroy pass the lifecycle on
        // to it.
        setUpBottomBanner();

        //string
        TextView pause2 = findViewById(R.id.textPausa);
        pause2.setText(R.string.preparate);   // Para traducir las palabras del codigo mirar la carpeta values en strings


        // Source of the "pito" and "voz" switches, read at finish and on button taps.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_3.this);

        // Parsed from a literal, so duration is always 10 and the first timer runs 10000 ms.
        duration = Integer.parseInt("10");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a turn makes it drain toward the opposite side as its value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised once; every spoken cue on this screen goes through initQueue on this
        // manager.
        ttsManager.init(Pause_3.this);

        // Ticks every 100 ms. For example, at 7350 ms left the label shows 7350 / 1000 = 7 and the
        // bar gets 7350 / (10 * 10) = 73, so the bar goes from 100 down toward 0 over the ten
        // seconds.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The flags are checked on each tick and at the start of onFinish, so a pause or
                // cancel takes effect up to 100 ms later. timeRemaining keeps the value from the
                // last tick that ran, and resuming restarts from there.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A pause or cancel that came after the last tick would otherwise still whistle
                // and open the next screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);

                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity together with those below it that share its
                // affinity, so back from MainActivity3 does not return here.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the exit dialog; its close and continue buttons only dismiss it, so the
                // countdown stays paused until the main continue button is tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser, with the countdown paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the count is running does nothing; only a paused count is rebuilt.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                // The flags are cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                // The old timer may not have reached a tick since the pause, so it is cancelled
                // here to keep only one timer running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer but lasting timeRemaining. Progress still
                // divides by duration * 10, so the bar carries on from where it stopped: for
                // example, 4200 ms left resumes at 42.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the running timer stops itself on its next tick, and
                // timeRemaining keeps its last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        final ImageView botonLeft = (ImageView) findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any tick or finish still due on the current timer does
                // nothing, which prevents a second navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // The earlier exercise's name is spoken because this button goes back to
                    // MainActivity2.
                    String ejercicio0Name1 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name1);

                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the automatic path, so the activities below this one stay
                // in the back stack.
                finish();


            }
        });

        final ImageView botonRight = (ImageView) findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to MainActivity3 with the same
                // spoken cue as onFinish, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);

                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the screen is visible; it restarts here even when the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the exit dialog
        // and pauses instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds, wires and shows a dialog entirely inside its constructor, so creating an instance is
     * the whole use.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled keeps any pending tick or finish of the timer from
                    // opening MainActivity3 after this screen exits to the routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_3.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno3.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the countdown stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Set up the Admob banner at the bottom of the screen and attach its ad listener.
     */
    private void setUpBottomBanner() {

        // The test device is added before build, so the request is marked for that device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on screen.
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
        // Stops the countdown so it cannot reach onFinish and open MainActivity3 once this screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
