/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 40 seconds with a text readout and a mirrored progress bar, and then
 * moves on to Pause_13. The pause, continue, previous, next, info, share and close controls work
 * with the countdown through two shared flags, isPaused and isCanceled, plus timeRemaining, which
 * holds the last ticked value. Pause and navigation controls do not stop the timer themselves; it
 * cancels itself on its next tick when a flag is set, and continue builds a fresh timer from
 * timeRemaining. Spoken cues through TTSManager and a whistle depend on the "voz" and "pito"
 * preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set to 40 in onCreate; both timers derive their starting length
     * and their progress divisor from it.
     */
    private int duration;

    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Set by every control that halts or leaves the exercise and cleared only by the continue
     * button; the ticking timer reads it to decide whether to cancel itself, and onFinish reads it
     * to skip advancing.
     */
    private boolean isPaused = false;
    private CountDownTimer t;
    /**
     * Set when leaving through previous, next or the exit dialog; continue resets it along with
     * isPaused, so it mostly stops a timer that is still alive while the activity is being
     * finished.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and continue restarts from this
     * value; it starts at 0 and is first written by the initial timer's first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Mantener el dispositivo en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the animation and the flag change here; the timer stops itself on its next
                // tick and resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                //Abrir el cuadro de dialogo
                DialogInfoClases5Nivel2Entreno12 dialogInfoClases5Nivel2Entreno12=new DialogInfoClases5Nivel2Entreno12(MainActivity12.this);
            }
        });

        ejercicioName  = getResources().getString(R.string.z55);
        ejercicioDesc  = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext  = getResources().getString(R.string.z49);

        //Rutina ProgressBar Título
        ImageView imageView;
        TextView titulo;
        imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes; if opening or
        // reading fails, the exception is swallowed and no animation is set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Para la siguiente actividad o el cuadro de dialogo Info
        final String titu  = ejercicioName;
        // These final copies let the anonymous listener below pass the exercise data to
        // DetailActivityClases as the extras "titulo", "desc", "gif" and "video".
        final String des= ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Rutina Ejercicio
        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //OnClickListener de la ventana Info
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(MainActivity12.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Rutina Duración Temporizador
        duration = Integer.parseInt("40");

        //Banner de anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BUTTON Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored unless the screen is paused, so repeated taps cannot start a
                // second timer while one is already counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may still exist if it has not yet reached a tick that cancels it,
                // so it is cancelled before being replaced.
                if (t != null) {
                    t.cancel();
                }
                // The new timer starts from the saved timeRemaining, so pausing at 23400 ms
                // resumes a 23400 ms countdown; progress still divides by the full duration, so
                // the bar resumes at 23400 / 400 = 58 instead of restarting.
                t = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag, and the running timer cancels itself on its
                        // next tick, up to 100 ms later.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                };
                t.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        //BUTTON Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike continue, this does not check the current state, so a repeated tap only
                // repeats the spoken pause cue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        //BUTTON ANTERIOR Ejercicio
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and its onFinish cannot also open Pause_13 behind the new screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // A transition of (0, 0) turns off the switch animation, and finish() removes this
                // exercise from the back stack, so returning from the pause screen does not come
                // back here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BUTTON SIGUIENTE Ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                // Going forward opens Pause_13, the same screen the countdown reaches by itself in
                // onCountdownFinish.
                Intent intent2 = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar= findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abrir el cuadro de dialogo Cerrar Rutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                // The dialog object is built only for its constructor, which shows the dialog; the
                // countdown stays paused until the continue button is pressed, even after the
                // dialog is dismissed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARED enlace de la app
        ImageView ibShare = findViewById(R.id.buttonShare);
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise the same way as the pause button, but without the
                // spoken cue.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // espejear el ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so as progress falls it drains in the
        // opposite direction from a normal bar.
        progressBar.setRotation(180);

        textView   = findViewById(R.id.timer);

        // TTSManager is created after the listeners are attached, but clicks are delivered only
        // after onCreate returns, so the listeners never see it null.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 40 this is 40000 ms. Each 100 ms tick shows whole seconds left (39950 ms
        // shows 39) and sets progress to millis / 400, which is 100 at the start and 50 at 20000
        // ms.
        final long duration_timeRemaining = duration * 1000;
        t = new CountDownTimer(duration_timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // A screen that is paused or has been left must not advance to the next exercise when
            // its timer runs out.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // The timer starts last in onCreate, after textView and progressBar are assigned, because
        // its onTick writes to both.
        t.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, regardless of isPaused, so
        // the animation can run while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Abrir el cuadro de dialogo Cerrar Rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
        // Back does not leave the exercise; like the close button, it shows the exit dialog and
        // pauses.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is cleared here in case the last tick left it above 0.
        progressBar.setProgress(0);
        // The whistle and the spoken name of the next exercise are each played only if their
        // preference is on; a missing key counts as on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }
        Intent intent3 = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent3);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The configured device is marked as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity through resume, pause and destroy, and each call is
        // guarded against a null banner.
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
        // Cancelling the timer here keeps onCountdownFinish from starting the next screen after
        // this one is gone.
        if (t != null) {
            t.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cuadro de Dialogo Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * The exit confirmation is built and shown inside the constructor, so callers only create
         * an instance; the close icon and the dialog's continue button both just dismiss it.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//quitar el titulo del cuadro de dialogo
            dialog.setCancelable(true);//Permite cerrar el cuadro de dialogo al oprimir cualquier parte fuera del mismo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//Establece el color de fondo del cuadro de dialogo como transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);//Le envia el layout que creamos con el disenho que le hicimos
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar=dialog.findViewById(R.id.buttonContinuar);

            //Listeners
            cerrar.setOnClickListener(new View.OnClickListener(){public void onClick(View v){dialog.dismiss();}});
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick, and finishAffinity closes this
                    // activity and those below it with the same affinity before
                    // Clase5Nivel2Entreno12 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener(){public void onClick(View v){dialog.dismiss();}});

            dialog.show();
        }
    }
}
