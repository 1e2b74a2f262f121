/*
 * Runs a 40-second countdown screen between MainActivity9 and MainActivity10. It shows the z66
 * name and its looping GIF, a banner ad, and a seconds label and progress bar driven by a
 * CountDownTimer ticking every 100 ms. At zero it may whistle and speak the name, then opens
 * MainActivity10 and calls finishAffinity. Pause, both info controls, share, close and Back set
 * isPaused, so the next tick cancels the timer while timeRemaining keeps the last value; Continue
 * builds a new timer from that value. Previous, Next and the quit dialog also set isCanceled, so
 * the running timer can no longer reach its navigation.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All screen state lives in the fields below and is shared by the two timer bodies and the button
 * listeners.
 */
public class Pause_10 extends AppCompatActivity {


    /**
     * Created and initialized in onCreate; every spoken prompt on this screen goes through
     * initQueue on this object.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also sets the progress scale, with duration * 10 ms per
     * progress unit.
     */
    private int duration;

    /**
     * Set by every control that freezes or leaves the screen. A tick that sees it cancels the
     * timer, and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Cleared only by Continue. It is set when the screen is being left for good, so no later tick
     * or finish can navigate.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; Continue uses it as the length of the
     * replacement timer. It starts at 0.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is what Previous announces. The other four become the extras for
     * DetailActivityClases, and ejercicioName is also spoken at the end of the count and on Next.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Registered through addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z65);

        ejercicioName = getResources().getString(R.string.z66);
        ejercicioDesc = getResources().getString(R.string.Desc_z66);
        // Asset file name; it is read here and also sent as the gif extra, so the detail screen
        // loads the same file.
        ejercicioGif = "z66.gif";
        // Used only as the video extra for DetailActivityClases.
        ejercicioVideo = "DAgKBDxyKpc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the view stays unset. onStart
        // and Continue still call startAnimation on it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer10 icon with colorRojo using SRC_IN, which keeps the icon's shape and
        // replaces its colour.
        ImageView imagen9 = (ImageView) findViewById(R.id.ejer10);
        imagen9.setImageResource(R.drawable.ic_ejercicios);
        imagen9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_12);

        // These locals are captured by the info listener below and sent as the titulo, desc, gif
        // and video extras.
        String titulo1 = ejercicioName;
        String desc1 = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen freezes the GIF and pauses the countdown. After returning, the
        // user must press Continue to resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must already be assigned, because this call loads the ad into it.
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40; the info dialog shows the same number as each row's seconds label.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) (findViewById(R.id.timer));

        ttsManager = new TTSManager();
        // Must run before any initQueue call, including those in the timer's onFinish and in the
        // button handlers.
        ttsManager.init(this);

        // 40 * 1000 = 40 000 ms; the int product is widened to long.
        final long milisInicio = duration * 1000;

        //Boton de informacion
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown. Closing it does not resume the count; Continue
        // does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases12NoEquip infoCuadro = new DialogInfoClases12NoEquip(Pause_10.this);
            }
        });

        //Hacer inicio de la rutina
        //temporizador del ejercicio
        countDownTimer = new CountDownTimer(milisInicio, 100) {
            // Runs about every 100 ms. Example: at 25 340 ms left, the label shows 25 340 / 1000 =
            // 25 and the progress is 25 340 / (40 * 10) = 63. So the bar falls from 100 at the
            // start toward 0.
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the timer cancels itself instead of updating, which
                // leaves timeRemaining at the last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    //Guardar el tiempo restante actual
                    timeRemaining = millisUntilFinished;
                } else
                    cancel();
            }

            public void onFinish() {
                // A paused or cancelled screen must not navigate; without this return, a late
                // finish could open MainActivity10 after the user paused or left.
                if (isPaused || isCanceled) return;
                //Sonido pito al terminar el contador
                if (sharedPref.getBoolean("pito", true)) {
                    // pito defaults to true, so the whistle plays unless the preference has been
                    // stored as false.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // voz also defaults to true; the spoken text is the name shown on this screen's
                // title.
                if (sharedPref.getBoolean("voz", true)) {
                    //validar si esta activa la voz
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }

                // The last tick can leave a small positive value on the bar, so it is cleared
                // explicitly.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                // overridePendingTransition(0, 0) then removes the switch animation.
                // finishAffinity closes this activity and those below it with the same affinity,
                // so Back from MainActivity10 does not return here.
                startActivity(intent);

                //cambiar animacion de entrada
                overridePendingTransition(0, 0);

                //eliminar estas activities del stack
                finishAffinity();
            }

        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, and the screen is paused next.
                // Choosing Continue inside the dialog only dismisses it; the count stays stopped
                // until the Continue button is pressed.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown too, so the screen is still paused when the chooser
                // returns here.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the screen is paused, so a tap while the timer is running cannot
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    //validar si esta activa la voz
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared along with isPaused so the new timer's ticks are not
                // cancelled straight away.
                isCanceled = false;

                //Hacer inicio del temporizador
                long tiempo = timeRemaining;
                // The old timer is cancelled before it is replaced, so only one instance can drive
                // the bar and reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining. Example: paused at 25 340 ms, the new timer runs 25
                // 340 ms, and because the progress formula still divides by duration * 10, the bar
                // resumes at 63 instead of 100.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            //Guardar el tiempo restante actual
                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }

                    // Same finish path as the first timer; if the destination or the prompts
                    // change, both bodies must be updated.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);

                        //cambiar animacion de entrada
                        overridePendingTransition(0, 0);

                        //eliminar esta activity del stack
                        finishAffinity();
                    }

                }.start();

            }
        });

        //BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The next tick sees this flag and cancels the timer; Continue later restarts from
                // timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //validar si esta activa la voz
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //BOTON PREVIOUS
        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set along with isPaused so the running timer cancels itself on its
                // next tick. Without it, the timer could still reach onFinish and open
                // MainActivity10 after the user has left.
                isCanceled = true;

                // This announces the name of the previous exercise, because the user is going back
                // to MainActivity9.
                String ejercicio0 = ejercicio0Name;
                if (sharedPref.getBoolean("voz", true)) {
                    //validar si esta activa la voz
                    ttsManager.initQueue(ejercicio0);
                }

                // Uses finish rather than finishAffinity, unlike the timer's finish path, so only
                // this activity is removed.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);

                //cambiar animacion de entrada
                overridePendingTransition(0, 0);

                //eliminar esta activity del stack
                finish();
            }
        });

        //BOTON NEXT
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set here for the same reason. It stops the old timer from firing
                // a second start of MainActivity10.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //validar si esta activa la voz
                    String sig = ejercicioName;
                    // Speaks the same name the timer's finish would speak, so skipping ahead
                    // sounds the same as waiting.
                    ttsManager.initQueue(sig);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);

                //cambiar animacion de entrada
                overridePendingTransition(0, 0);

                //eliminar esta activity del stack
                finish();
            }
        });
    }//create

    /**
     * Builds a request that flags DEVICE_ID as a test device and loads it into the banner. Both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerAdRequest);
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
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for instance after
        // DetailActivityClases. It leaves isPaused as it is, so the countdown stays stopped until
        // Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown itself is left alone.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It opens the quit dialog
        // and pauses the countdown instead.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner when the screen returns to the foreground; the null check covers
            // a banner that was never assigned.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, since Continue may have replaced the first one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cuadro de dialogo Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The class is an inner class, so its handlers can set isCanceled and call finish and
         * startActivity on this Pause_10.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // As in the info dialog, this must come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses the dialog and leaves the countdown paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag stops the running timer so it does not open MainActivity10 after the
                    // user has chosen to quit.
                    isCanceled = true;
                    //eliminar esta activity del stack
                    dialog.dismiss();
                    // finish removes this screen, so Back from Clase12Activity does not return
                    // here. Unlike the timer's finishAffinity, it leaves the activities below in
                    // place.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });

            // Continue inside the dialog only dismisses it; the countdown resumes only through the
            // screen's own Continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown last, after every handler is attached.
            dialog.show();
        }
    }

}
