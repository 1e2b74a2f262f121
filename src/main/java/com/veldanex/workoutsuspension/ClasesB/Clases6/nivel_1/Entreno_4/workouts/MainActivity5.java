/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF loaded
 * from assets and a 20-second countdown with a progress bar and a seconds label. Every handler
 * shares two flags, isPaused and isCanceled. Any timer tick that sees either flag cancels its own
 * timer, while timeRemaining keeps the last ticked value so the continue button can start a fresh
 * timer from that point. When the countdown ends, or the user taps back or forward, the activity
 * may speak a prompt, opens a pause screen and finishes itself. Voice and whistle follow the "voz"
 * and "pito" shared preferences, both on when unset, and a bottom banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.Clase6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.DialogInfoClases6Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_4.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("all")
public class MainActivity5 extends AppCompatActivity {

    /**
     * The description is filled from the same string resource as the name; both go to the detail
     * screen unchanged.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;
    /**
     * Created at the end of onCreate, after the click listeners are registered; the listeners only
     * run after onCreate returns, so they see it set.
     */
    private TTSManager ttsManager = null; // tts

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; it is used both to build the start time in milliseconds
     * and as the divisor for the progress percentage.
     */
    private int duration;
    /**
     * True stops the display from updating and makes the next tick cancel the timer; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the back, forward and exit actions so that a late tick or onFinish never updates the
     * screen or starts a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick shown; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Inicializar el boton para info de clase
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the countdown; it only resumes when the user taps
        // continue.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(MainActivity5.this);
            }
        });

        // Definicion variables del ejercicio de la "lista de ejercicios"
        final int toolEjercicio = R.drawable.ic_tool_8;

        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_12);

        ImageView clases6 = (ImageView) findViewById(R.id.image);
        clases6.setImageResource(R.drawable.clases_b_06);

        TextView Title = (TextView) findViewById(R.id.titulo);
        Title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the exception
            // is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // cogemos todas las variables y las enviamos a la info en una puslsación
        final String titulo = ejercicioName;
        // The captured final copies are what the detail-screen listener below sends as extras.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(toolEjercicio);

        LinearLayout buttonInfoEjercicio = (LinearLayout) findViewById(R.id.info);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity5.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity5.this.startActivity(myIntent);
            }
        });




        // Default preferences hold the "voz" voice switch and the "pito" whistle switch read
        // throughout this activity.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // voz -> on/off

        // Parses to 20, so the countdown starts at 20000 ms.
        duration = Integer.parseInt("20") ;//cogemos el valor de duracion del ejercicio

        //ANUNCIO
        mBottomBanner= (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //pulsaciones botones
        ImageView continuar= (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless a pause is in effect, so tapping continue while the countdown
                // runs cannot reset the time.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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
                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after a pause or a cancel does not navigate,
                        // so onCountdownFinish runs at most once per live countdown.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voice prompt is spoken only when the "voz" preference is true, which is also
                // the default when it has never been set.
                if(sharedPref.getBoolean("voz",true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The running timer is not cancelled here; its next tick, within 100 ms, sees the
                // flag and cancels itself, leaving timeRemaining at the last value shown.
                isPaused = true;
            }
        });


        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags before finish() means any tick still queued cancels itself,
                // and onFinish cannot open Pause_6 on top of the screen opened here.
                isPaused = true; // pausamos el cronometro para poder movernos a las diferentes series
                isCanceled = true; // cancelamos el countdown
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                // Going back leads to Pause_5, while going forward and the natural finish lead to
                // Pause_6.
                Intent I = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(I);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // pausamos el cronometro para poder movernos a las diferentes series
                isCanceled = true; // cancelamos el countdown
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                // The same flags set above keep the countdown from also reaching onCountdownFinish
                // and opening Pause_6 a second time.
                Intent I = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(I);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses; closing it without exiting leaves the countdown paused
                // until continue is tapped.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, because the chooser covers the screen.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the fill shrinks from the opposite end as the
        // time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager(); // iniciamos el manager de tts
        ttsManager.init(this); // lo ponemos en marcha

        // Cast to long before multiplying so the millisecond value is computed in long arithmetic;
        // 20 * 1000 gives 20000.
        long startTime = (long) duration * 1000; // cojemos la duracion del ejercicio

        // Ticks every 100 ms. Each tick refreshes the label and bar, or cancels the timer once a
        // pause or cancel flag is set.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors to whole seconds, so 19500 ms left shows "19".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 to give a percentage: with duration 20 the divisor
                    // is 200, so 20000 ms gives 100, 10000 ms gives 50 and 199 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Same guard as in the resumed timer: a finish after pause or cancel is dropped.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never leaves directly; it pauses the countdown and
        // asks through the exit dialog.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // acciones cuando se acaba el countdown
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Whistle uses its own "pito" preference, defaulting to on, independent of the voice
        // switch.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausa + ejercicioNext);
        }
        Intent I = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(I);
        overridePendingTransition(0, 0);
        finish();
    }


    // cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself; callers create an instance only for
         * this side effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialog = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog1.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog1.findViewById(R.id.buttonContinuar);
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling first stops any timer callback from navigating while the task is
                    // being torn down.
                    isCanceled = true;  // cancelamos el countdown
                    dialog1.dismiss();
                    // Finishes this activity and those below it in the task before the class
                    // screen is started, so back from there does not return into the workout.
                    finishAffinity(); // cerramos las actividades
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                }
            });
            // Continuing only dismisses the dialog; the countdown stays paused until the on-screen
            // continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            dialog1.show();
        }
    }



    // publicidad en la parte inferior de la pantalla
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for the ad request; the listener added below
        // overrides its callbacks with empty bodies.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, so the null check only matters if that lookup found
        // no view.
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
        // Cancelling here stops ticks from touching views or starting activities after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
