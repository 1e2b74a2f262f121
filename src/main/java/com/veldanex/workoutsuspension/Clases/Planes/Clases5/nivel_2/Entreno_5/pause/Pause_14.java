/*
 * Runs a 55-second rest countdown before the next exercise in this workout, showing that
 * exercise's title, a looping GIF preview and a banner ad. onCreate wires every control and starts
 * the timer. The fields isPaused, isCanceled and timeRemaining are how the buttons, the exit
 * dialog and the timer callbacks coordinate: pausing actions only set flags, the next tick cancels
 * the timer, and the continue button builds a new timer from timeRemaining. When the countdown
 * ends it can play a whistle and speak the exercise name, then opens MainActivity14. The side
 * arrows jump straight to MainActivity13 or MainActivity14.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Views are looked up once in onCreate and then read by the timer callbacks. gifImageView is
     * also used by onStart and onStop, which run after onCreate has assigned it.
     */
    private ProgressBar progressBar;

    private TextView textView;
    private GifImageView gifImageView;


    /**
     * These are set once in onCreate. ejercicioName is spoken when the countdown ends and on the
     * right arrow, and ejercicio0Name only on the left arrow. The last four are copied into the
     * detail screen's intent.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    // Declarar las preferencias
    private SharedPreferences sharedPref;

    //Declaración de la variable
    private int duration;

    // Ads
    private AdView mBottomBanner;
    /**
     * Added to every banner and interstitial request so that this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Loaded in onCreate and reloaded after each close. It is shown only from the exit dialog's
     * leave button.
     */
    private InterstitialAd mInterstitialAd;

    // Declaración de Text tospeech
    private TTSManager ttsManager = null;

    /**
     * Set to true by the info, detail, close, share, pause, back and arrow actions. Only the
     * continue button sets it back to false.
     */
    private boolean isPaused = false; // variable para controlar si el countdown timer está pausado
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by leaving through the exit dialog. The continue button clears it
     * along with isPaused.
     */
    private boolean isCanceled = false; // variable para controlar si el cuadro de diálogo se ha cancelado
    /**
     * Holds the last millisUntilFinished seen by a running tick. Continue restarts from this
     * value, so a resume can only be as exact as the 100 ms tick interval.
     */
    private long timeRemaining = 0L; // variable para almacenar el tiempo restante del contador


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The info dialog is opened with this activity as its context. The countdown stays stopped
        // after it closes until continue is pressed.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // pausar el countdown timer
                new DialogInfoClases5Nivel2Entreno5(Pause_14.this);


            }
        });


        //AQUI PONEMOS EL NOMBRE DEL EJERCICIO GENERAL: EJ: ENTRENAMEINTO GENERAL, ESTUDIO UNITARIO Ó ENTRENAMIENTO CARDIO 2
        ejercicio0Name = getResources().getString(R.string.z49);

        // AQUI PONEMOS EL NOMBRE DE LA PRÓXIMA CLASE
        ejercicioName = getResources().getString(R.string.z43);

        // DESCRIPCIÓN
        ejercicioDesc = (getResources().getString(R.string.Desc_z43));

        //ACA QUEDA EL GIF Y EL VIDEO
        ejercicioGif = "z43.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "4h8Kr1iYGqs";


        //AQUI TENEMOS QUE PONER EL NOMBRE DEL EJERCICIO
        TextView ejercicioNameText = findViewById(R.id.titulo);
        // The title shows the exercise that starts when this pause ends, not the one just
        // finished.
        ejercicioNameText.setText(ejercicioName);

        //GIF DE ANTECIÓN
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array before it is handed to the view. If
        // reading fails, the catch leaves the view without an image and the rest of setup still
        // runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);

        // This is a resource id, not a color. ContextCompat.getColor turns it into a color value,
        // and SRC_IN replaces the icon's colors with that red while keeping its transparency,
        // which marks the current step.
        int colorRojo = R.color.colorRojo;
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);


        // Anonymous listener classes can capture only final or effectively final locals. These
        // copies take the field values as they were at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout btnInformacion = findViewById(R.id.info);
        btnInformacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // pausar el countdown timer

                // The extras use plain string keys, so renaming one here means renaming it
                // wherever the detail screen reads it.
                Intent i = new Intent(Pause_14.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner reads mBottomBanner, so the findViewById call above must come first.
        setUpBottomBanner();


        //++++++++++++++++++++++++++++++++++++++++++++++++++
        //TIMER
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //Obtenemos el valor del entrenamiento
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 55 seconds. sharedPref is used only for the "pito" and "voz"
        // switches, never for the duration. 55 × 1000 gives the 55000 ms passed to the timer
        // below.
        String durationstr = "55";
        duration = Integer.parseInt(durationstr);


        // Obteniendo el progresBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress drain from the opposite side.
        progressBar.setRotation(180);

        // Obteniendo el TextView
        textView = findViewById(R.id.timer);


        // Incializando TextToSpeech
        ttsManager = new TTSManager();
        // TTS is set up before any initQueue call, and the timer, pause, continue and arrow
        // actions all queue speech through it.
        ttsManager.init(this);

        //Obtenemos el valor del entrenamiento
        int durationExe = duration * 1000;


        //**************** LLAMANDO EL MÉTODO ******************

        countDownTimer = new CountDownTimer(durationExe, 100) {
            // On each tick, while running, this updates the seconds label, the bar and
            // timeRemaining. Once either flag is set, the tick stops the timer instead, which is
            // how every pausing action takes effect.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // The division truncates toward zero, so 54900 ms shows "54", and anything
                    // under 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 is 550, so 55000 ms gives 100, 27500 ms gives 50 and 549 ms
                    // gives 0. The bar goes from 100 down to 0 over the countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                } else {
                    cancel(); // cancelar el countdown timer si está pausado o cancelado
                }

            }

            public void onFinish() {
// This stops a timer that was paused or canceled near its end from playing sounds or changing
// screens.
if (isPaused || isCanceled) return;
//----------------------------- PONER EL SONIDO AQUI ------------------------
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //----------- VOZ ----------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                //++++++++++++++++++++++++++++++++  Ingresamos al siguiente Activity  +++++++++++++++++++++++++++++++++ \\


                //Ingresamos al siguiente Activity
                final Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task, so
                // going back from MainActivity14 does not return to this pause screen. The arrows
                // use finish() instead.
                finishAffinity();
            }
        }.start();

        //Botón de Cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog object is enough to show it, because the constructor calls
                // show().
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true; // pausar el countdown timer
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // pausar el countdown timer

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                // Wrapping the send intent in a chooser makes the system list the apps that can
                // share plain text.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the timer is running, so continue never starts a second
                // timer alongside a live one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false; // reanudar el countdown timer
                isCanceled = false; // restablecer el estado de isCanceled a false

                // If no tick ran before the pause, this is still 0, so the new timer starts with
                // no time left.
                long millisInFuture = timeRemaining; // usar el tiempo restante del contador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A cancelled CountDownTimer can't be resumed, so continuing builds a new one from
                // timeRemaining with the same tick and progress rules. Its onFinish moves on to the
                // same next screen, with the same whistle and voice prompt.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still comes from duration, not from millisInFuture. The
                            // bar therefore picks up at the level where it stopped instead of
                            // refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                        } else {
                            cancel(); // cancelar el countdown timer si está pausado o cancelado
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // As on the first timer, the whistle and voice run only when their
                        // preferences allow, and before the screen changes.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //----------- VOZ ----------------------
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        //++++++++++++++++++++++++++++++++  Ingresamos al siguiente Activity  +++++++++++++++++++++++++++++++++ \\


                        //Ingresamos al siguiente Activity
                        final Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // As with the first timer, the task's activities are finished so that back
                        // does not return here.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón pausa
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The countdown actually stops on the next tick, when
                // onTick sees isPaused and cancels.
                isPaused = true; // pausar el countdown timer

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //Botón Izquierda
        ImageView boton_izquierda = findViewById(R.id.left);
        boton_izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that a pending tick cancels the timer and any onFinish
                // that still fires returns early. The screen change below therefore is not
                // followed by a second one.
                isPaused = true; // pausar el countdown timer
                isCanceled = true; // cancelar el countdown timer

                //----------- VOZ ----------------------
                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow announces the workout's general name rather than a specific
                    // exercise.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                //++++++++++++++++++++++++++++++++  Ingresamos al siguiente Activity  +++++++++++++++++++++++++++++++++ \\

                //Ingresamos al siguiente Activity
                final Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Only this activity is finished, so the screens below it in the task remain. The
                // countdown end and the exit dialog clear the task instead.
                finish();
            }
        });

        //Botón derecha
        ImageView boton_derecha = findViewById(R.id.right);
        boton_derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // pausar el countdown timer
                // Same flag pair as the left arrow. The right arrow skips the rest of the pause
                // and opens the same screen that the countdown end would open.
                isCanceled = true; // cancelar el countdown timer

                //-------- VOZ ---------------
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                //++++++++++++++++++++++++++++++++  Ingresamos al siguiente Activity  +++++++++++++++++++++++++++++++++ \\

                //Ingresamos al siguiente Activity
                final Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Reloading after each close means the next show() has a fresh ad request behind it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts here, ahead of any tap on the exit dialog's leave button.
        requestNewInterstitial();
    }


    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // onStart restarts the GIF when the screen becomes visible again. The timer is not
        // restarted here.
        gifImageView.startAnimation(); // start playing the GIF
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops whenever the activity is no longer visible.
        gifImageView.stopAnimation(); // stop playing the GIF

    }

    /**
     * The constructor builds and shows the exit confirmation. No reference is kept, so the dialog
     * lives only through its own listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog just as the cancel buttons do. In every
            // such case the countdown stays paused until continue.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCancelar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cancelar
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This closes only the dialog. It does not resume the timer.
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // The order matters: the task is cleared, the workout overview is started from
                    // this activity, the interstitial is shown over it, and isCanceled makes any
                    // remaining tick or finish callback do nothing.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class);
                    startActivity(intent);

                    // Ads
                    mInterstitialAd.show();
                    isCanceled = true; // cancelar el countdown timer
                }
            });

            //Continuar
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue in the dialog only dismisses it. The countdown resumes only through
                    // the screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //Cerrar el ejercicio
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation and pauses, rather than leaving the screen directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true; // pausar el countdown timer

    }


    /**
     * The banner loads once, when onCreate calls this. Its listener callbacks are empty, so ad
     * events have no effect on the screen.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Set Ad Listener to use the callbacks below
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad request finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity, and each call is guarded
            // in case it was never found.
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
        // Canceling here keeps timer callbacks from touching views or opening the next screen
        // after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Each load builds a new request that carries the same test device as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
