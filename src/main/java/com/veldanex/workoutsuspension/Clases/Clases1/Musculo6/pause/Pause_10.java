/*
 * Runs a 40-second "get ready" countdown that shows the exercise named in ejercicioName (its title
 * and GIF) before opening MainActivity10. A CountDownTimer ticks every 100 ms and updates a
 * seconds label and a progress bar. The button handlers and the timer callbacks share the isPaused
 * and isCanceled flags, and timeRemaining holds the last ticked time so that Continue can build a
 * new timer from it. Pausing only sets a flag, and the timer cancels itself on its next tick. Left
 * and right jump straight to MainActivity9 or MainActivity10. Back and close open an exit dialog,
 * and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.DialogInfoClasesM6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Shared by onCreate, every button handler and onStart/onStop, which start and stop its
     * animation.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also feeds the progress divisor, so changing it rescales the
     * bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the countdown. Only the Continue button clears it
     * again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user navigated away. onFinish checks it so that a timer still running cannot
     * launch a second activity.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and changes only in onTick, so it always holds the last tick's
     * milliseconds-until-finish.
     */
    private long timeRemaining = 0;

    /**
     * The name spoken when the left button opens MainActivity9.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Set text
        ejercicio0Name = getResources().getString(R.string.z89);
        // Used as the on-screen title and as the spoken text when the countdown ends or right is
        // pressed.
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);

        //Ejercicio Gif
        ejercicioGif = "z91.gif";

        //Ejercicio Video
        ejercicioVideo = "z53Hkzkpvic";


        //Titulo Ejercicio
        TextView tituloCore = findViewById(R.id.titulo);
        // The header shows the exercise that comes next.
        tituloCore.setText(ejercicioName);


        //IMAGEN Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the view stays without an
        // image.
        InputStream inputStream = null;

        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }


        //Tipo de Ejercicio
        ImageView ejer10 = findViewById(R.id.ejer10);
        // The tint turns the exercise-type icon red.
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Circulo Decoracion
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);


        //Boton para mas info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout LayoutBotInstrucciones = findViewById(R.id.info);
        LayoutBotInstrucciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the details screen pauses the countdown. onStart later restarts the GIF
                // but does not clear isPaused, so the timer stays stopped until Continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent toDetailActivity = new Intent(Pause_10.this, DetailActivityClases.class);
                toDetailActivity.putExtra("titulo", titulo);
                toDetailActivity.putExtra("desc", desc);
                toDetailActivity.putExtra("gif", gif);
                toDetailActivity.putExtra("video", video);
                startActivity(toDetailActivity);

            }
        });


        //Pub
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is assigned, because setUpBottomBanner uses it directly.
        setUpBottomBanner();


        /*COUNTDOWN TIMER*/

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn mirrors its fill direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized with this Activity before any handler or timer callback can call initQueue
        // on it.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms. The multiplication is done in int and then widened to long.
        final long millisInFuture = duration * 1000;

        //Informacion Clases
        ImageView BotonInfoClases = findViewById(R.id.buttonInfoClases);
        BotonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses before showing the info dialog. Closing that dialog does not resume
                // anything.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClasesM6NoEquip(Pause_10.this);

            }
        });


        // Ticks every 100 ms. Keeping the reference lets Continue and onDestroy cancel it.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause takes effect lazily: the next tick, up to 100 ms later, cancels the
                // timer, and timeRemaining keeps the value from the tick before.
                if ((isPaused) || (isCanceled)) {
                    cancel();

                } else {
                    // Integer division truncates, so 39950 ms shows as "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 gives 50
                    // and 399 gives 0. The bar therefore runs from 100 down to 0.
                    int a = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(a);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Keeps a paused or canceled timer from whistling, speaking or navigating.
                if (isPaused || isCanceled) return;

                // The "pito" and "voz" preferences both default to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String previous = ejercicioName;
                    ttsManager.initQueue(previous);
                }

                progressBar.setProgress(0);
                // overridePendingTransition(0, 0) removes the switch animation. finishAffinity
                // also finishes the activities below this one in the task that share its affinity.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();


            }
        }.start();


        /*FIN COUNTDOWN TIMER*/


        ImageView BotonCerrar = findViewById(R.id.buttonClose);
        BotonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the exit dialog and pauses. If the dialog is dismissed without leaving,
                // the countdown stays paused.
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Boton para compartir app
        ImageView BotonShare = findViewById(R.id.buttonShare);
        BotonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share of the app's store link, sent through a chooser so the user
                // can pick the target app.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        ImageView BotonContinuar = findViewById(R.id.continuar);
        BotonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so repeated taps never start parallel timers.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String previo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(previo);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old timer before replacing it, so no earlier timer keeps ticking
                    // alongside the new one.
                    countDownTimer.cancel();
                }
                // Restarts from the saved time, but the progress formula still uses the full
                // duration, so the bar continues where it stopped. For example, resuming at 25300
                // ms shows 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if ((isPaused) || (isCanceled)) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int a = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(a);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: it is guarded by the flags, then plays
                    // sounds according to the preferences and opens MainActivity10.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String previous = ejercicioName;
                            ttsManager.initQueue(previous);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();


            }
        });


        /*FIN CUENTA REGRESIVA*/


        ImageView BotonPausa = findViewById(R.id.pausa);
        BotonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only sets the flag. The running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String posterior = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(posterior);
                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel on its next tick and keeps its
                // onFinish from also navigating.
                isCanceled = true;
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String posterior = ejercicio0Name;
                    ttsManager.initQueue(posterior);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this activity closes.
                finish();


            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and goes straight to MainActivity10.
                isCanceled = true;
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String posterior = ejercicioName;
                    ttsManager.initQueue(posterior);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even though the countdown
        // may still be paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Does not call super, so the back key never closes the screen directly. It opens the exit
        // dialog and pauses instead.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    //Dialogo Personalizado al querer cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * A non-static inner class, so its listeners can set isCanceled and call finish and
         * startActivity on the enclosing Activity.
         */
        private DialogCerrarRutina(final Context cont) {
            final Dialog dialog = new Dialog(cont);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // The close icon and Continue only dismiss the dialog. isPaused stays true, so the
            // countdown resumes only through the Continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Cierra la Actividad
                    isCanceled = true;
                    // isCanceled is set just before this, so any pending timer callback does
                    // nothing. The dialog is dismissed before the activity finishes, and then
                    // Clase1ActivityMusculo1 is opened.
                    dialog.dismiss();
                    finish();

                    Intent toClaseActivityMusculo1 = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(toClaseActivityMusculo1);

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


    private void setUpBottomBanner() {

        // Builds the banner request with the test device registered, then loads it into the
        // banner.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy calls mirror the activity lifecycle. The null
        // checks cover callbacks that arrive before onCreate has assigned the view.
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
        // Cancels the timer so that its callbacks cannot touch views or start activities after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
