/*
 * Runs one timed exercise of a workout sequence: it shows the exercise's name, animated GIF and
 * tool image, counts down 40 seconds on a text label and a reversed progress bar, and then hands
 * over to the following rest screen. Two boolean flags, isPaused and isCanceled, are shared by
 * every button handler and the timer; setting either makes the running timer cancel itself on its
 * next tick, and continuar builds a new timer from timeRemaining, the last remaining time a tick
 * stored. Back, forward and time-out each start a pause screen and then finish this activity,
 * optionally announced by text-to-speech and a whistle depending on preferences. A close dialog
 * offers leaving to the workout's start screen, and a banner ad follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate; handlers only use it on a click, which cannot
     * happen before onCreate returns.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; continuar
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Set by every handler that leaves or covers the exercise; continuar does nothing unless it is
     * true, and a true value stops the timer at its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set only when the screen is leaving (back, forward, exit from the close dialog) so that
     * neither onTick nor onFinish acts after navigation.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    //Test device id:
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //abrir info
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before the info dialog opens lets the
                // timer cancel itself, so the exercise waits for continuar after the dialog
                // closes.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno5 DialogInfoClases = new DialogInfoClases5Nivel1Entreno5(MainActivity11.this);
            }
        });

        // ejercicioGif names a file in assets; the other values are passed unchanged to the detail
        // screen or to speech, and ejercicioNext is only spoken.
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView tituloModulo2 = findViewById(R.id.titulo);
        tituloModulo2.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array; if it cannot be opened the IOException is
        // swallowed and the countdown still runs with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Pictures
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);


        //Go to modal la info
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first means that returning from the detail screen leaves the exercise
                // paused until continuar is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this,DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds; because it is parsed from a string, a non-numeric literal here
        // would throw NumberFormatException during onCreate.
        duration = Integer.parseInt("40");


        //AdBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //Fin AdBanner


        //continuar
        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Only a paused exercise can be resumed; a tap while the timer is running is
                // ignored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the field is replaced, so it cannot keep
                // ticking alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Starts from timeRemaining instead of the full duration: pausing at 23400 ms left
                // resumes with 23 on the label.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Remaining time as a percentage of duration: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                            // gives 0.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                // The "voz" preference defaults to true when unset, so speech is on unless it was
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
                }
            }
        });

        //pausa
        ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The timer is not cancelled here; it sees isPaused on its next tick and cancels
                // itself, leaving timeRemaining at the last value it stored.
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                isPaused = true;
                // isCanceled is set too, so a pending timer callback cannot run onCountdownFinish
                // and open a second pause screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    // The spoken text is the pausa string directly followed by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(textoPausa + ejerName);
                }
                // Going back opens Pause_11 without a transition animation, and this screen is
                // closed so it leaves the back stack.
                Intent i = new Intent(MainActivity11.this,Pause_11.class);
                startActivity(i);
                overridePendingTransition (0,0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String exsig = ejercicioNext;
                    // Forward announces the following exercise, as onCountdownFinish does at
                    // time-out.
                    ttsManager.initQueue(pausa + exsig);
                }
                // Skipping forward opens Pause_12, the same screen reached when the countdown
                // ends.
                Intent ent = new Intent(MainActivity11.this,Pause_12.class);
                startActivity(ent);
                overridePendingTransition (0,0);
                finish();
            }
        });


        //cerrar
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The object is not kept; its constructor builds and shows the dialog, and the
                // exercise stays paused whichever way the dialog closes.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //CountDown-Timer
        progressBar = findViewById(R.id.progressBar);
       // Rotated 180 degrees so the bar empties from the opposite side as progress falls from 100
       // to 0.
       progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // La duración en milisegundos
        final long totalTime = duration * 1000;
        // Ticks every 100 ms; only ticks that run while neither flag is set update the label, the
        // bar and timeRemaining.
        timer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                    // Checked again because the timer can reach its end without a tick having seen
                    // a flag change.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
            }
        };
        timer.start();
    }

    //cuando se finaliza la cuenta
    private void onCountdownFinish() {
        // Reached only from a timer's onFinish while neither flag is set; the whistle depends on
        // "pito", which defaults to true.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String exsig = ejercicioNext;
            ttsManager.initQueue(pausa + exsig);
        }
        // Time-out leads to the same pause screen as the forward button and replaces this activity
        // without animation.
        Intent ent = new Intent(MainActivity11.this,Pause_12.class);
        startActivity(ent);
        overridePendingTransition (0,0);
        finish();
    }

    //abre modal para cerrar
    private class DialogCerrarRutina {
        /**
         * Used only for this constructor, which shows a titleless dialog on a transparent
         * background; as an inner class, its buttons can set isCanceled and finish the activity.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so system Back or a tap outside also dismisses it, like the close and
            // continue buttons, and the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirPlan = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarPlan = (Button) dialog.findViewById(R.id.buttonContinuar);


            //boto cerrar Dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //boto para salir en los planes
            salirPlan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first so no timer callback navigates once the exit begins.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task with the same affinity
                    // before the workout's start screen opens, so Back from there does not return
                    // to the exercise.
                    finishAffinity();
                    Intent exit = new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class);
                    startActivity(exit);
                }
            });

            continuarPlan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //boton atras de movil
    @Override
    public void onBackPressed() {
        // abre la alerta
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity11.this);
        // super.onBackPressed is never called, so system Back does not finish the activity; it
        // pauses and leaves the choice to the exit dialog.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds one banner request with DEVICE_ID registered as a test device; both listener
        // callbacks are empty.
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


    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity.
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
        // Only the timer held in the field is cancelled; earlier timers have already cancelled
        // themselves through the flags.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
