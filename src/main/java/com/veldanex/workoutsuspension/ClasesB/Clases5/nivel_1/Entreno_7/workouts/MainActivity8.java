/*
 * Runs one timed exercise screen of a suspension workout. It plays the exercise GIF from assets,
 * counts down 35 seconds on a reversed progress bar and a seconds label, then whistles, announces
 * the next exercise and hands over to Pause_9. The click handlers and both timer callbacks share
 * the isPaused and isCanceled flags and timeRemaining. Pausing only sets a flag, and resuming
 * builds a fresh timer from the last ticked remainder. The left and right arrows jump to Pause_8
 * or Pause_9, while the close button and Back open a confirmation dialog that can leave for
 * Clase5Nivel1Entreno7. Spoken cues run only when the "voz" preference is true, and the whistle
 * only when "pito" is; both default to true.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Sent in each banner ad request as a test device id by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the exercise is halted; the play button acts only when it is true, and both
     * timers stop themselves when they see it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that still ticks neither updates views nor
     * triggers onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the play button starts its new timer from this value,
     * and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used both for the timer length and as the base of the progress
     * divisor.
     */
    private int duration;

    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Builds the screen in order: listeners and exercise content, then preferences and the banner,
     * then the progress bar, label and speech manager, and last the first timer. The timer starts
     * last because its ticks write to progressBar and textView, which are assigned just before it.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused before showing the info dialog, so the play
                // button is needed to continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno7(MainActivity8.this);
            }
        });

        /* inicio */

        ejercicioName = getResources().getString(R.string.trx_21);
        ejercicioDesc = getResources().getString(R.string.trx_21);
        // Asset file name of the GIF, read below and also passed to the detail screen.
        ejercicioGif = "trx_21.gif";
        ejercicioVideo = "WNcOTAtM6n4";
        ejercicioNext = getResources().getString(R.string.trx_14);

        // Hides the ejer11 to ejer15 image slots of the layout; only ejer8 gets an icon, further
        // down.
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

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes; if the asset can't be
        // opened, the view stays empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the exercise values, captured by the detail listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView exercise8 = (ImageView) findViewById(R.id.ejer8);
        exercise8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);

        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening DetailActivityClases with the title, description, GIF name
                // and video id as extras, so the countdown doesn't carry on behind the detail
                // screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity8.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });

        /* fin */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer below runs for duration * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        // Configurar Banner de publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume only acts from a paused state, so repeated taps can't start parallel
                // timers; any old timer is cancelled before a new one is made from timeRemaining
                // with isCanceled cleared.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel work only through these flags: the next tick after a
                        // flag is set cancels the timer. Up to 100 ms can pass before that happens.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                        // gives 50, and anything under 350 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume only when voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(getResources().getString(R.string.sn_weiter));
                    String text = builder.toString();
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing doesn't cancel the timer here; isPaused makes its next tick cancel it
                // and leaves timeRemaining at the last ticked value for the play button.
                gifImageView.stopAnimation();
                //Sonido de descanso
                if (sharedPref.getBoolean("voz", true)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(getResources().getString(R.string.sn_pause));
                    String text = builder.toString();
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer neither writes to views
                // nor calls onCountdownFinish, which would open a pause screen a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise's name.
                    ttsManager.initQueue(text + text2);
                }
                Intent myIntent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(myIntent);
                // Turns off the enter and exit animations for this switch.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same flag handling as the left arrow, so only this handler starts Pause_9.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    // Unlike the left arrow, this announces the next exercise's name.
                    ttsManager.initQueue(text + text2);
                }
                Intent myIntent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(myIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses; if the user stays, isPaused remains true
                // and the play button is needed to resume.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses, then sends the app's store page address as plain text through a system
                // chooser.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                //Que es lo que se va a compartir
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                //Titulo que aparecerá en el diálogo del selector de aplicación
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its value falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created after the click handlers are registered; those handlers use it only on a click,
        // which can't be dispatched before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final int timerValue = duration * 1000;
        // First countdown of the full duration; its callbacks follow the same flag rules as the
        // resume timer.
        countDownTimer = new CountDownTimer(timerValue, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Same progress formula as the resume timer, giving 100 at the start of the 35000
                // ms run.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Restarts the GIF each time the activity becomes visible again, matching the stop in onStop;
     * the countdown is not touched and still depends on isPaused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it shows the same confirmation as
        // the close button and pauses.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers don't keep the
     * object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on Back or an outside touch, which just
            // dismisses it like the close icon and the continue button.
            dialog.setCancelable(true);
            // Hacemos la ventana custumizada
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            // con el archivo de custom diálogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Referenciamos los objetos
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Seteamos la función de los botones
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so a leftover timer can't act, then finishes this
                    // task's activities and opens Clase5Nivel1Entreno7.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class));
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

    /**
     * Runs when the countdown ends unpaused: it empties the bar, whistles if pito is on, speaks
     * the pause phrase plus the next exercise's name if voz is on, then replaces this screen with
     * Pause_9, the same target as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Sonido al acabar el ejercicio
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Sonido de descanso
        if (sharedPref.getBoolean("voz", true)) {
            StringBuilder builder = new StringBuilder();
            builder.append(getResources().getString(R.string.pausa));
            String text1 = ejercicioNext;
            builder.append(text1);
            String text = builder.toString();
            ttsManager.initQueue(text);
        }
        Intent myIntent = new Intent(this, Pause_9.class);
        startActivity(myIntent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Configurar el banner de publicidad
     */
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device before loading the banner.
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

    // Funciones Administrativas de Publicidad
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner along with the activity, and onPause below pauses it the same way.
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
        // Cancels any timer still scheduled so no callback touches the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
