/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title, an animated GIF and
 * a banner ad, counts down 35 seconds with a seconds label and a progress bar, and then opens
 * Pause_8. The timer callbacks and the click handlers share the isPaused, isCanceled and
 * timeRemaining fields. Every interrupting handler sets isPaused, the running timer cancels itself
 * on its next tick, and continuar builds a fresh timer from timeRemaining. The left and right
 * arrows and the exit dialog set isCanceled and leave the screen, so no leftover timer can
 * navigate afterwards.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner; nothing else in this class
     * reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * progressBar and textView are assigned near the end of onCreate, after the listeners that use
     * them are registered; this works because clicks and timer ticks are only delivered once
     * onCreate has returned.
     */
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Created and initialised in onCreate; every use first checks the "voz" preference, which
     * defaults to true.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. Besides sizing the first timer, it is the fixed scale of the
     * progress value in both timers, so a resumed timer still measures against the full length.
     */
    private int duration;

    /*Anuncio*/
    private AdView mBottomBanner;
    /**
     * Set by every handler that interrupts the exercise and cleared only by continuar; the tick
     * callbacks read it to stop themselves and onFinish reads it to skip onCountdownFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog; continuar clears it again, and the
     * callbacks always test it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts from this value, so it
     * can lag the true remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    /**
     * Filled in onCreate; the left button announces ejercicioName, while the right button and the
     * countdown end announce ejercicioNext.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the animation and pauses the countdown before the info dialog opens;
                // nothing here resumes it, so the user continues with the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;
               new DialogInfoClases5Nivel1Entreno11(MainActivity7.this);


            }
        });

        /*Mostrar datos del ejercicio en esta actividad*/
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

         /*Gif*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if it cannot be opened,
        // the IOException is swallowed and the countdown runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Snapshots of the exercise data, captured by the detail listener below and passed as the
        // titulo, desc, gif and video extras.
        final String titulo_descripcion = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer_7 = (ImageView) findViewById(R.id.ejer7);
        ejer_7.setImageResource(R.drawable.ic_tool_8);


        final LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opening the detail screen pauses the countdown; on return, onStart restarts only
                // the GIF, not the timer.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo_descripcion);
                intent.putExtra("desc",descripcion);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                MainActivity7.this.startActivity(intent);


            }
        });

        //obtain settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //fixed exercise duration in seconds
        duration = Integer.parseInt("35");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();





        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so pressing it during a running countdown cannot start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field and holds milliseconds, which is why the progress
                // line below names MainActivity7.this.duration to reach the seconds field.
                long duration = timeRemaining;

                // Cancels the old timer in case it has not yet reached the tick on which it would
                // cancel itself; otherwise two timers could update the label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34 999 ms left shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Share of the full exercise still left: with duration 35 the divisor
                            // is 350, so 35 000 ms gives 100, 20 000 ms gives 57, and anything
                            // under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity7.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A pause or cancel that lands after the last tick still blocks the move
                        // to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag stops the countdown: the running timer cancels itself at its next
                // tick, within 100 ms, and timeRemaining keeps the last ticked value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView izquierdo = (ImageView) findViewById(R.id.left);
        izquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and turns its onFinish
                // into a no-op, so it cannot open Pause_8 once this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioName;
                    // Announces the pause text followed by the current exercise name; the right
                    // button and the countdown end name the next exercise instead.
                    ttsManager.initQueue(text + text1);
                }


        // Left goes back through Pause_7, while right and the natural end of the countdown go on
        // to Pause_8.
        Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                MainActivity7.this.startActivity(intent);
                // No transition animation; finish() removes this screen from the back stack, so
                // Back from the next screen does not return here.
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();
            }
        });
        ImageView derecho = (ImageView) findViewById(R.id.right);
        derecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same shutdown as the left button: both flags are set before going forward, so
                // the old timer cannot also fire onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioNext;
                    ttsManager.initQueue(text + text1);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                MainActivity7.this.startActivity(intent);
                MainActivity7.this.overridePendingTransition(0, 0);
                MainActivity7.this.finish();

            }
        });

        /*BOTON ATRAS E INFO*/
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(  View v) {
                // The dialog is shown and the exercise paused; the dialog's continue choice only
                // dismisses it, so the countdown stays paused until continuar is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the exercise like the info screens and opens a chooser for a
                // fixed plain-text message.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        //initialize progress bar and text views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it fills in the opposite direction to the unrotated
        // widget as the remaining share falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);



        /*TEXT TO SPEECH*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //calculate duration in milliseconds
        long milliseconds = duration * 1000;

        //initialize timer and start timer
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever isPaused holds,
        // so the animation can run while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses the exercise.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //do something on finish of countdown (in this case open next activity)
    private void onCountdownFinish() {
        // The last tick can leave a small value such as 1 (400 ms / 350), so the bar is set to
        // empty explicitly.
        progressBar.setProgress(0);


        // The whistle and the spoken announcement each depend on their own preference, and both
        // default to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text1 = ejercicioNext;
            ttsManager.initQueue(text + text1);
        }

        // Natural end of the exercise: the same Pause_8 target as the right button.
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }



    /*ANUNCIO*/

    /**
     * Preparamos el anuncio
     */
    private void setUpBottomBanner() {
        //solicitamos el banner al SDK de Google Ads, con nuestro EmulatorDeviceID
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        //declaramos unos métodos callback, útiles para realizar acciones cuando el anuncio se haya cerrado, o haya cargado
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    /**
     * Se llama cuando la activity se reanuda. Reiniciamos el banner
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausamos los banner, cuando el AD no está visible al usuario
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destruimos la activity y los registros del Ad
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any timer still running so that it stops calling back into this destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
        /*CUADRO DIALOGO CIERRA RUTINA*/

    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown while the object is constructed; callers never keep the
         * instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back also just dismisses the dialog and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continua = (Button) dialog.findViewById(R.id.buttonContinuar);

            Buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any late timer callback from navigating; finishAffinity
                    // closes this activity and those below it in the task before
                    // Clase5Nivel1Entreno11 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));
                }
                    });
            continua.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
