/*
 * Runs one timed exercise step of a workout: it shows the exercise title and animated image,
 * counts 35 seconds down on a text view and progress bar, then moves on to the Pause_8 screen. The
 * click handlers and timers share two flags. isPaused makes a running timer cancel itself on its
 * next tick, while timeRemaining keeps the last ticked value, and the continue button builds a
 * fresh timer from that value. isCanceled also stops timers once the screen is left through the
 * arrows or the exit dialog. Spoken cues follow the "voz" preference and a whistle follows "pito",
 * both true by default, while banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate; it is also the base of the divisor that
     * scales remaining milliseconds to a progress value from 100 down to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName and ejercicioNext are the names spoken when leaving for the previous or next
     * screen; the other three fields mirror the locals sent to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by the info, pause, share, close, back-press and arrow controls; a running timer cancels
     * itself at the first tick that sees it true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left, so later timer callbacks neither update views nor
     * reach onCountdownFinish; continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; it stays 0 until the first tick runs and is
     * the starting point of a resumed timer.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the exercise; the countdown stays stopped until continue
        // is pressed.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(MainActivity7.this);
            }
        });

        // Each value is stored both in a field and in an effectively final local, so the anonymous
        // click listeners below can capture it.
        String titulo = ejercicioName = this.getResources().getString(R.string.trx_19);
        String desc = ejercicioDesc = this.getResources().getString(R.string.trx_19);
        String gif = ejercicioGif = "trx_19.gif";
        String video = ejercicioVideo = "IOi_UpRf5a4";
        String next = ejercicioNext = this.getResources().getString(R.string.trx_10);

        //seteando imagen preparación
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //seteando titulo
        TextView tituloEjer = (TextView) findViewById(R.id.titulo);
        tituloEjer.setText(titulo);

        //seteando GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array before its animation starts; on
        // IOException nothing is set on the view.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //seteando imagen posición inicial
        ImageView ejer7Ini = (ImageView) findViewById(R.id.ejer7);
        ejer7Ini.setImageResource(R.drawable.ic_tool_8);

        //seteando icono info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the captured title, description, asset name and video value to the detail
                // screen, leaving this activity paused underneath.
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //leer preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds: the first timer runs 35 * 1000 = 35000 ms and progress is computed against
        // 35 * 10 = 350.
        duration = Integer.parseInt("35");

        //Obtener el AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //iniciar bottom banner
        setUpBottomBanner();

        //seteando continuar
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause, so tapping continue while the count runs does not start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value; paused at 20400 ms, the new timer starts at
                // 20400 and the bar resumes at 20400 / 350 = 58. If no tick had run yet,
                // timeRemaining is 0.
                long timerValue = timeRemaining;
                // The old timer is cancelled in case it has not yet reached a tick that would
                // cancel it itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Iniciar el contador desde el valor del temporizador actual
                countDownTimer = new CountDownTimer(timerValue, 100) {
                    // Same tick logic as the initial timer: show whole seconds left and remaining
                    // progress, or cancel once paused or canceled.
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

                    // A finish arriving after a pause or an exit is ignored, so the next screen
                    // opens only from an uninterrupted count.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue plays when the "voz" preference is true or has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        //seteando pause
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag; the countdown actually stops at the running timer's
                // next tick, which cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        //seteando atras
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving, so the running timer stops instead of
                // finishing and opening Pause_8 after Pause_7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje1 = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    String mensaje = mensaje1 + mensaje2;
                    ttsManager.initQueue(mensaje);
                }
                // Goes back to Pause_7 with no transition animation and finishes this screen so it
                // does not stay in the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //seteando siguiente
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to the same Pause_8 screen the countdown reaches on finishing,
                // announcing the next exercise instead of this one.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje1 = getResources().getString(R.string.pausa);
                    String mensaje2 = ejercicioNext;
                    String mensaje = mensaje1 + mensaje2;
                    ttsManager.initQueue(mensaje);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //preguntar al salir
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, then the animation stops and the countdown pauses;
                // its continue choice only dismisses it, so the timer resumes through the continue
                // button.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir informacion
        ImageView shareBtn = findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise as the info buttons do, then offers a plain-text
                // message through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.app";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so the falling value empties it from the
        // opposite side.
        progressBar.setRotation(180);

        // Inicializar el TextView
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager = new TTSManager();
        // Initialized before any tap can reach the voice branches in the handlers above, which
        // call initQueue on it.
        ttsManager.init(this);


        // Convertir la duración de segundos a milisegundos
        long timerValue = duration * 1000;

        // Crear un nuevo CountDownTimer con la duración en milisegundos
        countDownTimer = new CountDownTimer(timerValue, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by 350 maps 35000 ms to 100 and 0 ms to 0; at 17500 ms the bar
                    // shows 50 and the label shows the truncated 17.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Prepare the ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a loaded ad can be ready
        // for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Load the ad.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility, starting in onStart and stopping in onStop; these
        // callbacks leave the countdown alone.
        gifImageView.startAnimation(); //Start Animation
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();  //Stop Animation
    }

    //Ventana dialogo para salir
    @Override
    public void onBackPressed() {
        // Back press shows the same exit confirmation instead of leaving and pauses the exercise
        // as the close button does.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Acción cuando se complete el contador
    private void onCountdownFinish() {
        // Clears the bar, then plays the whistle and announces the next exercise according to the
        // "pito" and "voz" preferences, both on by default.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje1 = getResources().getString(R.string.pausa);
            String mensaje2 = ejercicioNext;
            String mensaje = mensaje1 + mensaje2;
            ttsManager.initQueue(mensaje);
        }

        // Completion leads to Pause_8, the same destination as the next arrow.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner
    private void setUpBottomBanner() {
        // Get an ad request.
        AdRequest adNoTestRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity7.DEVICE_ID)
                .build();

        // Load the banner - previously instantiated and attached to the UI.
        mBottomBanner.loadAd(adNoTestRequest);

        // Add a listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // The ad is loaded and ready to be shown.

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity; the null checks guard these ad
        // view calls.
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
        // The timer is also cancelled on destroy, covering exits where neither flag was raised.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request that includes the test device and loads it into the interstitial; called
     * once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity7.DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Dialogo preguntando al salir
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows a title-less dialog with a transparent background, so
         * callers only need to create the object.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key can also dismiss it, which leaves the exercise paused.
            dialog.setCancelable(true);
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
                    // Leaving starts Clase6Nivel1Entreno11 and shows the interstitial, and sets
                    // isCanceled so the paused timer cannot finish later; finish then removes this
                    // screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog; isPaused stays set until the continue
                    // button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
