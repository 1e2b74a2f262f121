/*
 * Runs one timed exercise screen of a suspension workout: it loads an animated GIF from the app
 * assets, counts down 30 seconds in 100 ms ticks, and shows the remaining seconds as text and on a
 * flipped progress bar. Pause, info, share, close and back all set the shared isPaused flag, and
 * the running timer cancels itself on its next tick while timeRemaining keeps the last ticked
 * value. Continue builds a new timer from that value. When time runs out, or on skip, the screen
 * optionally whistles and speaks the next exercise through TTSManager, opens Pause_2 and finishes.
 * A confirm dialog can instead leave to Clase9ActivityNivel_2, and banner and interstitial ads
 * load alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    //Inicializando variables

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Loaded once in onCreate and again after every close, so that the exit dialog can show it.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Read by every tick and finish callback; true means the running timer must stop at its next
     * tick and must not advance the workout.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by skip and by the exit dialog so that no later tick or finish triggers a second
     * navigation; continue clears it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    // Store the time remaining when the timer is paused
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it scales both the timer start (seconds × 1000 ms) and the
     * progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening info stops the GIF and sets the pause flag, so the countdown halts on
                // its next tick until continue is pressed.
                new DialogInfoClases9Nivel2(MainActivity1.this);

            }
        });

// Settings GIF & VIDEO
        ejercicioName = getResources().getString(R.string.trx_01);
        // Name, description and next-exercise text all read the same string resource here.
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

// Settings Imagen del Ejercicio
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Settings titulo Ejercicio
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);



// Configurar el GifImageView
        gifImageView = findViewById(R.id.gifImageView);

            // The whole GIF is read into memory before it is handed to the view; if the asset
            // cannot be opened, the exception is swallowed and the view stays empty with no
            // animation.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

        // Pasando variables a DetailsActivity
        String titulo = ejercicioName;
        // Local copies fixed at creation time are captured by the info listener below and sent as
        // extras.
        String descripcion = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

// Settings Imagen Ejercicio Compasión

           ImageView ejer1 = findViewById(R.id.ejer1);
                ejer1.setImageResource(R.drawable.ic_tool_8);


        // Tapping the info area pauses the countdown and opens the detail screen with this
        // exercise's title, description, GIF name and video id.
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detallesEjercicio = new Intent(MainActivity1.this, DetailActivityClases.class);
                detallesEjercicio.putExtra("titulo", titulo);
                detallesEjercicio.putExtra("desc", descripcion);
                detallesEjercicio.putExtra("gif", gif);
                detallesEjercicio.putExtra("video", video);
                startActivity(detallesEjercicio);
            }
        });
        // Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 30, so the countdown runs 30000 ms.
        duration = Integer.parseInt("30");


        // This layout is shared by several exercises; here slots ejer9 to ejer15 are hidden and
        // take no space.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Requires mBottomBanner to be assigned on the line above, since setUpBottomBanner uses
        // the field directly.
        setUpBottomBanner();


        //Button Continuar

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only acts after a pause, so a running timer is never duplicated by a second tap.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset isCanceled flag
                // timeRemaining starts at 0 and is only updated by ticks, so this is the value of
                // the last tick before the pause.
                long remaining = timeRemaining;


                // Any old timer is cancelled first, so two timers never tick at once and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never cancels the timer directly; the timer stops itself here,
                        // within about one 100 ms interval of the flag being set.
                        if (isPaused || isCanceled) { // Check for isCanceled flag
                            cancel(); // Cancel the timer immediately
                            return; // Exit the onTick method
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration × 10 is 300 for 30 s, so 30000 ms gives 100, 15000 ms gives 50
                        // and 0 ms gives 0: the bar tracks the percentage of time remaining.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; // Update the time remaining
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends while paused or after skip or exit must not open
                        // Pause_2 a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Announce that the workout continues
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" preference is on, which is the default when it
                    // has never been set.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

//Button PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        // Pause stops the GIF and announces it; the flag set after the announcement is what makes
        // the timer stop.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Announce the pause
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // timeRemaining keeps the last tick, so continue resumes from roughly this point.
                isPaused = true;
            }
        });



        //Ejercicio Anterior
        ImageView botonIzquierdo = findViewById(R.id.left);
        // The left arrow does not step back; it opens the same exit confirmation as the close
        // button.
        botonIzquierdo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    new DialogCerrarRutina(MainActivity1.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            };
        });
//Siguiente Ejercicio
        ImageView botonDerecho = findViewById(R.id.right);
        botonDerecho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the still-running timer cancels itself and
                // does not call onCountdownFinish.
                isPaused = true;
                isCanceled = true; // Set isCanceled flag to true
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String tExercise = ejercicioNext;
                    ttsManager.initQueue(text + tExercise);
                }
                // Skipping goes to the same pause screen as a normal finish, but without the
                // whistle.
                Intent detallesEjercicio = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(detallesEjercicio);
                // Passing 0, 0 switches screens with no transition animation.
                overridePendingTransition(0, 0);
                // This screen is removed from the back stack, so back from Pause_2 does not return
                // to it.
                finish();
            };
        });

        //Close Contador
        ImageView botonCerrar = findViewById(R.id.buttonClose);
        // Closing only asks for confirmation; the timer is paused until the user decides.
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            };
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser, after pausing the
                // countdown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            };
        });

//Progress Bar configurations
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        // Get references to TextView and ProgressBar elements
        textView = findViewById(R.id.timer);

        // Initialize TTS
        ttsManager = new TTSManager();
        // TTS is started here, after the listeners that use it are set up; they only speak on
        // later clicks.
        ttsManager.init(this);

        // Create and start the CountDownTimer
        countDownTimer = new CountDownTimer((duration) * 1000, 100) {
            // First run of the countdown; its callbacks do the same as the timer built by
            // continue.
            @Override
            public void onTick(long millisUntilFinished) {
                // Same self-cancel rule as the resumed timer: the flags, not direct cancel calls,
                // stop the countdown.
                if (isPaused || isCanceled) { // Check for isCanceled flag
                    cancel(); // Cancel the timer immediately
                    return; // Exit the onTick method
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Update the time remaining
            }

            @Override
            public void onFinish() {
                // On a normal end with no pause or cancel, the screen advances to the pause
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();



        // Crear el objeto interstitialAd y establecer su adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Establecer un AdListener para el mInterstitialAd.
        mInterstitialAd.setAdListener(new AdListener() {
            // Once an interstitial is dismissed, a new one starts loading, so the field always
            // holds a fresh request.
            @Override
            public void onAdClosed() {
                // Cargar el siguiente intersticial.
                requestNewInterstitial();
            }
        });

        // Comience cargando el intersticial.
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        // The GIF restarts whenever the activity becomes visible again, including while the
        // countdown is paused.
        super.onStart();
        // Comenzar a reproducir el GIF cuando se inicie la actividad
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stopping the animation while hidden avoids drawing frames nobody sees.
        super.onStop();
        // Detener la animación cuando la actividad se detenga
        gifImageView.stopAnimation();
    };

    //Button back activation
    @Override

    public void onBackPressed() {

        // Back does not leave; it shows the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Close Countdown
    private class DialogCerrarRutina {

        /**
         * Building the object is enough: the constructor lays out the dialog, wires its three
         * buttons and shows it at once.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //quitar título
            // Touching outside or pressing back dismisses the dialog; the countdown stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            // The window background is made transparent so that only the custom layout's own shape
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); //fondo transparente (importante!)
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before the class list is opened fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
                    // The interstitial is shown after leaving the workout, over the screen that
                    // was just started.
                    mInterstitialAd.show();
                    // Prevents a tick or finish still pending on the timer from opening Pause_2
                    // after exit.
                    isCanceled = true;
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Shared end-of-exercise path, reached only from a timer's onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays only if the "pito" preference is on or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // The spoken text is the "pausa" string followed directly by the next exercise's name.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String tExercise = ejercicioNext;
            ttsManager.initQueue(text + tExercise);
        }
        // Opening Pause_2 and finishing mirrors the skip button, so both routes leave the back
        // stack the same way.
        Intent detallesEjercicio = new Intent(this, Pause_2.class);
        startActivity(detallesEjercicio);
        overridePendingTransition(0, 0);
        finish();
    }

    /* Load a banner */
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device for the banner.
        AdRequest ad1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading starts before the listener is attached; its two callbacks are empty.
        mBottomBanner.loadAd(ad1);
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
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
        // Cancelling here stops ticks from updating views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner; called from onCreate and after each ad
        // close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
