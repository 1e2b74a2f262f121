/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF from assets, then
 * counts down 45 seconds with a progress bar and the remaining seconds before opening the Pause_5
 * screen. Pause, info, detail, share, close and back only stop the GIF and set the isPaused or
 * isCanceled flags. The running CountDownTimer checks those flags on each 100 ms tick and cancels
 * itself. The continue button then builds a new timer from timeRemaining. The left and right
 * buttons and the natural end finish this activity and open Pause_4 or Pause_5, speaking cues
 * through TTSManager when "voz" is on and whistling at the end when "pito" is on, while the bottom
 * banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    private int duration;    //Duración de cada ejercicio
    /**
     * GLOBALS
     */
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the exercise is halted. Info, detail, pause, share, close, back and both
     * navigation buttons set it; only the continue button clears it. Each tick of the running
     * timer checks it and cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving, by either navigation button or the exit choice of the close
     * dialog. A pending tick then cancels the timer and onFinish does not navigate a second time.
     * The continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a tick. The continue button starts a new timer for this
     * amount, so pausing at 30200 ms resumes a 30.2 s countdown.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //Para testear los anuncios

    @Override
    protected void onCreate(Bundle savedInstanceState) {       //Lo primero que se ejecuta al inicializar la Actvity

        super.onCreate(savedInstanceState);
        //Bloquear orientacion en portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);  //Cargar Layout del main

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info dialog only halts the GIF and sets the flag. The countdown stops at its
                // next tick and restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(MainActivity4.this);

            };
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the asset can't be opened, the exception
            // is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // The detail listener below captures these final copies and passes them as the extras
        // "titulo", "desc", "gif" and "video".
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent (MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            };
        });

        // Hides five exercise slots of the layout that this screen does not use.
        findViewById(R.id.ejer11).setVisibility(View.GONE);
        findViewById(R.id.ejer12).setVisibility(View.GONE);
        findViewById(R.id.ejer13).setVisibility(View.GONE);
        findViewById(R.id.ejer14).setVisibility(View.GONE);
        findViewById(R.id.ejer15).setVisibility(View.GONE);

        // Only the boolean keys "voz" (spoken cues) and "pito" (end whistle) are read from it, and
        // both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);    //Permite utilizar la clase SharedPreferences que creamos
        // The length is fixed rather than read from preferences. The progress formula and the
        // total in milliseconds both rely on duration being in seconds.
        String duration_str = "45";                           //Duración fija en segundos
        duration = Integer.parseInt(duration_str);                 //Convierte duration (el string) en Integer

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner(); // Carga el Anuncio


        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while the timer is running, so a second timer never runs beside
                // the first.
                if (!isPaused) return;

                MainActivity4.this.gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field, which is why the progress formula in this
                // timer names MainActivity4.this.duration. The bare name would divide by the
                // remaining milliseconds instead of the seconds.
                final long duration = timeRemaining;      //Extra

                if (countDownTimer != null) {
                    // Makes sure the previous timer cannot keep ticking alongside its replacement.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {  //El temporizador total (duration) y el intervalo entre llamadas (en este caso cada 100ms)

                    @Override
                    public void onTick(long millisUntilFinished) {                      //Cuando se ejecuta el countdown
                        if (isPaused || isCanceled) {
                            cancel();                                                   //Cancelar countdown si isPaused o isCanceled es true
                        } else {
                            int progress = (int) (millisUntilFinished / (MainActivity4.this.duration * 10));
                            MainActivity4.this.textView.setText(String.valueOf(millisUntilFinished / 1000));  //Colocar los segundos restantes en el textView, lo hace a traves de las ms
                            progressBar.setProgress(progress);   //Actualiza progressBar. Toma 100 como mv
                            timeRemaining = millisUntilFinished;  //Extra
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();  //ACTIVITY FINALIZADA
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing does not cancel the timer directly. The flag set below makes the next
                // tick cancel it, and timeRemaining keeps the value needed to resume.
                MainActivity4.this.gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                isPaused = true;

            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flags are set first so the still-scheduled timer cancels on its next tick
                // and its onFinish cannot also open a pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // This button speaks the pause cue with the current exercise name and opens
                    // Pause_4. The right button does the same with the next exercise name and
                    // Pause_5.
                    String str = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(str);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);

                // Disables the transition animation. The finish call keeps this exercise off the
                // back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(str);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation. The timer halts through isPaused at its next tick.
                new DialogCerrarRutina(MainActivity4.this);
                MainActivity4.this.gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity4.this.gifImageView.stopAnimation();

                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking progress value drain toward the
        // opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // It is created after the listeners are attached, which works because their clicks can
        // only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisTottal = duration * 1000;         //Diferencia duration -> duration en milisegundos
        countDownTimer = new CountDownTimer(millisTottal, 100) {  //El temporizador total (duration) y el intervalo entre llamadas (en este caso cada 100ms)

            @Override
            public void onTick(long millisUntilFinished) {                      //Cuando se ejecuta el countdown
                // Pause, navigation and the close dialog only set flags. The timer checks them here
                // and cancels itself.
                if (isPaused || isCanceled) {
                    cancel();                                                   //Cancelar countdown si isPaused o isCanceled es true
                } else {
                    // Maps the remaining time to 0..100. With a divisor of 45 * 10 = 450, 45000 ms
                    // gives 100, 22500 ms gives 50 and 99 ms gives 0. The seconds shown use
                    // integer division, so 44999 ms displays 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    textView.setText(String.valueOf(millisUntilFinished / 1000));  //Colocar los segundos restantes en el textView, lo hace a traves de las ms
                    progressBar.setProgress(progress);   //Actualiza progressBar. Toma 100 como mv
                    timeRemaining = millisUntilFinished;  //Extra
                }
            }

            @Override
            public void onFinish() {
                // If either flag was set during the last interval, the screen is paused or already
                // leaving, so it must not navigate.
                if (isPaused || isCanceled) return;
                onCountdownFinish();  //ACTIVITY FINALIZADA
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {

        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, for example on returning
        // from DetailActivityClases or the share chooser. onStop halts it while the screen is
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the same exit confirmation as the close button
        // and halts the exercise.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // The last tick can arrive up to 100 ms before the end and leave the bar slightly filled,
        // so it is emptied here.
        progressBar.setProgress(0);   //Extra
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());  //Pitido final
        }

        /**
         * Voice
         */

        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(str);
        }

        // The natural end leads to the same pause screen, with the same spoken cue, as the right
        // button.
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }


    /*//***************************************************************
    //
    //        CODE SEGMENT FOR displaying the bottom banner
    //
    //***************************************************************
    //***************************************************************
    */

    private void setUpBottomBanner(){
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad for the bottom banner in the background.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onAdClosed() {
                // Ad closed.
            }
        });
    }




    /* AdMob */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, so it pauses and resumes along with the
        // screen.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from touching the views of a destroyed activity. It also
        // keeps onCountdownFinish from starting Pause_5 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance shows the dialog at once, and no reference is kept. It is an inner
     * class so its buttons can set isCanceled and call finishAffinity on this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            //Custom dialog. Using xml layout as alert dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means the back key also dismisses it. Every way of dismissing it leaves
            // the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing, like continuing below, only dismisses the dialog. The exercise
                    // stays paused until the screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and those below it in the same task. The
                    // plan screen Clase6Nivel3Entreno2 is then started as the new entry point.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent main = new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class);
                    startActivity(main);

                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
