/*
 * Counts down a 40-second rest while showing the upcoming exercise's GIF. Subject to the "pito"
 * and "voz" preferences, it then whistles and speaks that exercise's name before opening
 * MainActivity14 and clearing the task with finishAffinity. Every listener and both timers share
 * isPaused, isCanceled and timeRemaining. A set flag makes the current timer cancel itself on its
 * next tick and stops its finish from navigating, while timeRemaining keeps the last unpaused tick
 * so the continue control can build a fresh timer from it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the previous exercise, read from trx_12 and spoken by the left arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name: the GIF view is loaded from it and it is sent to the detail screen as the
     * "gif" extra.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    // View for banner ad
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Also the base of the progress divisor, duration * 10, that scales remaining milliseconds to
     * 0–100.
     */
    private int duration; //Zeit Kreisanimation
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * When true, the next tick cancels the running timer and its finish does nothing; the continue
     * control acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog so a timer cannot navigate after the screen has moved
     * on; only continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by an unpaused tick, in milliseconds; the continue control restarts
     * the countdown from it.
     */
    private long timeRemaining = 0;

    /**
     * Given to addTestDevice so requests from that device count as test ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    /**
     * Sets up views, listeners, banner, preferences and TTS, then starts the first countdown; the
     * timer callbacks rely on those fields being set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DetallesClases
        ImageView buttonInfoClases =findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog halts the countdown through isPaused; resuming afterwards needs
                // the continue control.
                isPaused = true;
                new DialogInfoClases1Nivel3(Pause_14.this);
            }
        });

        // Datos Activty Informacion Clases
        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_13);
        // Sent to the detail screen as its "desc" extra.
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        // Titulo
        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Imagen Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Start animation (from assets folder)
        byte[] gifRessource;
        try
        {
            // Loads the whole GIF into a byte array; an IOException is caught and ignored, leaving
            // the view without a GIF while setup goes on.
            gifRessource = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifRessource);
            gifImageView.startAnimation();
        } catch (IOException e){}

        // Icono
        ImageView ejer =findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN repaints the icon's visible pixels in colorRojo while keeping its shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen nivel
        ImageView image =findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wenn ausgewählt werden Titel und Beschreibung an Extrafenster gegeben
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the countdown from running out
                // behind it.
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Setup and load bottom banner
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner has been found, because it loads an ad into that view.
        setUpBottomBanner();

        // Texto Timer
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal yields 40 seconds, i.e. a 40 000 ms countdown.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation changes the side from which the bar's fill is drawn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text Entrada/Salida Voz
        ttsManager = new TTSManager();
        // Must exist before the timer or any button queues speech.
        ttsManager.init(Pause_14.this);

        // Colocar Timer
        long millisInMilliseconds = duration * 1000;
        // Ticks every 100 ms from 40 000 ms; duration * 1000 is computed as int, then widened to
        // long.
        countDownTimer = new CountDownTimer(millisInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // The flag check makes the timer stop itself; timeRemaining keeps the previous
                // tick's value for a later resume.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Anzeige Zeit restante en textView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progressbar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Remaining ms divided by 400: 30 000 ms gives 75, and the last ticks approach
                    // 0, so the bar shrinks from 100.
                    progressBar.setProgress(progress);
                    // Stored only while unpaused, so it is the point the continue control resumes
                    // from.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Stops a finish that comes after a pause or after leaving from whistling,
                // speaking or starting MainActivity14.
                if (isPaused || isCanceled) return;
                // Pitido
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Closes this screen and the ones below it in the task, so back from
                // MainActivity14 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose =findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog with its close or continue button leaves isPaused set, so
                // the countdown stays halted.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before showing the share chooser so the rest does not run out meanwhile.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Boton Continuar
        ImageView buttonContinuar =findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running countdown makes this a no-op, which prevents two timers running at
                // once.
                if (!isPaused) return;
                // Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // The flags are cleared first; a new timer started with either one still set would
                // cancel itself on its first tick.
                isCanceled = false;
                //Colocar Timer
                long millisInMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling before replacement stops the replaced timer from reaching its own
                    // finish as well.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining and keeps dividing by duration * 10, so the bar
                // resumes at its old level: 8 500 ms left gives 21.
                countDownTimer = new CountDownTimer(millisInMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Anzeige Zeit restante en textView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progressbar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // A pause or leave after this timer started must not trigger navigation.
                        if (isPaused || isCanceled) return;
                        //Voz
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        // As with the first timer, the whole task below is cleared when
                        // MainActivity14 opens.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa =findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer actually stops on its next tick.
                isPaused = true;
                // Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colocar Pausa
                isPaused = true;
                // isCanceled as well as isPaused stops the running countdown, so its onFinish
                // cannot open MainActivity14 after this screen has moved on.
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    // Going back announces the previous exercise, whose name comes from trx_12.
                    final String nextExercise = ejercicio0Name;
                    ttsManager.initQueue(nextExercise);
                }

                // finish closes just this screen, unlike the countdown's finishAffinity.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right =findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colocar Pausa
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    // Announces the exercise the countdown would have announced, since this skips
                    // to it.
                    final String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }

                // Skips the rest of the countdown and opens the same screen its finish would open.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible again, independent of the countdown
        // flags.
        super.onStart();
        // Restart Animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop Animation
        gifImageView.stopAnimation();
    }

    // DialogCerrarRutina
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving and halts the countdown like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Shows the dialog from its constructor; callers do not keep the instance. It is
         * cancelable, so back dismisses it without resuming.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own shapes visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks the halted timer from navigating, then closes this screen and opens
                    // Clase1ActivityNivel_3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true until the screen's continue control is
                    // used.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest bannerRequest;
        // The request includes the test device id; the listener attached below has empty
        // callbacks.
        bannerRequest  = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    // Resume AdView
    @Override
    public void onResume() {
        super.onResume();
        // Null checks keep the lifecycle hooks safe when the banner view is missing from the
        // layout.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    // Pause AdView
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    // Destroy AdView
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here prevents a live timer from ticking or finishing after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
