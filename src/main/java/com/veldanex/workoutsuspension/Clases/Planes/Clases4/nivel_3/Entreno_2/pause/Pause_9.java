/*
 * Runs a 40-second rest countdown before the next exercise of a workout class, showing the
 * upcoming exercise's title, looping GIF, exercise strip and a banner ad. onCreate wires
 * everything: the timer updates a text count and a reversed progress bar each tick and, when it
 * ends, may whistle and speak the exercise name, then opens MainActivity9 and calls
 * finishAffinity. The flags isPaused and isCanceled are shared by the buttons and both timers: a
 * pausing action sets isPaused, the running timer cancels itself on its next tick, and Continue
 * builds a new timer from timeRemaining. Lifecycle methods start and stop the GIF, pause, resume
 * and destroy the banner, and cancel the timer on destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen opened between exercises 8 and 9 of this class; countDownTimer holds the single
 * timer that can finish the pause and move on.
 */
public class Pause_9 extends AppCompatActivity {

    //ProgessDial
    private ProgressBar progressBar;
    //TextCount
    private TextView textView;
    // set duration of the CountDown
    private int duration;
    //tts
    private TTSManager ttsManager = null;
    //Image Animada
    private GifImageView gifImageView;
    // publicidad
    private AdView mBottomBanner;
    /**
     * Set by info, close, share, pause, back and the prev/next buttons; the running timer checks
     * it on each tick and cancels itself, and Continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good (prev/next or leaving the routine), so a timer's
     * onFinish must not also open MainActivity9.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran while neither flag was set; Continue
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;

    // impostazioni
    private SharedPreferences sharedPref;

    /**
     * ejercicioName is the exercise this pause leads into (title, detail screen, spoken at finish
     * and on next); ejercicio0Name is spoken when going back to MainActivity8.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Mostrar Informacion de la rutina con boton
        ImageView ButtonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown while DialogInfoClases4Nivel3Entreno2 is open; the timer stops on
        // its next tick and only Continue restarts it.
        ButtonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel3Entreno2(Pause_9.this);
            }
        });


//----------------------------------> COLOQUE AQUI LA INFORMACION DEL EJERCICIO<---------------------------------------------------------------

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Name of a file in the app's assets, opened below.
        ejercicioGif = "z32.gif";
        // Sent as the "video" extra to DetailActivityClases.
        ejercicioVideo = "PCZJbQdYpsI";

    //texto ejercicio siguiente
        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

//inserte GIF del ejercicio actual

        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes a byte array, so the whole asset is read into memory first; onStart
        // starts the animation again as well.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

// ----------------> ESCRIBA AQUI LA ENUMERACION DE CADA UNO DE LOS EJERCICIOS <-----------------------------------------------------------R.id. <Ej: ner0>

        ImageView ejer9 = findViewById(R.id.ejer9);
        // Marks the ninth slot of the exercise strip; SRC_IN replaces the icon's own colors with
        // the red tint.
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

//------------------> INSERTE AQUI EL ICONO DE LA IMAGEN ASOCIADA AL EJERCICIO ACTUAL <-------------------------------------------------------

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);

/*----------------> ESCRIBIR AQUI LOS DETALLES DEL EJERCICIO PARA EJECUTAR LOS VIDEOS TUTORIALES <-----------------------------------------------------------*/

        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Tapping the info area pauses and opens the detail screen with four extras; coming back
        // does not resume the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handle clicks for info
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //ESCONDER LOS 5 ULTIMOS IMAGENES

        ImageView ejer11 = findViewById(R.id.ejer11);
        // Hides strip slots 11 through 15 of the shared layout.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // -----------------> Controlar publicidad <--------------//

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after the findViewById above, because setUpBottomBanner uses mBottomBanner
        // directly.
        setUpBottomBanner();

        // inseertar texto en Textview pausa (PREPARATE)

        TextView text_pausa = (TextView) findViewById(R.id.textPausa);
        text_pausa.setText(R.string.preparate);

        //OBTENER PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // set Integer Value for Countdownm
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a circle, the bar drains toward the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // tts
        ttsManager = new TTSManager();
        // Initialized here, before the timer or any button can call initQueue.
        ttsManager.init(this);

        //CountDown

        long lduration = duration * 1000;

