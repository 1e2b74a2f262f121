/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from the app
 * assets, then counts down 60 seconds with a progress bar and a seconds label. The fields isPaused
 * and isCanceled are shared by the buttons and the countdown callbacks; buttons only set these
 * flags, and the running timer notices them on its next tick and cancels itself. Play restarts the
 * countdown from timeRemaining, which each tick updates. When the count ends, or on previous or
 * next, the activity can speak a prompt, opens Pause_14 or Pause_15 with no transition animation,
 * and finishes itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;
    /**
     * Set by pause, info, detail, share, close and back; Play only acts while this is true, so a
     * paused screen stays paused until Play is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, so neither onTick nor onFinish runs any further screen
     * logic.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the start time when Play resumes the countdown.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
// Variables para links
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio);

        // Listener de boton Info
        ImageView infoWorkout = (ImageView) findViewById(R.id.buttonInfoClases);
        infoWorkout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops the GIF and pauses the count before the info dialog opens, so time is not
                // lost while it is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases1Nivel3(MainActivity14.this);
            }
        });

// Variables para links
        ejercicioName = getResources().getString( R.string.trx_13);
        ejercicioDesc = getResources().getString( R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString( R.string.trx_14);

// Imagen principal
        ImageView imageView = (ImageView) this.findViewById(R.id.image);
        int resId = R.drawable.clases_b_01;
        imageView.setImageResource(resId);

// Titulo del Ejercicio
        TextView title2 = (TextView) findViewById(R.id.titulo);
        title2.setText( ejercicioName );

// Gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because GifImageView takes raw bytes; on an
        // IOException the view is left without an animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        // Final local copies so the detail listener below can capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
// Ejercicio Icono
        ImageView ejer1 = (ImageView) this.findViewById(R.id.ejer14);
        int resid1 = R.drawable.ic_tool_8;
        ejer1.setImageResource(resid1);

    // LinearLayout con click para ir a informacion del ejercicio.
        final LinearLayout informationExercise = (LinearLayout) findViewById(R.id.info);
        informationExercise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses the exercise before leaving for the detail screen; this activity is not
                // finished, so the user can come back to it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences( MainActivity14.this );
        // Exercise length in seconds; both the starting time (duration * 1000 ms) and the progress
        // divisor depend on it.
        duration = Integer.parseInt("60");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

// Listener del boton Play con CountDownTimer
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignores Play while the timer is already running, so a second timer is never
                // started on top of the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countDownInterval = 100; // 100 millisegundos
                long countDownTime = timeRemaining;
                // Cancels any earlier timer before replacing the reference, so only one timer
                // drives the label and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownTime, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 59,950 ms left shows as 59.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 60 the divisor is 600, so 60,000 ms gives 100 and
                            // 30,000 ms gives 50; the value falls linearly to 0 as time runs out.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saves the time left so a later Play resumes from here rather than
                            // from the full duration.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches its end after a pause or cancel must not move on to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The voice prompt is on by default when the "voz" preference has never been
                // saved.
                if (sharedPref.getBoolean( "voz", true )) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

// Listener del boton Pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean( "voz", true )) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // The running timer sees this flag on its next tick, within about 100 ms, and
                // cancels itself; the remaining time stays in timeRemaining.
                isPaused = true;
            }
        });

// Listener de boton Anterior
        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving so the timer stops and onFinish cannot start a
                // second transition.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean( "voz", true )) {
                    String s = getResources().getString(R.string.pausa);
                    String e = ejercicioName;
                    ttsManager.initQueue(s + e);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so Back from the pause
                // screen does not return here.
                finish();
            }
        });

// Listener de boton Siguiente
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean( "voz", true )) {
                    String s = getResources().getString(R.string.pausa);
                    String e = ejercicioNext;
                    ttsManager.initQueue(s + e);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

// Listener del boton Flecha Atras > Cerrar rutina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the close dialog also pauses the exercise; if the user stays, Play must
                // be pressed to go on.
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

// Listener del boton compartir > Abrir la opcion de compatir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares a fixed text through the system chooser; the exercise is paused first so
                // the count does not run while another app is open.
                sendIntent.putExtra( Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent,  "Share with"));
            }
        });


        // The progress bar and label must be assigned before the first timer starts, because its
        // onTick uses them at once.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the other side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are set up; they use it only when clicked, by which time it
        // exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long countDownInterval = 100; // 100 millisegundos
        long countDownTime = duration * 1000;
        // First countdown, started as soon as the screen is built; it runs the same tick and
        // finish logic as the Play timer but from the full duration.
        countDownTimer = new CountDownTimer(countDownTime, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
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
    protected void onStart()
    {
        super.onStart();
        // The GIF runs only while the activity is visible and stops in onStop; the countdown is
        // not affected by these two methods.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it asks through the close dialog and pauses the exercise
        // meanwhile.
        new DialogCerrarRutina( MainActivity14.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for quitting the routine; its constructor builds and shows the dialog at
     * once, so creating an instance is enough.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back dismisses the dialog like the close and continue
            // buttons, and the exercise stays paused.
            dialog.setCancelable(true);
            // Clears the window background so the rounded layout shows without a rectangular frame
            // behind it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cancelDialog = dialog.findViewById(R.id.buttonCerrar);
            final Button cancelRutine = dialog.findViewById(R.id.buttonSalir);
            Button cancelBack = dialog.findViewById(R.id.buttonContinuar);
            cancelDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            cancelRutine.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the exercise as canceled so a timer still running cannot open the next
                    // pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones under it in the same task
                    // before the class screen is started, so Back does not return into the
                    // routine.
                    finishAffinity();
                    startActivity(new Intent( getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });
            cancelBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from onFinish when the count ended without pause or cancel: it zeroes the bar,
     * can play a whistle ("pito") and speak the next exercise name ("voz"), both on by default,
     * then moves to Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean( "pito", true )) { SoundPool.playWhistle( getApplicationContext() ); }
        if (sharedPref.getBoolean( "voz", true )) {
            String s = getResources().getString(R.string.pausa);
            String e = ejercicioNext;
            ttsManager.initQueue(s + e);
        }
        Intent intent = new Intent( MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, so that device gets test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty; loading and closing an ad does not change the
        // exercise state.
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
        // The null checks keep these lifecycle calls from failing if the banner view was not found
        // in the layout.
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
        // Cancels the timer so no tick or finish callback touches views or starts activities after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Destroying the banner releases the ad view's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
