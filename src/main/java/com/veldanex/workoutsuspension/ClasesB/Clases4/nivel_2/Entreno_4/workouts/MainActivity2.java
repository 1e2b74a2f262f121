/*
 * Runs one timed exercise interval of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down twenty seconds in 100 ms ticks, and then opens the
 * Pause_3 screen. Buttons never stop a countdown directly: they set the shared flags isPaused and
 * isCanceled, and the next tick cancels its own timer, while timeRemaining keeps the last unpaused
 * value for the continue button to restart from. The arrow buttons jump to Pause_2 or Pause_3, and
 * close or back opens an exit dialog. Spoken cues and a whistle follow the "voz" and "pito"
 * preferences, which default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Stays null until near the end of onCreate; the click handlers that speak can only run after
     * onCreate returns, so by then it is set.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, detail, share, close, back and arrow actions, and cleared only by
     * the continue button; a tick that sees it set cancels its timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, exit dialog) so no countdown's onFinish can
     * navigate a second time; continue clears it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Milliseconds left at the last tick that ran unpaused, which is where continue restarts from;
     * it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    String ejercicioName, ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //layout
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is opened only after the GIF and the timer have been marked
                // paused, so the interval waits until continue is pressed.
                new DialogInfoClases4Nivel2Entreno4(MainActivity2.this);
            }
        });

        // Title and next-exercise name come from string resources, while the GIF is an asset file
        // name opened below.
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Caja de texto y gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for the view; on IOException the view is left
            // without an animation and setup carries on, so the timer still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Informacion ejercicio
        String titu = ejercicioName;
        // Local copies captured by the detail listener below and sent as the "titulo", "desc",
        // "gif" and "video" extras.
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView imagenEjercicio2 = (ImageView) findViewById(R.id.ejer2);
        imagenEjercicio2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout informacionEjercicio = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen; coming back does not resume the countdown,
        // since only continue clears isPaused.
        informacionEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Holds the boolean keys "voz" and "pito", which are read at each cue rather than cached,
        // and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "20";
        // The interval length in seconds: 20 gives the 20,000 ms countdown below and a progress
        // divisor of 200.
        duration = Integer.parseInt(durationString); //es para los segundos - Entrenamiento

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Does nothing unless something has paused the interval, so tapping continue
                // during a running countdown cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // The old timer is cancelled before the field is replaced, so it cannot keep
                // ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last saved point: for example, a pause seen at 13,400 ms left
                // gives a new 13,400 ms countdown.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress value is the ms left divided by duration*10. With 20 s
                            // the divisor is 200, so 20,000 ms gives 100, 13,400 gives 67 and 0
                            // gives 0, the percent of the interval still to go.
                            int k = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(k);
                            // Saved only on unpaused ticks, so a tick that finds the pause flag
                            // never moves the resume point.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops here, on the first tick after the flag was set, not
                            // at the moment the button was pressed.
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {
                        // A countdown can reach its end before any tick has seen the flag, so this
                        // check keeps a paused or abandoned interval from opening the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is queued after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        //Botón Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });

        //Botón Izquierda
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set before leaving, so the running countdown stops on its next
                // tick and its onFinish cannot open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String e = ejercicioName;
                    // The left arrow announces the current exercise and goes to Pause_2; the right
                    // arrow announces the next exercise and goes to Pause_3.
                    ttsManager.initQueue(s + e);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                MainActivity2.this.startActivity(intent);
                // Zero enter and exit animations make the switch instant, and finish() drops this
                // screen from the back stack.
                MainActivity2.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón Derecha
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Same leaving sequence as the left arrow, but it announces the upcoming exercise,
                // just as the natural end of the countdown does.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String e = ejercicioNext;
                    ttsManager.initQueue(s + e);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                MainActivity2.this.startActivity(intent);
                MainActivity2.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog does not block, so the pause below takes effect while it is on
                // screen, and it stays in effect after it is dismissed until continue is pressed.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón Compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and then offers a plain-text share through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String texto = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, texto);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after all the listeners but still before any of them can fire, and before the
        // first countdown is started.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int 20 * 1000 = 20,000 ms, widened to long for the timer.
        long timer = duration * 1000;
        // The first countdown of the interval, ticking every 100 ms, with the same tick and finish
        // rules as the timer that continue creates.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int k = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(k);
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
        // Runs after onCreate and again each time the screen becomes visible, for example on
        // return from the detail screen, so the GIF animates again while the countdown may still
        // be paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the GIF while the screen is hidden, but the countdown flags are left untouched.
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Boton de vuelta
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it only opens the exit dialog and
        // pauses.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an unpaused, uncancelled onFinish. It empties the bar, optionally
     * whistles, announces the pause plus the next exercise, opens Pause_3 without animation and
     * finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String e = ejercicioNext;
            ttsManager.initQueue(s + e);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        MainActivity2.this.overridePendingTransition(0, 0);
        finish();
    }

    //Banner
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device before loading the
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so a loaded or closed ad changes nothing on this
        // screen.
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
        // Passes the lifecycle on to the banner; the null check covers a banner view the layout
        // did not provide.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Only the banner is paused here; the countdown keeps running while the screen is in the
        // background.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any countdown still scheduled so it does not keep running once this screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor; callers create it and
     * keep no reference. The close icon and "continue" only dismiss it, leaving the interval
     * paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show around
            // the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnDialogSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnDialogContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnDialogSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the interval abandoned before leaving, so no countdown callback can
                    // still open a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, and then the workout's start screen is launched fresh.
                    MainActivity2.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class));

                }
            });
            btnDialogContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
