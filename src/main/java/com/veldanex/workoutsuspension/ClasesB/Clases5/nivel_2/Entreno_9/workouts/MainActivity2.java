/*
 * Runs one timed exercise screen of a workout sequence: it plays the exercise GIF from assets,
 * counts down 40 seconds on a text label and a progress bar, and when time runs out whistles,
 * speaks the next exercise name and opens Pause_3. Pausing is cooperative: click handlers only set
 * isPaused or isCanceled, and the running timer's onTick cancels itself when it sees either flag,
 * having stored the last remaining milliseconds in timeRemaining so the continue button can start
 * a fresh timer from there. The left arrow, the right arrow and the end of the countdown each open
 * another activity and finish this one. Voice and whistle depend on the "voz" and "pito"
 * preferences, both defaulting to true, and the ad banner follows the activity's resume, pause and
 * destroy callbacks.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set to 40 in onCreate; both timers use it to scale milliseconds
     * into progress units.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioNext;
    ImageView ejer11,ejer12,ejer13,ejer14,ejer15,ejer8,ejer9,ejer10;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left when the last accepted tick ran; it is the starting length for the timer
     * that continuar creates, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the countdown cancel itself on its
                // next tick, so the dialog is read with the clock frozen until continuar is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno9(MainActivity2.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        ejercicioNext = getResources().getString(R.string.trx_02);

        // Only ejer11 to ejer15 are hidden here; ejer8 to ejer10 are declared but never looked up.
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

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Muestra gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView takes a byte array; if the file
        // cannot be opened the exception is ignored and the view stays empty.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex){}

        //Datos
        final String title = ejercicioName;
        // Final locals let the anonymous click listener below capture the exercise data as it
        // stands at this point.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        //Al clickar la información del ejercicio
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before leaving for the detail screen, so the countdown is still stopped
                // on return and only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //Cargar preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion del ejercicio en segundos
        String strDuration = String.valueOf("40");
        // Parsing the literal "40" gives duration = 40, so the first timer runs 40 * 1000 = 40000
        // ms.
        duration = Integer.parseInt(strDuration);

        //Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless a pause is active; otherwise a second timer would run
                // alongside the one already counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The paused timer may not have ticked since the pause and could still be
                // scheduled, so it is cancelled before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining but still divides by duration * 10, so
                // the bar keeps the scale of the first timer: with 20000 ms left it resumes at
                // 20000 / 400 = 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int numberOfTicks = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(numberOfTicks);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // The guard keeps a timer that reaches zero after a pause or navigation from
                    // opening the next screen.
                    public void onFinish() { if (isPaused || isCanceled) return; onCountdownFinish(); }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    // Speaks the R.string.sn_weiter text through the TTS manager created at the
                    // end of onCreate; clicks can only happen after onCreate returns, so it is
                    // already set.
                    ttsManager.initQueue(speak);
                }
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                // The timer is not cancelled here; its next onTick sees the flag and cancels
                // itself, at most 100 ms later.
                isPaused = true;
            }
        });

        //Izquierda - pausa_2
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes both the tick and the finish
                // callbacks stop, so the old timer cannot start a second navigation.
                isCanceled = true;
                // speak a text
                if (sharedPref.getBoolean("voz",  true)) {
                    String speak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Zero transition resources switch screens without the default animation; finish()
                // then removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Derecha - pausa_3
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // speak a text
                if (sharedPref.getBoolean("voz",  true)) {
                    // Announces ejercicioNext, the same text that onCountdownFinish speaks before
                    // opening Pause_3.
                    String speak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // frozen while it is open.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                MainActivity2.this.startActivity(
                        Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the shrinking progress value empty the bar from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Created last because onTick writes to textView and progressBar, which are only assigned
        // just above; ticks arrive every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms left shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50
                    // and 0 ms gives 0.
                    int numberOfTicks = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(numberOfTicks);
                    // Saved on every accepted tick so a later continuar resumes within about 100
                    // ms of the pause point.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() { if (isPaused || isCanceled) return; onCountdownFinish(); }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the animation only runs while the screen is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is handled without calling super, so it opens the close-routine dialog and pauses
        // instead of leaving the screen.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from a timer's onFinish when neither flag is set, and is the only route by which
     * the countdown itself leaves the screen.
     */
    private void onCountdownFinish() {


        // set progress to 0
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",  true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // speak a text
        if (sharedPref.getBoolean("voz",  true)) {
            String speak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(speak);
        }

        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing makes this exercise screen unreachable with back once the next step has
        // opened.
        finish();
    }

    //Dialogo al cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside can also dismiss the dialog; like the X and continuar
            // buttons this leaves isPaused true, so the countdown waits for the main continuar
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //If don't like the workout
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the timer's tick and finish callbacks before the
                    // activities close, so onCountdownFinish cannot also open Pause_3.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, and only then is Clase5Nivel2Entreno9 started.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class);
                    startActivity(intent);
                }
            });

            //If go on
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    /**
     * Publicidad
     */
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device and is loaded into the banner that
        // onCreate found before calling this method.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the view with its ad request.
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

        // The null checks guard the banner calls; onCreate assigns the banner before calling
        // setUpBottomBanner.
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
        // Cancelling here stops ticks from reaching views and preferences after the activity is
        // destroyed, even if neither flag was set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
