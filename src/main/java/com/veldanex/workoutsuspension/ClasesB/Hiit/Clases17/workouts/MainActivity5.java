/*
 * Runs one timed exercise in a sequence of exercises and pauses. It shows the exercise title and
 * an animated GIF from the assets, counts down 35 seconds on a label and a progress bar, and then
 * hands over to Pause_6. Every handler shares two flags, isPaused and isCanceled: once either is
 * set, the running timer cancels itself on its next tick and its finish does nothing.
 * timeRemaining keeps the last ticked value, and the continue button starts a fresh timer from it.
 * The arrows jump to Pause_5 or Pause_6, and spoken cues go through TTSManager when the "voz"
 * preference is on.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.DialogInfoClases17;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Test device id passed to addTestDevice when the banner's ad request is built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 35 in onCreate. The timers use it for their start value
     * (duration * 1000 ms) and to scale the progress bar.
     */
    private int duration;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * isPaused stops ticks from updating the screen and keeps onFinish from moving on. isCanceled
     * has the same effect but is set only when the screen is being left. Only the continue button
     * clears both.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer timer;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button starts its new
     * timer from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;



    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the GIF and the countdown. Nothing here resumes
                // them, so the countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases17(MainActivity5.this);
            }
        });


        // Name and description read the same string resource. The GIF is opened from the assets by
        // this file name, and ejercicioNext is the name spoken when moving forward.
        ejercicioName = getResources().getString(R.string.trx_18);
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";
        ejercicioNext = getResources().getString(R.string.trx_13);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);
        // Hides the ejer11 to ejer15 views of the shared exercise layout; ejer5 further down only
        // gets its icon set.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //SETEO DE TEXT NOMBRE ----------------------------------------------------------------------

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF ---------------------------------------------------------------------------------------

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array and hands it to the view. If the asset can't
        // be opened or read, the IOException is swallowed and the screen shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //RUTINA------------------------------------------------------------------------------------

        final String titu = ejercicioName;
        // Final copies of the exercise fields, taken here so the click listener below can send
        // them as extras to the detail screen.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer5 = (ImageView) this.findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        //LINK PARA VER LA IMAGEN EN FULLSCREEN

        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. onStart restarts the GIF on
                // return, but the timer still waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant 35, so each exercise lasts 35 seconds.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView next = (ImageView) this.findViewById(R.id.continuar);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so pressing continue on a running countdown does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may not have ticked since the pause, and so may not have cancelled
                // itself yet. Cancelling it here leaves only the new one alive.
                if (timer != null) {
                    timer.cancel();
                }
                // New timer for the saved remaining milliseconds; its tick and finish logic mirror
                // the first timer built at the end of onCreate.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the time left onto 35 seconds: 35000 / 350 = 100 at the start,
                            // and 17500 / 350 = 50 halfway through.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer cancels itself on its first tick after
                            // the flag is set, so timeRemaining keeps the last value shown.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out while paused or while the screen is being left
                        // must not open the next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        final ImageView pausa = (ImageView) this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here. The running timer stops itself on its next tick, and
                // timeRemaining keeps the point to resume from.
                isPaused = true;
            }
        });
        final ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before anything else, so the running timer neither updates
                // nor finishes. The current exercise is announced, and this screen is replaced by
                // Pause_5 with no transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String resName = ejercicioName;
                    ttsManager.initQueue(text + resName);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This stops the running timer in the same way as the left button, then goes
                // forward to Pause_6 and announces the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String resName = ejercicioNext;
                    ttsManager.initQueue(text + resName);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. The dialog's buttons decide whether the
                // workout ends or waits for the continue button.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser, pausing
                // first because another app comes to the front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the click handlers are set, but those handlers only run
        // once onCreate has returned, so it exists by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First timer, for the full 35000 ms, started right away. It is kept in the timer field so
        // the continue button and onDestroy can cancel it.
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The label shows whole seconds by integer division, so 34999 ms shows as 34
                    // and the last second shows as 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown
        // stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Like the close button, it opens the exit dialog and
        // pauses.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This runs when either countdown reaches zero. It plays the optional whistle, speaks the next
     * exercise when voice is on, then moves to the Pause_6 screen and closes this one.
     */
    private void onCountdownFinish() {
        // Empties the bar rather than leaving the last tick's value on screen.
        progressBar.setProgress(0);
        // The whistle and voice preferences both count as on when they have never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String resName = ejercicioNext;
            ttsManager.initQueue(text + resName);
        }
        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request marked with the test device id and loads it into the banner. The
        // listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null) {
            // Passes the activity's resume and pause on to the banner ad.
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
        // Cancels the last timer created, so no tick or finish runs against a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation in its constructor; creating an instance is all its
     * callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Creamos un objeto Dialog con la clase que recibimos
            final Dialog dialog = new Dialog(context);

            // Quitamos el titulo a la ventana
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Indicamos que el dialogo se puede cancelar
            dialog.setCancelable(true);

            // Le aplicamos un ColorDrawable transparente a la ventana para observar los bordes redondeados
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflamos la vista del dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Aqui empezamos a setear los valores a los objetos de la vista
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //boton de cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog. isPaused stays true, so the
                    // countdown resumes only through the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled first keeps a pending finish from opening the next pause
                    // screen. finishAffinity then closes this task's activities before
                    // Clase17Activity is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase17Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
