/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title and an animated GIF
 * read from assets, counts down 45 seconds on a text view and a progress bar, and opens the next
 * pause screen when time runs out. isPaused and isCanceled are shared by every handler and by the
 * timer callbacks. Handlers only set them; the next tick of the running timer then cancels it and
 * keeps the last remaining time in timeRemaining, so the continue button can build a fresh timer
 * from it. Voice prompts and a whistle depend on the "voz" and "pito" default preferences, which
 * are treated as true when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Icon slots from the shared layout. Of these, onCreate only assigns ejer11 through ejer15,
     * and it hides all five.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Exercise data set once in onCreate. It is passed to the detail screen and used in the voice
     * prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Test device id added to both ad requests built in this class, the banner's and the
     * interstitial's.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It also scales the progress value in every tick.
     */
    private int duration;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    //Variables para el temporizador
    private boolean isPaused = false;
    /**
     * The countdown that updates the views. The continue button replaces it, and onDestroy cancels
     * it.
     */
    private CountDownTimer timer;
    /**
     * Set when the screen is being left. Only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It is the length used for the timer
     * built on resume.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the layout to portrait so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and flags the pause before the dialog opens, so the
                // countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
        new DialogInfoClases5Nivel3Entreno9(MainActivity9.this);
            }
        });

        //Nombre y explicación ejercicio, animación Gif y video Youtube
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name. It is loaded into the GIF view below and also sent to the detail
        // screen.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        // These slots are not used by this exercise, so they are removed from the layout.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before starting the animation. An IOException is
        // swallowed, which leaves the view without an animation while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies so the anonymous click listener can capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail activity receives four extras under the keys titulo, desc, gif and
                // video. The countdown stays paused until continue is pressed.
                Intent explicacion =  new Intent(MainActivity9.this, DetailActivityClases.class);
                explicacion.putExtra("titulo", title);
                explicacion.putExtra("desc", desc);
                explicacion.putExtra("gif", gif);
                explicacion.putExtra("video", video);
                startActivity(explicacion);
            }
        });

        //Barra de progreso y cronómetro
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds, so the timer below runs for 45 × 1000 = 45000 ms with a tick every 100 ms.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated so the bar fills from the opposite end and drains as the time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text to Speech
        ttsManager = new TTSManager();
        // Initialised before any handler can call initQueue on it.
        ttsManager.init(MainActivity9.this);

        //Inicializar temporizador
        timer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When either flag is set, this tick cancels the timer instead of updating the
                // views. A pause therefore takes effect within one tick, and timeRemaining keeps
                // the value from the previous tick.
                if (!isPaused && !isCanceled) {
                    //mostrar segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 45 × 10 = 450. So 45000 ms gives 100, 22500 gives 50 and 450
                    // gives 1: the percentage of the full 45 seconds still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    //progressBar
                    progressBar.setProgress(progress);
                    //guardar tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a paused or abandoned countdown from opening the pause screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        //Iniciar el temporizador
        timer.start();

        //Botones barra inferior
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        ImageView left = (ImageView)findViewById(R.id.left);
        ImageView right = (ImageView)findViewById(R.id.right);

        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                //Restablecer banderas para continuar el temporizador
                isPaused = false;
                // isCanceled is cleared too, because the new timer's ticks check both flags.
                isCanceled = false;
                if (timer != null) {
                    // The old timer is cancelled before it is replaced, so only one timer writes
                    // to the text view and progress bar.
                    timer.cancel();
                }
                //Crear un nuevo temporizador con el valor de timeRemaining
                CountDownTimer newTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        //Comprobar si el temporizador se ha detenido o continúa
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            //Actualizar el valor de timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            //Detener el temporizador
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                //Iniciar el nuevo temporizador con los valores mantenidos
                newTimer.start();
                timer = newTimer;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    //TTS
                    ttsManager.initQueue(pauseText);
                }
                // Only the flag changes here. The running timer stops itself on its next tick.
                isPaused = true;
            }
        });

        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer and onFinish return
                // early, so the countdown cannot also open Pause_15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.pausa);
                    String ejercicioNow = ejercicioName;
                    // The prompt is the pausa string followed directly by the current exercise
                    // name, with no separator added here.
                    ttsManager.initQueue(pauseText+ejercicioNow);
                }
                // Goes back to the previous pause screen. finish() removes this activity, so back
                // from there does not return here.
                Intent ejerAnterior = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(ejerAnterior);
                // Zero animation ids make the switch between screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.pausa);
                    String ejercicioNextM = ejercicioNext;
                    // Announces the next exercise name, the same prompt onCountdownFinish uses.
                    ttsManager.initQueue(pauseText+ejercicioNextM);
                }
                Intent ejerSiguiente = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(ejerSiguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor. Setting the pause flag
                // keeps the countdown stopped while it is open.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Plain-text share of the store link, offered through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //AD interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Each time the ad is closed, a new one is requested, so a later show has a fresh ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            /**
             * Called when the ad is dismissed.
             */
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever the pause flag says.
        // onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; leaving goes through the
        // exit dialog.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }

    private void onCountdownFinish() {

        // Sets the bar to 0 explicitly, because the last tick can leave a small value such as 1.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pauseText = getResources().getString(R.string.pausa);
            String ejercicioNextM = ejercicioNext;
            ttsManager.initQueue(pauseText+ejercicioNextM);
        }

        // Same destination and prompt as the right arrow, so finishing the time and skipping ahead
        // behave alike.
        Intent ejerSiguiente = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(ejerSiguiente);

        overridePendingTransition(0, 0);

        finish();
        return;
    }

    /**
     * All of the work happens in the constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog. Like the X and continue buttons,
            // dismissing leaves isPaused set, so the countdown resumes only through the continue
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit opens the workout overview and shows the interstitial. isCanceled stops the
            // countdown on its next tick, then the dialog is dismissed and this activity finishes.
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the overview of this workout before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Attaches a test-device ad request to the banner. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Passes resume and pause to the banner so it follows the activity lifecycle.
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
        // Cancels the countdown so its callbacks cannot update views or start the pause screen
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