        // Counts down duration * 1000 ms, 40000 here, so the pause lasts 40 seconds unless paused
        // or skipped.
        countDownTimer = new CountDownTimer(lduration, 100) {
            // 100 means, onTick function will be called at every 100
            // milliseconds

            @Override
            public void onTick(long leftTimeInMilliseconds) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates: 39999 ms shows 39, and the whole last second
                    // shows 0.
                    long seconds = leftTimeInMilliseconds / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Divisor is 40 * 10 = 400, so 40000 ms gives 100, 20000 gives 50 and anything
                    // under 400 gives 0.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;

                } else {
                    // This is how a pause takes effect: the flags alone do not stop the timer, and
                    // timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set. A timer cancelled from
            // onTick does not reach it, and a flag set after the last tick is caught by that check.
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // Both preferences count as on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String aText = ejercicioName;
                    // Announces the coming exercise just before MainActivity9 opens.
                    ttsManager.initQueue(aText);

                }

                progressBar.setProgress(0);

                // lunch main screen

                Intent pause = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity9 does not return here.
                finishAffinity();
            }
        }.start();


// BOTON CERRAR RUTINA

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the confirm dialog and pauses; dismissing the dialog leaves the countdown paused
        // until Continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handle clicks for buttonClose
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR RUTINA

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses first because the chooser covers the screen; returning from it does not resume
        // the countdown.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        // BOTON CONTINUAR RUTINA
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                // Handle clicks for buttonContinuar

                if (sharedPref.getBoolean("voz", true)) {
                    String aText= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(aText);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the saved point: paused at 23400 ms, the new timer counts down
                // 23400 ms and the bar restarts at 23400 / 400 = 58.
                long lduration = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the old timer in case it has not ticked since the pause and so has
                    // not yet cancelled itself.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(lduration, 100) {
                    // 100 means, onTick function will be called at every 100
                    // milliseconds

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {

                        if (!isPaused && !isCanceled) {

                            long seconds = leftTimeInMilliseconds / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Divides by the full duration, not lduration, so the bar continues
                            // from where it stopped instead of refilling.
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;

                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;


                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String aText = ejercicioName;
                            ttsManager.initQueue(aText);
                        }
                        progressBar.setProgress(0);
                        // lunch next exercise screen

                        Intent pause = new Intent(com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause.Pause_9.this, MainActivity9.class);
                        startActivity(pause);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA BUTTON

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handle clicks for buttonPausa

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String aText= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(aText);
                }

            }
        });

        //BUTTONS PREV/NEXT EJERCICIO
        // prev ejercicio
        ImageView buttonLeft = findViewById(R.id.left);
        // Both flags are set so the running timer cancels itself and its onFinish returns early;
        // finish() then closes only this screen after MainActivity8 is started.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        //colocar aqui nombre del ejercicio anterior y vuelve a la conclase anterior <----------------------------
                // Handle clicks for text

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String aText = ejercicio0Name;
                    ttsManager.initQueue(aText);
                }

                Intent pause = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // next ejercicio

        ImageView buttonRight = findViewById(R.id.right);
        // Skips the rest of the pause straight to MainActivity9, speaking its name as onFinish
        // would; unlike onFinish it uses finish(), so earlier activities stay in the task.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
         //COLOCAR AQUI NOMBRE SIGUIENTE EJERCICIO Y VUELVE A LA CONCLASE ACTUAL <----------------------
                // Handle clicks for text

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String aText = ejercicioName;
                    ttsManager.initQueue(aText);
                }

                Intent pause = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }
    //ejecutar Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF each time the screen becomes visible again, such as after
        // DetailActivityClases returns; the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here; the timer keeps running unless a flag was set.
        gifImageView.stopAnimation();
    }

    //DIALOGO SALIR DE LA RUTINA


    private class DialogCerrarRutina {
        /**
         * Shows a dialog with a transparent window background so only the layout's own shape
         * shows; the close icon and Continue button just dismiss it, leaving isPaused as the
         * caller set it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Setting isCanceled makes a timer that finishes before this screen is
                    // destroyed return early instead of opening MainActivity9.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Leaves the routine and opens the class screen Clase4Nivel3Entreno2.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class));
                }
            });
            Continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves at once; it asks through the close dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        //Set Test Device to get Test Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Start loading the ad in the background.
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
        // A cancelled timer never reaches onFinish, so MainActivity9 is not started after this
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }

}
