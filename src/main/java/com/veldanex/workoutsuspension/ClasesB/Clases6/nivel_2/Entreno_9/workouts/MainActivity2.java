/*
 * Runs one timed suspension-training exercise screen: a title, an animated GIF loaded from assets,
 * a countdown shown as seconds and a progress bar, and a bottom banner ad. onCreate wires every
 * control and starts a 40-second timer. The timer callbacks and the button handlers share the
 * isPaused and isCanceled flags, and timeRemaining keeps the last tick so the continue button can
 * start a new timer from that point. When the countdown ends or the right arrow is pressed, the
 * screen may whistle and speak, then opens Pause_3 and finishes; the left arrow opens Pause_2
 * instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the most recent running tick. It stays 0 until the first tick reports,
     * and the continue button uses it as the length of the replacement timer.
     */
    private long timeRemaining;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Pause does not stop the timer directly. Pause, info, share, close and back only set this
     * flag, and the running timer calls cancel() on itself at its next tick, within 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, through the arrows or the exit button, so that a
     * timer finishing afterwards does not navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Length of the exercise in seconds. Ticks divide the milliseconds left by duration * 10 to
     * get the bar value: with 40 s the divisor is 400, so 40000 ms gives 100 and 20000 ms gives
     * 50.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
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

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog first stops the GIF and sets the pause flag, so the
                // countdown halts while the dialog is up.
                DialogInfoClases6Nivel2Entreno9 builder = new DialogInfoClases6Nivel2Entreno9(MainActivity2.this);
            }
        });

        //EJERCICIO 2
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        // Asset file name that is read below into the GifImageView and also sent to the detail
        // screen as the "gif" extra.
        ejercicioGif = "trx_15.gif";
        // Sent to the detail screen as its "video" extra.
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        //EJERCICIOS
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        // Only image views ejer11 through ejer15 are hidden for this exercise.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image1 = findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_b_06);

        TextView titulo1 = (TextView) findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // cargar el GIF al GifImageView desde assets
        try {
            // The whole GIF is read into a byte array before being handed to the view. If the
            // asset cannot be opened, the exception is ignored and the screen runs without
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // The info listener captures these values as they stand now and sends them to
        // DetailActivityClases under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView image8 = findViewById(R.id.ejer2);
        image8.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40"); //en segundos

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // btn
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Continue acts only while paused, so pressing it during a running countdown
                // cannot start a second timer. Any old timer is cancelled before being replaced.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                long timeRemaining1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the remaining time rather than the full duration. The bar
                // keeps using the full 40 s divisor, so it resumes from where it stopped: paused
                // at 25300 ms, the display shows 25 and the bar 63.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless the "voz" preference is false. The phrase is handed to
                // the TTSManager.
                if(sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(name);
                }
            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the GIF is stopped here. The running timer sees isPaused at its next tick
                // and stops itself, leaving timeRemaining at the last value.
                if(sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.sn_pause) ;
                    ttsManager.initQueue(name);
                }
                isPaused = true; // pausar el contador
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Both flags are set so the old timer neither keeps ticking nor reaches
                // onCountdownFinish after this screen has been replaced.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.pausa) ;
                    String next1 = ejercicioName;
                    // The phrase is the "pausa" string followed by this exercise's name, because
                    // the left arrow leads back to Pause_2.
                    ttsManager.initQueue(name + next1);
                }
                Intent pausaintent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(pausaintent);
                // A transition of 0, 0 removes the change animation. finish() takes this screen
                // off the back stack, so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    String name = getResources().getString(R.string.pausa) ;
                    String next2 = ejercicioNext;
                    // The right arrow follows the same path as a finished countdown: it announces
                    // the next exercise and opens Pause_3.
                    ttsManager.initQueue(name + next2);
                }
                Intent pausaintent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(pausaintent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // The close button behaves like back: it shows the exit dialog and pauses the
                // countdown.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The bar is rotated 180 degrees, so it empties in the opposite direction from its
        // default.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts, because onCountdownFinish and
        // the button handlers call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 s becomes 40000 ms, with a tick every 100 ms.
        long timeMillis = duration * 1000;
        countDownTimer = new CountDownTimer(timeMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after pause or cancel calls cancel() without updating the display, so
                // timeRemaining keeps the value from the last running tick.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guardar el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                // This guard keeps a paused or cancelled timer from advancing to the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, and stops in onStop when
        // it is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never leaves directly. It pauses the
        // countdown and shows the same exit dialog as the close button.
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog. The instance is not kept. The close icon
     * and continue button only dismiss it, so the countdown stays paused until the screen's
     * continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so that a timer callback still pending
                    // cannot open a pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity() ends this activity and the ones below it in the task with
                    // the same affinity, then the routine's overview screen Clase6Nivel2Entreno9
                    // is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // The last tick may leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is false, and the voice cue plays unless
        // "voz" is false. Both default to on.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){

            String name = getResources().getString(R.string.pausa) ;
            String next2 = ejercicioNext;
            ttsManager.initQueue(name + next2);
        }
        // Completion always leads to Pause_3, the same target as the right arrow.
        Intent pausaintent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(pausaintent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner () {
        // The request registers DEVICE_ID as a test device. The listener's load and close
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity2.DEVICE_ID).build();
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

    // METHODS BANNER

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy. The null checks cover lifecycle calls that arrive before the
        // banner is set.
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
        // A timer that may still be running is cancelled when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
