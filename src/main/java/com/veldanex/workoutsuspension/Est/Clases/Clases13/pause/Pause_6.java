/*
 * Runs a 30-second countdown that shows one exercise's title, GIF and details. When time runs out
 * it announces that same name and opens MainActivity6. onCreate wires every button to two shared
 * flags: pause, info, share, close and the back key set isPaused, while the previous, next and
 * exit-dialog leave buttons set isCanceled. The running CountDownTimer reads both flags on each
 * 100 ms tick and cancels itself when either is set, keeping the last remaining time in
 * timeRemaining. Continue replaces that timer with a new one started from timeRemaining. The
 * banner ad follows the activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases13.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Est.Clases.Clases13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds at most one live countdown in countDownTimer; the flags below are read by that timer and
 * written by the click listeners and the exit dialog.
 */
public class Pause_6 extends AppCompatActivity {

    //ad google
    private AdView mBottomBanner;
    /**
     * Added to every ad request built in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    /**
     * Animated in onCreate and onStart; stopped by onStop and by each button that pauses the
     * countdown.
     */
    private GifImageView gifImageView;//gif
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; both timers also use it to scale remaining milliseconds onto
     * the bar, so the first timer and a resumed one share the same 0 to 100 range.
     */
    private int duration = 0;
    /**
     * Set by pause, info, share, close and the back key, and cleared only by continue; the timer
     * cancels itself at its next tick and onFinish will not navigate while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer that is still alive neither updates the views
     * nor opens MainActivity6; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continue restarts from this value, which
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Layout slots hidden in onCreate.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * ejercicio0Name is spoken only by the previous button; the other four describe the exercise
     * shown here and are passed to the detail screen.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, turning the device does not recreate the activity and restart the
        // countdown from 30.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name = previo
        ejercicio0Name = getResources().getString(R.string.est_25);

        //-------------------------------cambiar items------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.est_49);
        ejercicioDesc = getResources().getString(R.string.Desc_est_49);
        ejercicioGif = "est_49.gif";
        // Passed unchanged to the detail screen under the key video.
        ejercicioVideo = "4G_cnf3oEUk";

        //quitar items
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // GONE rather than INVISIBLE, so the hidden slots take no space in the layout.
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        //------------------------------------------------------------------------------------------------------------------

        //titulo
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed: the GIF view stays
        // empty and the rest of the screen still sets up.
        try {
            // The whole asset is read into memory because GifImageView is given a byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //items de la izquierda
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the colour only where the icon is opaque, so the shape stays and its own
        // colours are replaced.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //items que se muestran en detail
        ImageView Image = (ImageView) findViewById(R.id.image);
        //----------------------------------------cambiar item--------------------------------------------------------------
        Image.setImageResource(R.drawable.est_clases_13);

        // Copied into final locals so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick and stays stopped after the detail screen
                // closes, until continue is pressed.
                isPaused = true;

                Intent i = new Intent(Pause_6.this, DetailActivityClases.class);

                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        //ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //reiniciar textview
        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //progres bar
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar runs the other way as progress falls.
        progressBar.setRotation(180);//gira
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager.init(Pause_6.this);

        // Widened to long before multiplying: 30 seconds gives 30000 ms.
        long durationInMillis = (long) duration * 1000L;
        // Ticks every 100 ms, so a pause set by any button takes effect within about a tenth of a
        // second.
        long tick = 100L;

        countDownTimer = new CountDownTimer(durationInMillis, tick) {


            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    //Actualización del tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // Remaining time as a percentage: the divisor is duration*10 = 300, so 30000
                    // ms gives 100, 15000 ms gives 50 and 299 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualización del tiempo restante para continuar desde donde se pausó
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick ends this timer, so a paused or abandoned
                    // countdown stops updating the views and timeRemaining keeps the last unpaused
                    // value.
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or abandoned screen must not whistle, speak or open the next exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so whistle and voice are on until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String names = ejercicioName;
                    // Announces the title shown on this screen as MainActivity6 opens.
                    ttsManager.initQueue(names);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity6 does not return here; the previous and
                // next buttons use finish() instead.
                finishAffinity();

            }
        }.start();

        //cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina builds and shows the exit dialog; the object
                // itself is not kept.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                // Paused rather than canceled, so dismissing the dialog leaves the countdown
                // stopped until continue is pressed.
                isPaused = true;
            }
        });

        //compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means the countdown does not run out while the
                // user is sharing.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //reanudar
        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is also the state after the exit dialog, the info screen or share, since
                // all of them set isPaused.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer's onFinish advance to the next
                // screen.
                isCanceled = false;

                // The new timer starts from the last recorded tick, so the time between that tick
                // and the pause, under 100 ms, is counted again.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelled explicitly in case the old timer has not ticked since the pause
                    // and so has not cancelled itself.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, tick) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            //Actualización del tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same scale as the first timer because duration is unchanged: 12000
                            // ms left gives 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualización del tiempo restante para continuar desde donde se pausó
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String names = ejercicioName;
                            ttsManager.initQueue(names);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();

            }
        });

        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer notices it on its next tick and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        //previo
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isPaused stops the ticks, and isCanceled keeps a late onFinish from navigating
                // while this screen is being left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String prev = ejercicio0Name;
                    ttsManager.initQueue(prev);
                }
                // Going back opens MainActivity5, and its name is announced from ejercicio0Name,
                // which holds the previous exercise.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);//previo
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, so earlier activities stay on the back stack.
                finish();
            }
        });

        //siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String names1 = ejercicioName;
                    // Speaks the same name as onFinish, since both lead to MainActivity6.
                    ttsManager.initQueue(names1);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; a paused countdown stays paused until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key opens the exit dialog and pauses instead of closing the activity.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable exit dialog from its constructor; two of its buttons only
     * dismiss it, and one leaves the routine for Clase13Activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background, so only the content layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Acción del boton cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Acción del boton salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving, so the already paused timer cannot open MainActivity6
                    // afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() only schedules the close, so the startActivity call that follows
                    // still opens Clase13Activity.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                }
            });

            //Acción del boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    //ad
    private void setUpBottomBanner() {
        // Create an ad request.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //ad
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner.
            mBottomBanner.resume();
        }
    }

    //ad
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the activity's pause to the banner.
            mBottomBanner.pause();
        }
    }

    //ad
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so no tick touches the views and no finish starts an
        // activity after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
