/*
 * Runs a 40-second "get ready" countdown between two exercise screens, showing the next exercise's
 * name and animated GIF along with a banner ad and an interstitial ad. onCreate wires everything:
 * it loads the GIF from assets, starts a CountDownTimer that updates a text and a progress bar
 * every 100 ms, and attaches click handlers that pause, resume, step back, skip forward, share or
 * close the routine. Pausing works through the shared isPaused and isCanceled flags: handlers only
 * set them, and the running timer cancels itself on its next tick, leaving timeRemaining for the
 * resume handler to build a fresh timer from. When a timer finishes while not paused, it plays the
 * whistle and voice cues that the preferences allow and hands over to MainActivity4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.DialogInfoClases5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    //Publicidad y equipo para anuncios de Admob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Loaded once in setUpBottomBanner, then paused, resumed and destroyed along with the activity
     * lifecycle.
     */
    private AdView mBottomBanner;
    /**
     * Created in onCreate, shown only from the leave button of the exit dialog, and reloaded each
     * time an ad is closed.
     */
    private InterstitialAd mInterstitialAd;

    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    /**
     * Speaks cue texts when the "voz" preference is on; it is initialised in onCreate before any
     * handler can queue speech.
     */
    private TTSManager ttsManager = null;

    // Ejercicio // Descanso Intervalos
    private GifImageView gifImageView;
    /**
     * Spoken when stepping back with the left control, while ejercicioName is spoken when moving
     * forward or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    /**
     * Passed unchanged to the detail screen as the "video" extra.
     */
    String ejercicioVideo;

    /**
     * Set by the pause, info, detail, share and close actions and by back press; the running timer
     * reads it on each tick and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left through the left, right or dialog leave actions, so a
     * timer that still ticks or finishes afterwards does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume handler restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;


//----------------------------------------C>O>N>T>A>D>O>R-----------------------------------------------------------------
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so it must stay
     * non-zero.
     */
    private int duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Halts the GIF and marks the countdown paused before constructing the info dialog; the
        // countdown stays stopped until the resume control is tapped.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno13 dialogInfo = new DialogInfoClases5Nivel1Entreno13(Pause_4.this);
            }
        });


        //  Nombre de la rutina
        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z59);
        ejercicioDesc = getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif";
        ejercicioVideo = "qcRAk5ydfu0";



        // Five image slots of the shared exercise layout are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);

        // The GIF bytes are read from the app's assets folder; if the file cannot be opened, the
        // exception is swallowed and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {

        }

        // SRC_IN makes the icon's opaque pixels take the red colour resource while transparent
        // areas stay clear.
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown first; the four values are sent under the
        // keys "titulo", "desc", "gif" and "video".
        LinearLayout infos = findViewById(R.id.info);
        infos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);

                //Enviar datos a la pagina de descripcion
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ---------------------Admob---------------------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //-----Fin Admob----------------------------------------------

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);


//--------------------------------------------Contador----------------------------------------------------------------


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 40 seconds.
        String durationString = "40";

        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Runs for duration*1000 ms with a tick every 100 ms, so 40 seconds gives 40000 ms and
        // about 400 ticks.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; the next tick sees the flag and
                // cancels it, and timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //Here you can update TextView showing countdown digits
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Here you can update progress bar percentage
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is millisUntilFinished/(duration*10), a 0–100 scale: with duration
                    // 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0. The seconds text uses integer division, so 39999 ms displays 39.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or an exit returns here, so the whistle,
                // speech and next screen are not triggered.
                if (isPaused || isCanceled) return;
                //Called once when the countdown reaches zero

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Announces the next exercise's name unless "voz" is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }

                //Here you can set a timer text when finishis
                progressBar.setProgress(0);

                // Moves to the exercise screen and finishes this activity and those below it in
                // the task with finishAffinity, so Back cannot return to the pause screen.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // Started at once, so the countdown runs as soon as the screen opens.
        countDownTimer.start();



        // CUADRO DE DIALOGO DE CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses the countdown; closing the dialog with its close
        // or continue button does not restart the timer.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Agregar funcion compartir al boton
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share of the app's store page through the system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                txtIntent.setType("text/plain");
                String sharedBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedBody);
                startActivity(Intent.createChooser(txtIntent, "Share with"));
            }
        });



        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when paused, so tapping resume while the countdown runs cannot start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers do not update
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Rebuilt from timeRemaining: paused at 23400 ms, the new timer lasts 23.4 s, and
                // because progress still divides by duration*10, the bar continues from 58 instead
                // of restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Here you can update TextView showing countdown digits
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Here you can update progress bar percentage
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finishing steps as the first timer, guarded by the same flags.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speechText = ejercicioName;
                            ttsManager.initQueue(speechText);
                        }


                        //Here you can set a timer text when finishis
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();


            }
        });

        // Pause only stops the GIF and sets the flag; the timer itself stops on its next tick, and
        // the spoken cue depends on "voz".
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
            }
        });


        // Stepping back sets both flags, so the running timer cancels and any pending finish is
        // ignored, and then MainActivity3 replaces this screen.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicio0Name;
                    ttsManager.initQueue(speechText);
                }


                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward ends the countdown early and opens MainActivity4 as a normal finish
        // would, but it uses finish() instead of finishAffinity() and plays no whistle.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }


                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ------------------------------------Admob----------------------------------------------------



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built with the application context and given its ad unit before its
        // listener is set and the first load is requested.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");


        mInterstitialAd.isLoaded();

        //Carga la nueva publicidad si este ya se mostro
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load happens here; the listener above then requests a new ad each time one is
        // dismissed.
        requestNewInterstitial();

//-----------------------------Fin Admob------------------------------------------
    }

//-----------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; the countdown's paused state is
        // left as it is.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops while the screen is hidden, but the countdown keeps running unless it was
        // paused.
        gifImageView.stopAnimation();

    }

    //Cuando se preciona la tecla y aparece el cuadro de dialogo para confirmar la salida de la rutina
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the countdown, as the
        // close control does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor, so creating an instance
     * is enough and the reference is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            //Declaramos las vistas
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on an outside tap or Back, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Agregar funcion al boton cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Agregar funcion al boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving finishes this activity and those below it in the task, opens the
                    // routine menu, shows the interstitial, and marks the screen canceled so that
                    // no later finish runs.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno13.class));  // te lleva al menu
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });

            //Agregar funcion al boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown resumes only through the
                    // resume control.
                    dialog.dismiss();
                }
            });

            dialog.show(); //Mostramos el cuadro de dialogo

        }
    }

    /**
     * Loads a new interstitial ad, marking the test device.
     */
    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device, in the same way as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //---------------------- BANNER AD  -----------------------------

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The banner's listener callbacks are empty, so load results change nothing here.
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
        // Null checks keep the lifecycle calls from failing if the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any later tick or finish from touching views or starting
        // activities after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
