/*
 * Runs a 40-second rest countdown before the exercise shown here. It shows the exercise's looping
 * gif, title, a seconds counter and a progress bar, then whistles, speaks the exercise name and
 * replaces the task with MainActivity8 when time runs out. Pause, info, share, close and back set
 * isPaused, which makes the running timer cancel itself; only the continue button resumes, by
 * building a new timer from timeRemaining. The left and right arrows also set isCanceled, so the
 * old timer's finish does nothing while they open MainActivity7 or MainActivity8. The close
 * dialog's exit button ends the task, opens Clase5Nivel2Entreno13 and shows the interstitial ad,
 * which reloads after each close.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue goes through initQueue, and each one
     * is skipped when the "voz" preference is false (it defaults to true).
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    /**
     * Length of the countdown in seconds; it sets the first timer's length and is also the divisor
     * in every progress calculation, including after a resume.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * Passed as the test device to both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * True while the countdown should not run. It is set by the pause, info, share, close and back
     * actions and by the arrows, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when this screen hands off elsewhere (arrows or exit), so a timer that is still
     * scheduled neither ticks nor navigates; the continue button clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Last millisecond value a running tick reported; the continue button starts its new timer
     * from here.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // PopUp con información del entrenamiento Clases.

        ImageView btn_info_clases_5 = findViewById(R.id.buttonInfoClases);
        btn_info_clases_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info popup pauses the countdown, and closing the popup does not
                // resume it; the user has to tap continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno13 dialog = new DialogInfoClases5Nivel2Entreno13(Pause_8.this);
            }
        });



        // Name spoken when the left arrow goes back to MainActivity7, while ejercicioName is
        // spoken for MainActivity8.
        ejercicio0Name = getResources().getString(R.string.z102);

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, used both to load the gif below and as the "gif" extra for the detail
        // screen; ejercicioVideo travels as the "video" extra.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Hides the indicators ejer11 to ejer15, leaving the earlier ones in the layout visible.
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


        TextView textName = findViewById(R.id.titulo);
        textName.setText(ejercicioName);

        //Inicializamos el ImageView con el gif bytes
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view; on an IOException
            // setup carries on without starting the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // Tints ejer8 red with SRC_IN, so the icon's shape is kept and its colour is replaced.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Imagen fondo
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Si pulso información del ejercicio y su descripción
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Leaving for the detail screen pauses the timer, so returning shows a frozen
                // countdown until continue is tapped.
                Intent detalles = new Intent(Pause_8.this, DetailActivityClases.class);
                detalles.putExtra("titulo", titu);
                detalles.putExtra("desc", des);
                detalles.putExtra("gif", g);
                detalles.putExtra("video", v);
                startActivity(detalles);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //cargamos en nuestro textView el texto de preparación
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //obtenemos la referencia shared
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //cargamos la duracion
        duration = Integer.parseInt("40");

        //asignamos nuestra progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the fill is drawn from the opposite end of the bar.
        progressBar.setRotation(180);

        //asignamos nuestro textView
        textView = findViewById(R.id.timer);

        //Inicializamos el objeto ttsManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms; the timer below ticks every 100 ms.
        long durationInit = duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(durationInit,100){
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39" and the last 999 ms show
                    // "0".
                    textView.setText(String.valueOf(l / 1000));
                    //calulamos la cantidad del progreso
                    int dif = (int) (l / (duration * 10));
                    // The divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 gives 50
                    // and 399 gives 0.
                    progressBar.setProgress(dif);

                    // Almacena el tiempo restante
                    timeRemaining = l;
                } else {
                    // A paused or canceled timer stops itself on its next tick; pausing therefore
                    // loses up to 100 ms and the timer keeps no resume state of its own.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish arriving after a pause or a hand-off, which would
                // otherwise open MainActivity8 a second time.
                if (isPaused || isCanceled) return;
                //reproducimos nuestro sonido
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());}

                // The upcoming exercise's name is queued only when the "voz" preference is on; the
                // whistle above follows the "pito" preference the same way.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Vaciamos el progreso
                progressBar.setProgress(0);

                // Generamos el intent y hacemos el llamado
                Intent i = new Intent(Pause_8.this, MainActivity8.class);

                startActivity(i);
                // Zero enter and exit animations make the switch to the exercise screen immediate.
                overridePendingTransition ( 0, 0 );
                // Closes this activity and those below it with the same affinity, so back from
                // MainActivity8 does not return to this countdown.
                finishAffinity();

            }
        }.start();


        // Cerrar Rutina
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the lines after it pause the gif
                // and timer while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Compartir Información en otras redes sociales
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown before handing a plain-text message to the system
                // chooser.
                Intent sharing = new Intent(Intent.ACTION_SEND);
                sharing.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharing.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharing, "Share with"));
            }
        });



        //reanudamos el temporizador (timer) y la animación
        ImageView btn = findViewById(R.id.continuar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the countdown is already running, so a second timer cannot be
                // started alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Reanuda la animación del gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanuda la barra de progreso y temporizador si se ha pausado alguna vez
                long remainingTime = timeRemaining;

                // Needed because clearing isPaused lets a timer that has not yet hit its
                // self-cancelling tick keep running; without this, two timers could both finish
                // and open MainActivity8 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer at the saved remainder. For example, pausing at 23450 ms
                // resumes at 23450, showing "23" and progress 58.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            //calculamos la cantidad del progreso
                            int dif = (int) (l / (duration * 10));
                            // Still divides by the full duration rather than the remaining time,
                            // so the bar continues from the same fraction instead of jumping back
                            // to full.
                            progressBar.setProgress(dif);

                            // Actualiza el tiempo restante
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer's finish: a paused or handed-off countdown
                        // must not navigate.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        //Vaciamos el progreso
                        progressBar.setProgress(0);

                        // Generamos el intent y hacemos el llamado
                        Intent i = new Intent(Pause_8.this, MainActivity8.class);

                        startActivity(i);
                        overridePendingTransition ( 0, 0 );
                        finishAffinity();
                    }
                }.start();
            }
        });


        //finalizamos el temporizador (timer) y pausamos la animación
        ImageView btnParar = findViewById(R.id.pausa);
        btnParar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raises the flag; the running timer notices it on its next tick and cancels
                // itself, and timeRemaining keeps the value for continue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the scheduled timer stops itself and its finish cannot
                // launch MainActivity8 after this screen has moved back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Generamos el intent y hacemos el llamado
                Intent i = new Intent(Pause_8.this, MainActivity7.class);

                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so earlier activities in the
                // task stay on the back stack.
                finish();

            }
        });

        // Activamos nuestro botón de siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Skipping ahead raises both flags for the same reason as the left arrow,
                // preventing a later automatic launch of MainActivity8.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Generamos el intent y hacemos el llamado
                Intent i = new Intent(Pause_8.this, MainActivity8.class);

                startActivity(i);
                overridePendingTransition ( 0, 0 );
                finish();

            }
        });

        // Lanzamos nuestro publicidad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id must be set before loadAd is called in requestNewInterstitial.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad as soon as one is closed, so another is ready for the next exit.
                requestNewInterstitial();
            }
        });

        // First load, started in onCreate so an ad can be ready by the time the exit button is
        // pressed.
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        // Restarts the gif each time the screen becomes visible; it does not change isPaused or
        // the timer.
        super.onStart();
        //reproducimos el gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the animation while the screen is hidden; the countdown itself keeps running
        // unless paused.
        super.onStop();
        //detenemos el gif
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour without calling super, so back opens the close
        // dialog and pauses instead of leaving the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
        //detenemos el gif
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds a request marked for the test device and loads it into the shared interstitial; it is
     * called at startup and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the bottom banner with the same test-device request; the listener's callbacks are left
     * empty.
     */
    private void setUpBottomBanner(){
        // Request for Ads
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


    //cuadro de dialogo para scelta de cerrar rutina


    private class DialogCerrarRutina{
        /**
         * Builds and shows the dialog at once, so callers only need to create an instance; the
         * dialog itself never touches the timer.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it, leaving the countdown paused
            // until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Si pulso el boton cerrar del popup
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the timer stays paused.
                    dialog.dismiss();
                }
            });
            // Si pulso el boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task before opening the plan screen, so none of the workout
                    // screens stay behind it.
                    finishAffinity();
                    Intent salir = new Intent(getApplicationContext(), Clase5Nivel2Entreno13.class);
                    startActivity(salir);
                    mInterstitialAd.show();
                    // Marks the countdown as handed off so any still-scheduled timer callback
                    // returns without navigating.
                    isCanceled = true;

                    }
            });
            // Si pulso el boton continuar con rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only, like the close icon; resuming the countdown still needs the
                    // continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Resumes the banner together with the activity; the null check covers a call before onCreate
     * assigned it.
     */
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
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still scheduled from opening MainActivity8 after
        // this screen has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
