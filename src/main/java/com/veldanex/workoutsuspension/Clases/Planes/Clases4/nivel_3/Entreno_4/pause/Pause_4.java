/*
 * Shows the ten-second rest before the exercise on MainActivity4, with that exercise's title,
 * looping GIF and circuit image, and counts down by updating a seconds label and a progress bar
 * every 100 ms. Every button talks to the running timer through the shared flags isPaused and
 * isCanceled: setting either one makes the next tick cancel that timer. timeRemaining keeps the
 * last ticked value so the continue button can start a replacement timer. When a timer ends
 * unpaused, it plays the whistle and speaks the exercise name according to the "pito" and "voz"
 * settings, then opens MainActivity4. The side arrows jump to MainActivity3 or MainActivity4 at
 * once, and the close dialog can leave to Clase4Nivel3Entreno4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.Clase4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.DialogInfoClases4Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen state is kept in fields because the anonymous listeners and timers created in onCreate
 * all read and write it; each timer instance checks isPaused and isCanceled on every tick.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Name of the exercise before this rest, spoken when the left arrow goes back to it; the next
     * four fields describe the exercise that follows.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    private GifImageView gifImageView;
    /**
     * Set by the pause, info, detail, share, close, back and arrow actions, and cleared only by
     * the continue button; while true, the running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the two arrows and by the exit button of the close dialog, all of which leave this
     * screen; continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; a timer started by continue counts down from
     * this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Marked as a test device on the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout serves the exercise screens, so this rest screen fills its title, images
        // and label with its own content below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown; nothing here
                // resumes it, so the user has to tap continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno4(Pause_4.this);
            }
        });

        ///////////////////// Cargar informacion del ejercicio ///////////////////////////////

        ejercicio0Name = getResources().getString(R.string.z38);// Ejercicio anterior

        // The exercise shown is the one after the rest; its name is also spoken when the countdown
        // ends or the right arrow is tapped.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] gifBytes = null;
        try {
            // The whole GIF asset is read into memory and handed to the view; if it cannot be
            // opened or read, the view gets no frames and the countdown still runs.
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin gif si no se puede leer el asset
        }


        // Ajustar color del icono de ejercicios
        ImageView imageView = findViewById(R.id.ejer4);
        // SRC_IN tinting keeps the icon's shape and replaces its colors with red.
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ///////////////////// Cargar imagen del circuito ///////////////////////////////
        ImageView imageViewCircuito = findViewById(R.id.image);
        imageViewCircuito.setImageResource(R.drawable.clases_04);


        ////////////////////// DETALLES //////////////////////////////

        final String title = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout_info = findViewById(R.id.info);
        linearLayout_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF asset name and video id under
                // the keys titulo, desc, gif and video; the countdown stays paused meanwhile.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //////////////////////// ANUNCIOS /////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded once here; onResume, onPause and onDestroy pass the lifecycle on to
        // it.
        setUpBottomBanner();

        ////////////////////////////////////////////////////////////////////////////////TEXTO
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //get current settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; parsing the constant gives 10, so the first timer runs 10 × 1000
        // = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by half a turn, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created before the timer starts because onFinish and several
        // buttons call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        long interval = 100;
        // Ticks every 100 ms and is started right away, so the countdown begins as soon as the
        // screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, interval) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated: 9950 ms left shows 9.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 10 the divisor is 100, so 7500 ms left gives progress 75; the
                    // value starts near 100 and falls toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops from inside its own tick without updating timeRemaining,
                    // which therefore keeps the last shown value for continue.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer reaching its end while paused or cancelled does nothing, so only an
                // unpaused countdown moves on.
                if (isPaused || isCanceled) return;
                // Both settings default to true, so the whistle and the spoken name play when the
                // keys have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity together with the activities below it in
                // the task that share its affinity.
                finishAffinity();
            }
        }.start();
        ImageView cerrar = findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog is shown and the countdown paused; the dialog's own close and
                // continue buttons only dismiss it and do not resume.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //////////////////////////////////////////Compartir////////////////////////////////////
        ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed store link as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isPaused) return;
                // The resume phrase is queued before the replacement timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The replacement runs for what was left: after a pause at 6300 ms it runs 6300 ms
                // and the label continues from 6.
                long millisInFuture = timeRemaining;
                long interval = 100;
                // If continue follows pause within one 100 ms interval, the old timer has not yet
                // seen isPaused and would keep running once the flag is cleared, so it is
                // cancelled here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, interval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress still divides by the full duration, so a resumed timer
                            // stays on the same 0 to 100 scale instead of restarting at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausar = findViewById(R.id.pausa);

        pausar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pause only sets the flag; the running timer sees it at its next tick and cancels
                // itself, leaving timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


///////////////////////////////////Botones laterales
        ImageView synIconLeft = findViewById(R.id.left);

        synIconLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Setting isCanceled before leaving makes the running timer cancel itself on its
                // next tick, so its onFinish does not start MainActivity4 again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise's name is spoken because this arrow goes back to
                    // MainActivity3.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // The arrows call finish(), which closes only this screen, while the countdown's
                // end uses finishAffinity.
                finish();
            }
        });

        ImageView synIconRight = findViewById(R.id.right);

        synIconRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The right arrow skips the rest of the pause and opens MainActivity4 at once,
                // speaking its exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // GIF ANIMATION
    @Override
    protected void onStart() {
        super.onStart();
        // onStart only restarts the GIF; it does not change isPaused or the timer.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity stops only the animation; the countdown flags are left as they
        // are.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the close dialog and pauses, the same as the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
////////////////////////////////////////////////////////////////////////////////////////DIALOG
private class DialogCerrarRutina {

    /**
     * Builds and shows a titleless dialog with a transparent window background so the layout's own
     * shape shows; it can be dismissed with back, and the instance is not kept.
     */
    private DialogCerrarRutina(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leaves isPaused set, so the countdown resumes only through the
                // screen's continue button.
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes the timer stop at its next tick, so its onFinish cannot open
                // MainActivity4 after the user has chosen to leave for Clase4Nivel3Entreno4.
                isCanceled = true;
                dialog.dismiss();
                finish();
                startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno4.class));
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
    // BOTTOM BANNER
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; both listener callbacks are empty.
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
    
    // BANNER LIFECYCLE
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a banner view that findViewById did not find.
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
        // Cancels whichever timer is current, the first one or one made by continue, so its
        // onFinish cannot open MainActivity4 after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
