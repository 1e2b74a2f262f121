/*
 * Runs one timed exercise of a workout plan on a portrait-locked screen. It shows the exercise's
 * title and GIF, counts down 35 seconds on a seconds readout and a progress bar, and can announce
 * changes by speech and a whistle. All handlers share the isPaused and isCanceled flags. A pause
 * only sets a flag; the next tick cancels the timer, and timeRemaining keeps the time left from
 * the last unpaused tick. Continuing starts a fresh timer from that value. When the countdown ends
 * or an arrow is tapped, the screen opens a pause screen and finishes; the close button and the
 * back key open a dialog that can exit the plan.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Marks this device as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise length in seconds. It gives the first timer's length (× 1000) and the progress
     * divisor (× 10).
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Any interrupting control sets this. While true, the next onTick cancels the timer and
     * onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving, by an arrow or by the dialog's exit button. It blocks ticks and the
     * finish step like isPaused, and continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Time left, in ms, from the latest unpaused tick. It seeds the timer built by continue and is
     * 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Set in onCreate. ejercicioNext is spoken when advancing, by the right arrow or when the
     * timer ends.
     */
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

        // Stops the GIF and flags a pause before opening the plan's info dialog. The running timer
        // ends itself on its next tick.
        ImageView buttonInfoExRut = findViewById(R.id.buttonInfoClases);
        buttonInfoExRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();                //DETENER GIF
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno19(MainActivity5.this);
            }
        });

        // The GIF name is an asset file name. The video id is only handed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        //IMAGENES HEADER
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //TITULO
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into a byte array for the view. An IOException from opening
        // or reading is dropped, and setup continues without animation data.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){
        }
        //LINK A DETAIL ACTIVITY
        final String title2 = ejercicioName;
        // Final copies for capture by the anonymous listener below.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView im5 = findViewById(R.id.ejer5);
        im5.setImageResource(R.drawable.ic_tool_8);

        // The info area pauses like the info icon, then starts the detail screen with the extras
        // titulo, desc, gif and video.
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();                //DETENER GIF
                isPaused = true;
                Intent i = new Intent(MainActivity5.this, DetailActivityClases.class);
                i.putExtra("titulo", title2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        // The voz and pito flags are looked up on each use and default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length for this step: duration becomes 35.
        final String mSecondsStr = "35";
        duration = Integer.parseInt(mSecondsStr);

        // Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //CONTINUAR
        final ImageView go = (ImageView) findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                // Only a paused exercise can be resumed, which keeps taps during a run from
                // creating more timers.
                if (!isPaused) return;

                gifImageView.startAnimation(); //INICIAR GIF
                isPaused = false;
                isCanceled = false;
                long countDownInterval = 100;
                // Cancels the previous timer before replacing it, so only one keeps updating the
                // readout.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for timeRemaining with the same tick logic as the first.
                // Example: paused at 8750 ms left, continuing shows 8 and progress 25 (8750 /
                // 350).
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Seconds are truncated: 8999 ms shows 8.
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);
                            // Divisor 35 × 10 = 350 maps the full run onto 100 down to 0. 35000 ms
                            // gives 100, and 3500 ms gives 10.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or exit takes effect here. The first tick that sees a flag
                            // stops the timer, and timeRemaining keeps its last value.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Running out after a pause or exit request must not open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // ttsManager is only assigned further down in onCreate, but click callbacks run
                // after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)) {
                    String listoYa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(listoYa);
                }

            }
        });

        //PAUSAR
        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The timer is not cancelled directly. Setting isPaused makes its next tick stop
                // it.
                gifImageView.stopAnimation();            //DETENER GIF

                if (sharedPref.getBoolean("voz", true)) {
                    String listoYa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(listoYa);
                }

                isPaused = true;
            }

        });

        //DETENER
        final ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags go up before leaving, so the still-running timer cancels on its next
                // tick and never reaches onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa +""+ ejercicio); //activamos el sonido de voz
                }

                // The left arrow goes to Pause_5, while the right arrow and the timer's end both
                // go to Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // No transition animation when switching to the pause screen.
                overridePendingTransition(0, 0);

                // Finishing drops this exercise from the back stack, so back from the pause screen
                // does not come here.
                finish(); //se termina el ejercicio

            }

        });

        final ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same stop steps as the left arrow. The speech names the following exercise, as
                // onCountdownFinish does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio); //activamos el sonido de voz
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish(); //se termina el ejercicio

            }

        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself on construction, so the reference is unused. After it
                // closes, the exercise stays paused until continue is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();            //DETENER GIF
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses first, then sends a fixed plain-text store link through the system
                // chooser.
                gifImageView.stopAnimation();                //DETENER GIF
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the shrinking progress value empties the bar from the other end.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        //EMPIEZO CUENTA ATRAS
        ttsManager = new TTSManager();
        // Initialised before the first timer starts. Every other speech call happens later, in a
        // click or timer callback.
        ttsManager.init(this);
        long countDownInterval = 100;

        // 35 × 1000 = 35000 ms for the first run. Resumed runs use timeRemaining.
        long millisInFuture = (duration*1000);
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    int progress = (int) (millisUntilFinished / (duration*10));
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
    protected void onStart()
    {
        super.onStart();
        // GIF animation is tied to visibility; onStop stops it again.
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
        // Back opens the close dialog and pauses instead of leaving at once.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();            //DETENER GIF
        isPaused = true;
    }

    /**
     * End step for a timer that ran out unpaused. It clears the bar, whistles if pito is on,
     * speaks the next exercise if voz is on, then opens Pause_6 and finishes.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext()); //establecemos un sonido de advertencia

        }

        if (sharedPref.getBoolean("voz", true))
        {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa +""+ ejercicio); //activamos el sonido de voz
        }


        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish(); //se termina el ejercicio

    }

    private void setUpBottomBanner() {
        // Test-device ad request. The listener's two callbacks do nothing.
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

    /**
     * The banner is paused and resumed along with the activity.
     */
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
        // Stops any timer still running at destroy time, for example after an arrow's finish(), so
        // its ticks end with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit-confirmation dialog, created and shown within its constructor. Its buttons act on the
     * outer activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key closes it like the close icon.
            dialog.setCancelable(true);
            // Transparent window so only the custom layout appears.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit sets isCanceled so no pending tick advances. It then finishes every
                    // activity in this task with the same affinity and starts
                    // Clase6Nivel3Entreno19.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                }
            });

            // Continue just closes the dialog. The exercise remains paused until the screen's
            // continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
