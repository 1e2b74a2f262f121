/*
 * Runs a ten-second countdown between two exercises of one workout, shows the next exercise's
 * title and GIF, and then moves on to MainActivity5. The timer and every control share two flags,
 * isPaused and isCanceled. The timer reads both on each 100 ms tick and in onFinish, so setting
 * either one halts the countdown at its next tick and blocks the hand-off. timeRemaining is
 * updated on every live tick and is the point the continue button restarts from. The whistle and
 * spoken cues depend on the default SharedPreferences booleans "pito" and "voz", which count as on
 * when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.DialogInfoClases5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen before the next exercise. After `duration` seconds it opens MainActivity5 and
 * clears the task. Buttons pause, resume, skip back to MainActivity4 or forward to MainActivity5.
 */
public class Pause_5 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. The timer runs for duration * 1000 ms, and the progress math
     * divides by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Overlay and navigation controls set this flag instead of stopping the timer directly; in
     * this class only continuar clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left rather than just paused. continuar clears it together with
     * isPaused, so both flags are false again only after a resume.
     */
    private boolean isCanceled = false;
    /**
     * ejercicio0Name is spoken when going back. The fields below describe the upcoming exercise
     * and feed the title, GIF, info screen and spoken cue.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;


    //ADMOB

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //DIALOG INFO ENTRENO
        ImageView buttonInfoEntreno = findViewById(R.id.buttonInfoClases);
        buttonInfoEntreno.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // Each overlay stops the GIF and sets isPaused, so the countdown halts at
                        // its next tick. Nothing in this class resumes it except the continuar
                        // button.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases5Nivel3Entreno10(Pause_5.this);
                    }
                });


        //INTENT INFO EJERCICIO
        ejercicio0Name = getResources().getString(R.string.trx_01);
        // Fixed data for the next exercise: name, description, asset GIF file and video id.
        // ejercicio0Name above is the previous exercise, used by the back button.
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";


        //TÍTULO
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);


        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. If the asset cannot be opened, the exception is
        // swallowed and the screen carries on without the animation while the timer runs normally.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {}

        //ICONO BOTÓN
        ImageView ejer5 = findViewById(R.id.ejer5);
        // Marks this step in the row of exercise icons by tinting its icon with colorRojo.
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageEjercicio = (ImageView)findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_b_05);

        //BOTÓN INFO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Opens the detail screen with the extras keyed titulo, desc, gif and
                        // video. On return the countdown is still halted because isPaused remains
                        // set.
                        Intent i = new Intent(Pause_5.this, DetailActivityClases.class);
                        i.putExtra("titulo", titulo);
                        i.putExtra("desc", desc);
                        i.putExtra("gif", gif);
                        i.putExtra("video", video);
                        startActivity(i);

                    }
                }

        );


        //ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //TITULOS
        String text = getString(R.string.preparate);
        TextView justifiedTextView = findViewById(R.id.textPausa);
        justifiedTextView.setText(text);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 10 seconds, so the first timer runs 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the falling progress value drains the bar from the opposite
        // end.
        progressBar.setRotation(180);


        //TEMPORIZADOR

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 10 s in 100 ms ticks. Example: at 2600 ms left the label shows 2600 / 1000 = 2 and the
        // bar gets 2600 / (10 * 10) = 26. Progress therefore falls from 100 toward 0 over the
        // pause, and integer division makes 999 ms show as 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing takes effect lazily: the first tick after a flag is set cancels this
                // timer. timeRemaining keeps the value from the last live tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Second guard for the case where the timer reaches its end before any tick has
                // seen the flag. Without it, a paused or exited screen could still open
                // MainActivity5.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz",true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears the task, so back from MainActivity5 does not return to
                // this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        new DialogCerrarRutina(Pause_5.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        gifImageView.stopAnimation();
                        // Sharing pauses the countdown like the other overlays before handing the
                        // link to the system chooser.
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });



        ImageView boton_continuar = findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignored while the countdown is running, so only a paused screen can be resumed.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may not have ticked since the pause and so may still be live. It
                // is cancelled explicitly before the replacement takes its place.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining, not from duration. The progress formula still
                // divides by duration * 10, so 6800 ms left resumes the bar at 68 and the label at
                // 6.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        gifImageView.stopAnimation();
                        // This button also announces the pause through TTS when "voz" is on; the
                        // info, share and close overlays pause silently.
                        isPaused = true;
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }

                    }
                });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer can't fire onFinish
                // after this screen starts MainActivity4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {

                    // Speaks the previous exercise's name, because that is the screen being
                    // returned to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Skips the rest of the pause. The flags stop the timer so MainActivity5 is not
                // started twice.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    /**
     * Restarts the GIF whenever the activity becomes visible, whatever isPaused holds. The
     * countdown itself is left unchanged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly. It opens the exit dialog and pauses the countdown, so leaving
     * goes through buttonSalir.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the dialog entirely in its constructor, so callers create it and drop the
     * reference. Close and continue only dismiss the dialog and leave isPaused set, so the
     * countdown stays halted until continuar is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it the same way as
            // buttonCerrar, with the timer still paused.
            dialog.setCancelable(true);

            // Transparent window background, so only the layout's own drawing shows instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Stops the pending timer before leaving, so onFinish can't open
                            // MainActivity5 after exit.
                            isCanceled = true;
                            dialog.dismiss();
                            Pause_5.this.finish();
                            // Back to the workout overview. It is started from the application
                            // context, but Pause_5.this.finish() has already run.
                            startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno10.class));
                        }
                    });


            buttonContinuar.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });


            dialog.show();
        }

    }


    //ADMOB

    //contruir y cargar anuncio a la vista
    private void setUpBottomBanner() {

        // The request carries a test-device entry. Both listener callbacks are empty, so ad load
        // and close events do not affect the screen.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    //casos de actividad para anuncio adView
    @Override
    public void onResume() {
        // The AdView lifecycle follows the activity's: pause and resume here and in onPause,
        // destroy in onDestroy.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer when the activity is destroyed. The flags alone only take effect on
        // the next tick, so a running timer would otherwise go on calling back into a destroyed
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }    }


}
