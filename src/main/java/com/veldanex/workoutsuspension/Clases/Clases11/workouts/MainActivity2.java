/*
 * Runs one timed exercise screen of a workout class: it shows the exercise title and an animated
 * GIF read from the app assets, counts down a fixed time, and then moves to a pause screen that
 * names the next exercise. Three fields carry the countdown state. isPaused and isCanceled are set
 * by the buttons and checked by every timer tick, which cancels its own timer once either is true;
 * timeRemaining is stored by each tick so the continue button can start a fresh timer from that
 * point. Voice cues and the whistle are each gated by a preference that defaults to true.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Clases11.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /*********************ANUNCIOS**************************/
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Loaded in setUpBottomBanner and paused, resumed and destroyed along with the activity
     * lifecycle.
     */
    private AdView mBottomBanner;

    /*********************VOZ**************************/
    private TTSManager ttsManager = null;

    /**********************DATOS*******************************/
    private SharedPreferences sharedPref;

    /**********************VARIABES*******************************/
    private long timeRemaining;
    /**
     * True after any interrupting button; a running timer then cancels itself on its next tick.
     * Only the continue button sets it back to false.
     */
    private boolean isPaused;
    /**
     * Holds the timer that is counting now. The continue button replaces it, and onDestroy cancels
     * it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set when this screen is being left. Like isPaused, it stops ticks, and it also makes
     * onFinish return so a cancelled timer cannot navigate a second time.
     */
    private boolean isCanceled;

    /**********************EJERCICIO*******************************/
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Filled in onCreate and used for the title, the GIF asset, the detail screen extras and the
     * spoken phrases.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken when the user moves forward or the countdown ends.
     */
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Portrait Mode
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z03);

        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_11);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reads the whole GIF asset into a byte array for the view. On IOException the view is
        // left without an animation and the screen carries on.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool = (ImageView) findViewById(R.id.ejer2);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen sets isPaused, so the countdown stops at its next tick
                // and resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It sets the total countdown time and the divisor for the
        // progress value.
        duration = Integer.parseInt("40");

        ImageView info_instructions = (ImageView) findViewById(R.id.buttonInfoClases);
        info_instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Mostrar ventana emergente
                DialogInfoClases11NoEquip ventana = new DialogInfoClases11NoEquip(MainActivity2.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue works only after something paused the countdown.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Inicia nuevamente el temporizador con el tiempo restante
                long remaining = timeRemaining;
                // The old timer may not have ticked since the pause, so it could still be
                // scheduled; once isPaused is false again it would keep counting alongside the new
                // one. Cancelling it first prevents that.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                mCountDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division drops the fraction, so 39950 ms shows as "39".
                            textView.setText("" + (millisUntilFinished / 1000));
                            // The divisor is duration * 10 = 400 for 40 seconds, so 40000 ms gives
                            // 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    @Override
                    public void onFinish() {
                        // A pause or exit that happens after the last tick must not trigger the
                        // move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                mCountDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume cue only when the "voz" preference is on.
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The running timer cancels itself within about one 100
                // ms tick, and timeRemaining keeps the value from its last tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });


        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para la pausa de la rutina
                isPaused = true;
                //Cancela el temporizador
                isCanceled = true;
                // Speaks the pause phrase followed by this exercise's name before opening Pause_2.
                if (sharedPref.getBoolean("voz", true)) {
                    String parte1 = getResources().getString(R.string.pausa);
                    String parte2 =  ejercicioName ;
                    String fraseCompleta = parte1 + parte2;
                    ttsManager.initQueue(fraseCompleta);
                }
                //Para la pausa
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                // finish comes after startActivity, so Back on the pause screen does not return
                // here.
                startActivity(intent);
                //Sin animacion de transicion
                overridePendingTransition(0, 0);
                //para que cuando el usuario termine todos los ejercicios y clikee el boton pausa
                //finalize la activity y no vuelva aqui
                finish();
            }
        });


        // Does the same as the countdown end in onCountdownFinish: it announces the next exercise
        // and opens Pause_3. It also raises both flags so the timer stops.
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para la pausa de la rutina
                isPaused = true;
                //Cancela el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String parte1 = getResources().getString(R.string.pausa);
                    String parte2 = String.valueOf( ejercicioNext);
                    String fraseCompleta = parte1 + parte2;
                    ttsManager.initQueue(fraseCompleta);
                }
                //Para la pausa
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                //Sin animacion de transicion
                overridePendingTransition(0, 0);
                //para que cuando el usuario termine todos los ejercicios y clikee el boton pausa
                //finalize la activity y no vuelva aqui
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and stops the countdown while it is shown.
                final DialogCerrarRutina ventana = new DialogCerrarRutina(MainActivity2.this);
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
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares the store link as plain text through the system chooser.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the other end as progress falls from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        /*********************VOZ**************************/
        ttsManager = new TTSManager();
        // Created after the listeners are set, which is fine because they only call it when
        // clicked.
        ttsManager.init(this);


        //Inicia el temporizador
        isPaused = false;
        // Both flags are cleared and timeRemaining is reset before the first timer starts.
        isCanceled = false;
        timeRemaining=0;

        // 40 seconds gives 40000 ms, ticking every 100 ms.
        long totalMillis = duration * 1000;
        mCountDownTimer = new CountDownTimer(totalMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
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
        };
        mCountDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown. super is not called, so Back never
        // closes the screen directly.
        final DialogCerrarRutina ventana = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the dialog. The dialog is cancelable, so it can also be
     * dismissed with Back.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown stays stopped until the continue
            // button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase11Activity.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: only dismisses, and the countdown remains paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Called only from a timer's onFinish while it is neither paused nor cancelled. The bar is set
     * to 0 because the last tick can leave a small value. The whistle and voice cue are each gated
     * by a preference. It then opens Pause_3 with no transition and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String parte1 = getResources().getString(R.string.pausa);
            String parte2 = String.valueOf( ejercicioNext);
            String fraseCompleta = parte1 + parte2;
            ttsManager.initQueue(fraseCompleta);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the bottom banner.
     * The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        //Configuracion:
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


    /**Estas 3 funciones sirve para la publicidad no quitarlas**/
    //onResume()
    //onPause()
    //onDestroy()
    @Override
    public void onResume() {
        super.onResume();
        //if available, call resume function
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity; the null checks cover a
            // banner that was never found.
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
        // Cancels the timer so it cannot tick or call onCountdownFinish after the activity is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
