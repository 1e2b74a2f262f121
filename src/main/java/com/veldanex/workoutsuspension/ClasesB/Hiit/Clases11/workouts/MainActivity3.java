/*
 * Runs one timed exercise screen for trx_02. It plays the exercise GIF from assets and counts down
 * a 40-second block on a seconds label and a rotated progress bar, then hands over to a pause
 * screen. The controls never stop the timer themselves: they set the shared isPaused and
 * isCanceled flags, and the running timer reads them on its next tick and cancels itself.
 * timeRemaining keeps the last shown time so that continue can build a fresh timer from it. The
 * arrows and a finished countdown leave for a pause screen, with a spoken announcement when the
 * "voz" setting is on. A close dialog can instead clear the task and return to Clase11Activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.DialogInfoClases11;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {


    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Block length in seconds, set once in onCreate. It is also the base of the progress divisor,
     * so changing it rescales both the first timer and the bar.
     */
    private int duration;
    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set by pause, info, detail, share, close, back and both arrows. A running timer reads it on
     * each tick and cancels itself when it is true. Continue clears it and does nothing while it
     * is false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the dialog's exit button, each of which leaves this screen right
     * after. Continue clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; continue starts its new timer from here. It
     * stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog pauses first, so the countdown stops on its next tick and stays
        // stopped until continue is pressed.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases11(com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.workouts.MainActivity3.this);

            }
        });



        // Exercise data shown on this screen and passed to the detail screen; ejercicioNext is
        // only used in speech when moving forward.
        ejercicioName = getResources().getString(R.string.trx_02) ;
        ejercicioDesc = getResources().getString(R.string.trx_02) ;
        ejercicioGif = "trx_02.gif" ;
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01) ;


        // activity_clase_ejercicio is also used by MainActivity5; both hide ejer11 to ejer15.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing the bytes to the view. If the asset
        // cannot be read, the view stays empty and the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
         }


        // Final copies so the anonymous detail listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        // Going to the detail screen pauses first, so on return the countdown waits for continue.
        LinearLayout ejercicio = findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // Source of the "voz" and "pito" switches read below; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración fija del bloque en segundos
        String durationstr = "40";
        duration = Integer.parseInt(durationstr);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner once; onResume, onPause and onDestroy pass the lifecycle on to it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while the countdown runs does not restart it.
                if (!isPaused) return;

                gifImageView.startAnimation();

                // Reanudar el contador y actualizar la UI

                isPaused = false;
                isCanceled = false;

                // Crear un CountDownTimer para mostrar el tiempo restante en pantalla
                long durationms = timeRemaining;
                // Stops the old timer before the new one starts writing timeRemaining and the
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from the saved time rather than from duration. For example, paused at
                // 23400 ms, it first shows 23 and a bar value of 58, then counts down from there.
                countDownTimer = new CountDownTimer(durationms, 100) {

                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {

                            // Actualizar el TextView con el tiempo restante en segundos
                            textView.setText(String.valueOf(l / 1000));
                            // Actualizar el ProgressBar con el porcentaje de tiempo restante
                            int progress = (int) (l / (duration * 10));
                            // l / (duration * 10) is l / 400 for 40 s. So 40000 ms gives 100,
                            // 10000 ms gives 25, and anything under 400 ms gives 0.
                            progressBar.setProgress(progress);

                            timeRemaining = l;

                        } else {

                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Returns early if a pause or cancel came in before the end, so a stopped
                        // screen does not jump to Pause_4.
                        if (isPaused || isCanceled) return;
                        // Acciones a realizar al finalizar la cuenta regresiva
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Announces resuming only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }


            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pause stops only the GIF directly. The flag set below makes the running timer
                // cancel on its next tick, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;

            }
        });


        ImageView opcion1 = findViewById(R.id.left);
        opcion1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops on its next tick and its onFinish returns
                // early, since this screen finishes right below.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String ex = ejercicioName ;
                    ttsManager.initQueue(msg + ex);
                }

                // Pause_3 is opened with the current exercise announced. The right arrow instead
                // opens Pause_4 with the next exercise, the same as when the countdown ends.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView opcion3 = findViewById(R.id.right);
        opcion3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same flag pair as the left arrow, so the countdown cannot also reach
                // onCountdownFinish and open Pause_4 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String ex = ejercicioNext ;
                    ttsManager.initQueue(msg + ex);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the returned object is
                // not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                // Pausing here means that closing the dialog without exiting leaves the countdown
                // stopped until continue is pressed.
                isPaused = true;

            }
        });


        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses before handing a plain-text link to the system chooser; after returning,
                // the countdown waits for continue.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" ;

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        // Obtener la referencia al ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the direction in which the bar fills and empties.
        progressBar.setRotation(180);
        // Obtener la referencia al TextView para mostrar el tiempo restante en pantalla
        textView = findViewById(R.id.timer);

        // Inicializar el objeto TTSManager
        ttsManager = new TTSManager();
        // The listeners above use it only inside clicks, which run after onCreate returns, so it
        // is set by then.
        ttsManager.init(this);


        // Crear un CountDownTimer para mostrar el tiempo restante en pantalla
        long durationms = duration * 1000;
        // First timer: 40 s becomes 40000 ms, with a 100 ms tick interval. It starts as soon as
        // onCreate runs, before any control is touched.
        countDownTimer = new CountDownTimer(durationms, 100) {

            @Override
            public void onTick(long l) {

                // Each tick checks the shared flags first. A pause or cancel makes the timer stop
                // itself instead of being stopped by the handler that set the flag.
                if (!isPaused && !isCanceled) {

                    // Actualizar el TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(l / 1000));
                    // Actualizar el ProgressBar con el porcentaje de tiempo restante
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only on unpaused ticks, so it holds the time last shown when continue
                    // rebuilds the timer.
                    timeRemaining = l;

                } else {

                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips the move if the screen was paused or left just as the countdown ran out.
                if (isPaused || isCanceled) return;
                // Acciones a realizar al finalizar la cuenta regresiva
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground whatever isPaused holds; the countdown
        // is not touched here.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF while hidden. The timer is stopped only by the flags or by onDestroy.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so Back opens the close dialog and pauses instead of leaving.
        // Leaving needs the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only from the two onFinish handlers once their guards pass. It empties the bar, plays
     * the whistle if "pito" is on and announces the next exercise if "voz" is on, then replaces
     * this screen.
     */
    private void onCountdownFinish() {

        // Actualizar el ProgressBar a 0
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            String ex = ejercicioNext ;
            ttsManager.initQueue(msg + ex);
        }

        // A natural end of the countdown leads to the same Pause_4 screen as the right arrow.
        Intent intent = new Intent(com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.workouts.MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Finishing after the start keeps this exercise out of the back stack; the zero transition
        // above turns off the switch animation.
        finish();

    }



    /**
     * Builds and shows the dialog in its constructor. The close icon and the continue button only
     * dismiss it and leave the caller's pause in place.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the run as canceled stops the timer on its next tick. It keeps
                    // onFinish from opening Pause_4 after the task is cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    // Started after finishAffinity, from the application context, so
                    // Clase11Activity opens once this activity and those below it in the task are
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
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



    /**
     * Builds one request that adds DEVICE_ID as a test device and loads it into the banner; the
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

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
        // Cancels the timer when the activity is destroyed, so it stops ticking into this screen's
        // views or calling onCountdownFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }



}
