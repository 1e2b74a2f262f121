/*
 * Shows a 40-second rest before the exercise whose title and GIF come from the trx_19 resources,
 * then opens MainActivity7 when the countdown ends. The left arrow goes back to MainActivity6 and
 * the right arrow skips ahead to MainActivity7. onCreate builds the screen, starts a countdown and
 * wires the buttons. All of them share isPaused and isCanceled: pausing handlers set a flag, the
 * timer stops itself on its next tick, and Continue starts a replacement timer from timeRemaining.
 * A private dialog class handles leaving the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.DialogInfoClases13;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Registered as a test device when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate before the countdown starts; the timer callbacks and the buttons queue
     * speech through initQueue.
     */
    private TTSManager ttsManager = null;

    //Variables antes del contdown
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * ejercicioName titles the screen and is spoken at the end of the countdown or on the right
     * arrow; ejercicio0Name is spoken only on the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * True after pause, info, close, share, back or an arrow; only Continue resets it, and
     * Continue returns early while it is false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the dialog's exit button, so an onFinish that still arrives returns
     * without starting another screen.
     */
    private  boolean isCanceled = false;
    /**
     * Last milliseconds-left value recorded while running; 0 until the first such tick, in which
     * case Continue starts a zero-length timer.
     */
    private long timeRemaining = 0;

    //Publi
    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown; it resumes only when Continue is pressed
        // afterwards.
        info.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13(Pause_7.this);
            }
        });

        //Texto Titulo
        ejercicio0Name = getResources().getString( R.string.trx_12 );
        ejercicioName = getResources().getString( R.string.trx_19 );
        // Description and title come from the same resource, so the detail screen gets the same
        // text twice.
        ejercicioDesc = getResources().getString( R.string.trx_19);
        ejercicioGif = "trx_19.gif";
        ejercicioVideo = "IOi_UpRf5a4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImage
        gifImageView = findViewById(R.id.gifImageView);

        //Gif
        try {
            // The asset is read fully into a byte array. On an IOException the catch does nothing,
            // so the GIF stays empty but the countdown and buttons work.
            byte[] gifBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ex) { }

        //Tipo Ejercicio
        ImageView ejer7 = findViewById(R.id.ejer7);
        // SRC_IN fills the ejer7 indicator's shape with colorRojo.
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen Ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info2 = findViewById(R.id.info);
        // Pauses, then opens DetailActivityClases with the title, description, GIF name and video
        // id as extras; returning leaves the countdown paused.
        info2.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ir = new Intent(Pause_7.this, DetailActivityClases.class);
                ir.putExtra("titulo", titulo1);
                ir.putExtra("desc", desc);
                ir.putExtra("gif", gif);
                ir.putExtra("video", video);
                startActivity(ir);
            }
        });

        //Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Mensajes
        TextView pausa2 = findViewById(R.id.textPausa);
        pausa2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 40 seconds.
        String durationStr = "40";
        duration = Integer.parseInt(durationStr);

        //Contador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar is drawn rotated 180 degrees.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // durationStr is parsed again here, giving the same 40 * 1000 = 40000 ms as duration.
        countDownTimer = new CountDownTimer(Integer.parseInt(durationStr) * 1000, 100 ) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A running timer cancels itself on the next tick once either flag is set, so a
                // pause takes effect within about 100 ms and timeRemaining keeps the last value
                // shown.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Percentage of the duration still left
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // After a pause or an arrow press, reaching the end must not start the next
                // exercise.
                if (isPaused || isCanceled) return;

                // Both sound preferences are read with a default of true, so they are on unless
                // explicitly stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle( getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent ir = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                // Unlike the arrows, which call finish(), the end of the countdown closes every
                // activity below this one in the task.
                finishAffinity();
            }

        }.start();

        //Close
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses. Dismissing the dialog without leaving keeps
                // the countdown stopped.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Shared
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then sends a plain-text store link through the system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.trainingapp";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Continua
        ImageView continua = findViewById(R.id.continuar);
        continua.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                // Extra taps while running are ignored, so the voice prompt and the GIF restart
                // are not repeated.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled before being replaced, so at most one timer
                // keeps counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume with the time left when paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor still uses the full 40 s, so resuming at 12000 ms shows
                            // 12 and sets progress 12000 / 400 = 30.
                            int progress = (int) (millisUntilFinished / (duration * 10)); progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle( getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Same end sequence as the first timer: whistle and voice depending on the
                        // preferences, then MainActivity7 with no animation.
                        progressBar.setProgress(0);
                        Intent ir = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(ir);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });
        // Fin Continua

        // pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                // Only the flag is set; the timer stops itself on its next tick and keeps
                // timeRemaining for Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });
        //Fin Pausa


        //Flecha Izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer neither updates the screen nor
                // navigates. finish() closes only this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Returns to the previous exercise screen, MainActivity6, announcing
                // ejercicio0Name.
                Intent ir = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Flecha Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest and opens the same screen the countdown opens on finishing.
                Intent ir = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a super call, back never closes the screen; it shows the exit dialog and pauses
        // instead.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Bottom Banner
    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID as a test device and starts loading it into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }
    //Fin Bottom Baner

    @Override
    public void onResume() {
        // onResume, onPause and onDestroy forward the lifecycle to the banner.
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
        // Cancelling here is meant to keep a running countdown from opening MainActivity7 after
        // the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Fin Publi


    // Cuadro Dialogo
    private class DialogCerrarRutina {

        /**
         * Creating an instance builds and shows the dialog immediately; the object is not stored.
         */
        private DialogCerrarRutina( Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it, leaving the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the screen's Continue button is still needed.
            buttonCerrar.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled so it cannot open the next exercise, ends this
                    // screen and opens Clase13Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
    //Fin Cuadro Dialogo


}
