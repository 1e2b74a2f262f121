/*
 * Runs one timed exercise screen: it shows the exercise title, an animated gif read from assets
 * and a 20-second countdown, then moves on to a pause screen. Every listener shares two flags,
 * isPaused and isCanceled. The timer reads them on each tick and at finish and cancels itself once
 * either is set. The continue button then builds a fresh timer from the saved timeRemaining. When
 * time runs out the screen may whistle and speak the next exercise, then opens Pause_3 and
 * finishes; the skip buttons open Pause_3 or Pause_2 the same way. Close and back show a dialog
 * that can end the task and reopen Clase5Nivel2Entreno4, and a bottom banner ad follows the
 * activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the listeners are attached; the listeners only use
     * it later, when tapped.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * True whenever the exercise is halted by pause, info, share, close or back; the running timer
     * sees it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (skip buttons or the exit dialog), so a late tick or
     * onFinish cannot open another pause screen; cleared again by continue.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Last remaining time in milliseconds recorded by a running tick; continue restarts the
     * countdown from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Fixed exercise data set once in onCreate; ejercicioNext is only used to speak which exercise
     * follows.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView ImageInfo = findViewById(R.id.buttonInfoClases);
        ImageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Halts the animation and marks the exercise paused before the info dialog opens;
                // resuming needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(MainActivity2.this);
            }
        });

        //------------------------ EJERCICIO NOMBRE ------------------------
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext =
                getResources().getString(R.string.z38);

        String nombre = ejercicioName;


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        //Seteamos el nombre
        TextView textViewNombre = (TextView) findViewById(R.id.titulo);
        textViewNombre.setText(nombre);


        // ------------------------ EJERCICIO GIF ------------------------------
        //obtenemos el GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the IOException is swallowed, so the screen keeps working
        // with no animation.
        try {
            //obtenemos el gif
            InputStream ejercicioGif1 = getAssets().open(ejercicioGif);
            byte[] buffer = IOUtils.toByteArray(ejercicioGif1);

            //seteamos los bytes ("gifImage" es el archivo gif) y lo "ejecutamos"
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the info listener below can pass them as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //-------------------------ICONO-INFO------------------------------
        ImageView mInfo;
        mInfo = (ImageView) findViewById(R.id.ejer2);
        mInfo.setImageResource(R.drawable.ic_tool_8);


        LinearLayout mLayoutInfo = (LinearLayout) findViewById(R.id.info);
        mLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exercise is paused before the detail screen opens, so the countdown does not
                // run out while it is shown.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);


            }
        });

        // The preferences "voz" (spoken prompts) and "pito" (whistle) are read here; both default
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //duracion del ejercicio en segundos
        duration = Integer.parseInt("20");


        //ADD
        this.mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();

        //boton para continuar el ejercicio
        ImageView ImageContinuar = findViewById(R.id.continuar);
        ImageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping continue while the timer is running does nothing, so a second timer is
                // never started on top of the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before it is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining and not from the full duration; for example, a pause
                // at 12400 ms left resumes with 12 seconds shown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are read on each tick and at the start of onFinish, so a pause
                        // takes effect within about 100 ms, when the timer cancels itself.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100, 10000 ms
                            // gives 50 and under 200 ms gives 0; the bar runs from 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            //cancelamos el timer cuando se pausa
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or left screen must not trigger the finish steps.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume prompt only when the "voz" preference allows it.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter =
                            getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //boton para pausar el ejercicio
        ImageView ImagePausa = findViewById(R.id.pausa);
        ImagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer here; the flag set below makes the next tick
                // cancel it.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa =
                            getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        //button left
        ImageView mLeft;
        mLeft = (ImageView) findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set first, so the current timer stops and cannot also open
                // Pause_3 through onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa =
                            getResources().getString(R.string.pausa);

                    String esName = ejercicioName;

                    // Speaks the pause prompt followed by the current exercise name before going
                    // to Pause_2.
                    ttsManager.initQueue(pausa + esName);
                }

                // The transition is switched off and this screen finishes, so it is not left on
                // the back stack.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //BUTTON NEXT Ej
        ImageView mButtonNext;
        mButtonNext = (ImageView) findViewById(R.id.right);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the left button, but speaks the next exercise name and opens Pause_3,
                // the screen the countdown also ends on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa =
                            getResources().getString(R.string.pausa);

                    String esName = ejercicioNext;

                    ttsManager.initQueue(pausa + esName);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //BUTTON CERRAR
        ImageView mButonClose;
        mButonClose = (ImageView) findViewById(R.id.buttonClose);
        mButonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the exercise is paused; its exit button decides whether
                // the screen is left.
                new DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //BUTTON SHARE
        ImageView mButtonShare;
        mButtonShare = (ImageView) findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the exercise, because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND with a store link, offered through a system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the fill shrinks from the other end as progress drops from 100 to 0.
        progressBar.setRotation(180);

        //Obtenemos el numero de segundos
        textView = (TextView) findViewById(R.id.timer);

        //crear nueva intancia de TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds give 20000 ms; the int product is widened to long.
        long millisFuture = duration * 1000;

        // The first timer starts as soon as the views and TTS are ready; it uses the same tick
        // rule as the one built by continue.
        countDownTimer = new CountDownTimer(millisFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 19950 ms left shows "19".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    //cancelamos el timer cuando se pausa
                    this.cancel();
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
        // Restarts the animation whenever the activity becomes visible, even while paused;
        // isPaused is left as it is, so the countdown stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it opens the exit dialog and pauses instead, so the screen is
        // only left through the dialog.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuando se acaba el tiempo del ejercicio
    private void onCountdownFinish() {

        // Empties the bar, since the last tick can leave it slightly above zero.
        progressBar.setProgress(0);
        // The whistle plays only here, when time runs out, not when the user skips.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa =
                    getResources().getString(R.string.pausa);

            String esName = ejercicioNext;

            ttsManager.initQueue(pausa + esName);
        }
        // Moves on to the pause before the next exercise and finishes this screen, the same way
        // the right button does.
        startActivity(new Intent(MainActivity2.this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();

    }

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A fully transparent background so only the custom layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button mButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close and continue buttons only dismiss the dialog; isPaused stays true, so the
            // user still has to tap the continue button to resume.
            mButonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving so a pending tick or onFinish cannot open a pause screen.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishes every activity in this task, then opens Clase5Nivel2Entreno4 as the
                    // new starting point.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno4.class));
                }
            });

            mButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }



        //ADD
    /**
     * Sets up the Google Mobile Ad in the bottom banner.
     */
    private void setUpBottomBanner() {
        // Load a banner ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request includes the test device added above; the listener is attached after loadAd.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events change nothing on this screen.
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
        // The banner field is set in onCreate; the null check covers a layout without the banner
        // view.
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
        // Stops the current timer when the activity is destroyed, after the view and ad cleanup in
        // super.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Destroying the banner releases its ad; it is not used after this.
            mBottomBanner.destroy();
        }
    }

}
