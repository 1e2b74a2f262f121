/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF read
 * from assets. It runs a 35-second countdown with a progress bar, spoken cues and a whistle, then
 * moves on to the next pause screen. All click handlers and both timer callbacks share the flags
 * isPaused and isCanceled. The handlers only set these flags, and the running timer cancels itself
 * on its next tick, while timeRemaining keeps the last shown value so a resume can build a new
 * timer from it. The arrows jump to nearby pause screens, info opens a detail screen, and back or
 * close open an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.Clase6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.DialogInfoClases6Nivel2Entreno22;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_22.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set once in onCreate; both the first timer's total (duration *
     * 1000 ms) and the progress divisor (duration * 10) are derived from it.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice each time setUpBottomBanner builds a banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that halts the exercise; a timer that sees it on a tick cancels itself,
     * and onFinish ignores completion while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen via the arrows or the exit dialog; it keeps a timer that is
     * still finishing from opening the next screen, and only the resume handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume handler starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    // Variables para el ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoRutinaClase6Nivel6Entreno36 = findViewById(R.id.buttonInfoClases);
        infoRutinaClase6Nivel6Entreno36.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens, so the countdown stops on its next tick;
                // afterwards only the continuar button restarts a timer.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno22 dialogInfoClases6Nivel2Entreno22 = new DialogInfoClases6Nivel2Entreno22(MainActivity10.this);
            }
        });


// ---------- Información del ejercicio ---------- //

        ejercicioName = getResources().getString(R.string.z78);

        ejercicioDesc = getResources().getString(R.string.Desc_z78);

        // Asset file name; the same string is loaded into the GIF view below and passed to the
        // detail screen.
        ejercicioGif =  "z78.gif";

        ejercicioVideo =  "P4JLDGwpY1w";

        ejercicioNext = getResources().getString(R.string.z88);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Creamos un objeto Gifimageview para poder abrir los gif en los assets
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;

        // Reads the whole asset into memory because the GIF view plays from a byte array; an
        // IOException is ignored, so no animation is set and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

// ---------- Fin Información del ejercicio ---------- //


        ImageView ejer10  = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        // ---------- Muestra los datos del ejercicio por un intent ---------- //
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first, then passes the four exercise fields as the extras "titulo",
                // "desc", "gif" and "video"; this activity stays underneath, still paused.
                gifImageView.stopAnimation();
                isPaused = true;
                // Mostrar los datos del ejercicio por un intent
                Intent myIntent = new Intent(MainActivity10.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", ejercicioName);
                myIntent.putExtra("desc", ejercicioDesc);
                myIntent.putExtra("gif", ejercicioGif);
                myIntent.putExtra("video", ejercicioVideo);
                MainActivity10.this.startActivity(myIntent);
            }
        });
        // ---------- Fin muestra los datos del ejercicio por un intent ---------- //

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds for this exercise.
        duration = Integer.parseInt("35");

        // anuncio en la parte de inferior de la pantalla
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, since setUpBottomBanner loads the ad
        // into it.
        setUpBottomBanner();

        // Reanudar el ejercicio
        ImageView continuar  = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring the tap unless paused keeps a second timer from being started on top of
                // a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the time recorded by the last unpaused tick rather than from the
                // full duration.
                long totalTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            MainActivity10.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For duration 35 the divisor is 350, so 35000 ms left gives 100 and
                            // 17500 gives 50; progress stays a percentage of the full exercise
                            // even on a resumed timer.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // se actualiza proporcionalmente al tiempo restante
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel stops this timer here, while timeRemaining keeps
                            // its last value for a later resume.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Completion only moves the workout on when nothing has paused or canceled
                        // the exercise.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues follow the "voz" preference, which is on by default.
                if(sharedPref.getBoolean("voz",true)){
                    String textoAReproducir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAReproducir);
                }
            }
        });

        // Pausar el ejercicio
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the animation and sets the flag; the timer itself is canceled
                // on its next tick by the check inside onTick.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)){
                    String textoAReproducir = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAReproducir);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps its onFinish from
                // opening Pause_11 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String textoAReproducir = getResources().getString(R.string.pausa);
                    String textoAReproducir2 = ejercicioName;
                    // Speaks the pause text and then this exercise's name, joined with no
                    // separator.
                    ttsManager.initQueue(textoAReproducir + textoAReproducir2);
                }

                // Goes back to Pause_10 with no transition animation; finish removes this screen
                // from the back stack.
                Intent myIntent = new Intent(MainActivity10.this, Pause_10.class);
                MainActivity10.this.startActivity(myIntent);
                MainActivity10.this.overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Announces the next exercise and opens Pause_11, the same screen the countdown
                // reaches on its own.
                if(sharedPref.getBoolean("voz",true)){
                    String textoAReproducir = getResources().getString(R.string.pausa);
                    String textoAReproducir2 = ejercicioNext;
                    ttsManager.initQueue(textoAReproducir + textoAReproducir2);
                }

                Intent myIntent = new Intent(MainActivity10.this, Pause_11.class);
                MainActivity10.this.startActivity(myIntent);
                MainActivity10.this.overridePendingTransition(0,0);
                finish();
            }
        });



        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the pause keeps the countdown
                // halted, and closing or continuing from the dialog leaves the exercise paused.
                DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir  = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then offers a fixed plain-text link through the system share chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain toward the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is created before the first timer starts; handlers that use it can
        // only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms in total, with a tick every 100 ms.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds left, truncated: 34950 ms displays 34.
                    MainActivity10.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // se actualiza proporcionalmente al tiempo restante
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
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
        // Restarts the GIF each time the activity becomes visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, because the default back behavior is
        // never called.
        DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog entirely in its constructor, so creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close
            // button.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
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
                    // Marks the exercise canceled so a pending finish cannot open the next pause
                    // screen, closes every activity of this task, then starts
                    // Clase6Nivel2Entreno22 fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class));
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
     * Reached only from onFinish of a timer that was neither paused nor canceled; it empties the
     * bar, whistles if "pito" is on (default true), and announces the next exercise if "voz" is
     * on. It then opens Pause_11 exactly as the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){
            String textoAReproducir = getResources().getString(R.string.pausa);
            String textoAReproducir2 = ejercicioNext;
            ttsManager.initQueue(textoAReproducir + textoAReproducir2);
        }

        Intent myIntent = new Intent(MainActivity10.this, Pause_11.class);
        MainActivity10.this.startActivity(myIntent);
        MainActivity10.this.overridePendingTransition(0,0);
        finish();
    }


    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device for this request; the listener attached below has empty
        // callbacks.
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

    // Necesitamos saber el estado del anuncio con el ciclo de vida de la actividad
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner's own pause and resume in step with the activity lifecycle.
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
        // Cancels the timer so no tick or finish callback runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
