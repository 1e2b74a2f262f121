/*
 * Runs one timed exercise screen of a workout. It shows the exercise's title, a looping GIF and a
 * 40-second countdown with a reversed progress bar. When the count ends it whistles, announces the
 * next exercise by speech and replaces itself with the following rest screen. The flags isPaused
 * and isCanceled are shared by the button handlers and the timer callbacks: most buttons only set
 * them, and a running timer notices them on its next tick and cancels itself. The last remaining
 * time stays in timeRemaining, so the continue button can start a fresh timer from there, while
 * banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Test device identifier passed to both ad requests built in this activity.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created and initialized near the end of onCreate; the click handlers and onCountdownFinish
     * that use it only run after onCreate returns.
     */
    private TTSManager ttsManager = null;

    // Tipo de la instancia de AdView
    private AdView mBottomBanner;

    //Pantalla completa
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales the progress calculation, so the bar stays in a
     * 0 to 100 range whatever value is set.
     */
    private int duration;

    /**
     * Set by each button that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself, and onFinish ignores completion while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen so a late timer callback cannot start another screen; the
     * continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick, refreshed every 100 ms; continue restarts
     * the countdown from this value, so a pause at 23.4 s left gives a new 23400 ms timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;

    /**
     * Exercise data fixed in onCreate; the name is spoken when going back, the next name when
     * going forward or finishing, and four of them are sent to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView showPopupButton = findViewById(R.id.buttonInfoClases);
        showPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only stops the animation and raises isPaused; the timer
                // halts itself on its next tick and resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno6 dialogInfo = new DialogInfoClases4Nivel3Entreno6(MainActivity13.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z49);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo ="P7nsub4t6AE";
        ejercicioNext = this.getResources().getString(R.string.z43);

        ImageView fotoImageView = findViewById(R.id.image);
        fotoImageView.setImageResource(R.drawable.clases_04);

        final TextView tituloTextView = findViewById(R.id.titulo);
        String titulo = ejercicioName;
        tituloTextView.setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into a byte array before being handed to the view; if
        // the asset cannot be opened the exception is swallowed and the view shows nothing.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer13);
        imageView.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout linear = findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Title, description, GIF file name and video id go out under the keys titulo,
                // desc, gif and video; the countdown is paused first so it does not run on behind
                // the detail screen.
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" speech and "pito" whistle switches; every read uses
        // true as the default, so both are on until stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; it becomes 40000 ms for the first timer.
        duration = Integer.parseInt("40");


        // inicio de carga de publicidad en el inferior de la activity
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause, so pressing continue while the timer runs cannot start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes the saved time before the new timer's ticks start overwriting
                // timeRemaining.
                long newTimeRemaining = timeRemaining;
                // The old timer may not have ticked since the pause and so may still be live;
                // cancelling it here keeps only one timer running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Si no está pausado ni cancelado, continuamos el contador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 400 for 40 s, so 40000 ms gives progress 100, 20000
                            // ms gives 50 and 0 ms gives 0; the bar shows the remaining
                            // percentage.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Almacenar el tiempo restante si se pausa el contador
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer from inside its own tick; timeRemaining keeps the
                            // value of the previous tick.
                            cancel(); // Pausamos o cancelamos el contador
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after a pause or cancel does not move on to
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {//reproducir voz
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView botonPausa = findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer itself; the timer's next tick, at most 100 ms
                // later, sees isPaused and cancels.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {//reproducir voz
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView botonIzquierda = findViewById(R.id.left);
        botonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving so the still-live timer cancels instead of
                // calling onCountdownFinish after this screen has already opened the previous rest
                // screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {//reproducir voz
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }
                // Goes to the rest screen before this exercise; the right button and a finished
                // countdown both go to Pause_14 instead.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Deshabilitar transición
                finish(); // Cerrar la actividad actual
            }
        });

        ImageView botonDerecha = findViewById(R.id.right);
        botonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the left button, but the next exercise's name is announced
                // and Pause_14 is opened.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {//reproducir voz
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Deshabilitar transición
                finish(); // Cerrar la actividad actual
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the helper builds and shows the dialog at once; the object itself
                // is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Compartir
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Must exist before any listener or timer callback speaks; those only run after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 s becomes 40000 ms; the 100 ms tick interval updates the seconds label and the bar
        // ten times per second.
        long newDuration = duration * 1000;
        countDownTimer = new CountDownTimer(newDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Si no está pausado ni cancelado, continuamos el contador
                    // Integer division shows whole seconds, so 39999 ms reads 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Almacenar el tiempo restante si se pausa el contador
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Pausamos o cancelamos el contador
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Pantalla Completa ---------------------------------
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        //Muestra una pantalla completa por pulsar el botón SALIR
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so another is loading for
        // the next exit.
        AdListener adListenerBanner=new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListenerBanner);
        // First load; the ad is shown only when the user confirms leaving in the close dialog.
        this.requestNewInterstitial();
        //Fin --Pantalla Completa -------------------------------------

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen returns even if isPaused is still true; the countdown
        // stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * The hardware back key never leaves directly; it shows the same confirmation dialog as the
     * close button and pauses the exercise.
     */
    @Override
    public void onBackPressed() {//BOTON ATRAS FISICO
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        // Acciones a realizar cuando se completa el contador
        progressBar.setProgress(0);
        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(MainActivity13.this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {//reproducir voz
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        // Same destination as the right button; finish closes this exercise so it is not left
        // behind the rest screen.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Deshabilitar transición
        finish(); // Cerrar la actividad actual
    }

    /**
     * Configura el banner de publicidad en la parte inferior de la Activity
     */
    private void setUpBottomBanner() {
        // Both banner and interstitial requests register DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * Es necesario llamar al "resume" del adView que tengamos en el onResume de la Activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Es necesario llamar al "pause" del adView que tengamos en el onPause de la Activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Es necesario llamar al "destroy" del adView que tengamos en el onDestroy de la Activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or onFinish touches views or opens another screen after
        // this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Pantalla Completa -----------------------
    private void requestNewInterstitial() {
        AdRequest adRequest= new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Fin Pantalla Completa -----------------------

    private class DialogCerrarRutina {

        /**
         * The close icon and the continue button only dismiss the dialog; isPaused stays true, so
         * the exercise remains stopped until the screen's own continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            // Crea un objeto de diálogo personalizado
            final Dialog dialog = new Dialog(context);

            // Establece el contenido del diálogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtiene las vistas del diálogo
            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Configura los listener de los botones
            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving clears the task with finishAffinity, starts Clase4Nivel3Entreno6, shows the
            // interstitial and sets isCanceled so the stopped timer cannot move on.
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cierra la Activity actual
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno6.class));

                    //Pantalla Completa ---------
                    mInterstitialAd.show(); //pantalla completa
                    isCanceled = true;
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cierra el diálogo
                    dialog.dismiss();
                }
            });

            // Muestra el diálogo personalizado
            dialog.show();
        }
    }
}
