/*
 * Runs a 25-second rest countdown before the next exercise of a class. It shows the upcoming
 * exercise's name and GIF and counts down on a progress bar and a text view. When time runs out it
 * plays a whistle and speaks the exercise name if the saved preferences allow, then opens
 * MainActivity4. The flags isPaused and isCanceled are shared by every button and both timers: a
 * tick that sees either flag set cancels its timer, and onFinish does nothing while either is set.
 * Resuming builds a new timer from timeRemaining, which only unpaused ticks update.
 */
package com.veldanex.workoutsuspension.Clases.Clases5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Clases.Clases5.DialogInfoClases5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases5.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so the click listeners and the replacement timer created on
 * continue can all read and change it.
 */
public class Pause_4 extends AppCompatActivity {
    /**
     * Pause length in seconds. It is also the base of the progress divisor, so the bar reads 100
     * when the full time is left.
     */
    private int duration;
    private ProgressBar progressBar;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, class info, close, share, pause, arrow and back actions, and cleared only
     * in the continue handler.
     */
    private boolean isPaused=false;
    private CountDownTimer timer;
    /**
     * Set by the arrows and the quit button so that a timer reaching zero afterwards never
     * navigates; cleared again on continue.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining=0;
    private GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloqueo de vista horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name of the earlier exercise, used only when the left arrow is pressed.
        ejercicio0Name = getResources().getString(R.string.z64);


        // Upcoming exercise: its name titles the screen and is spoken when the pause ends, and
        // together with the description, GIF file and video id it is forwarded to the detail
        // screen.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // ejer9 through ejer15 are set to GONE, so they take no space in the layout.
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The GIF is read whole from assets into a byte array for GifImageView. A read failure
            // skips setBytes and startAnimation, and the screen carries on without the animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        // ejer3 holds the view with id ejer4. It gets the exercises icon tinted red with SRC_IN,
        // which keeps the icon's shape and replaces its colors.
        ImageView ejer3 = findViewById(R.id.ejer4);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEjercicio = findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown. The next tick sees isPaused and
                // cancels the timer, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_4.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);


            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is fixed at 25 seconds; sharedPref is read only for the whistle and
        // voice switches.
        String timerValue = "25";
        duration = Integer.parseInt(timerValue);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the other side as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Los segundos se multiplican por 1000 para pasarlos a milisegundos
        long dur = duration * 1000;

        // The class info dialog pauses the countdown the same way. Nothing here clears isPaused,
        // so only the continue button resumes it.
        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5NoEquip(Pause_4.this);

            }
        });


        // Ticks every 100 ms. The text shows whole seconds left, truncated, so 24999 ms shows 24.
        // Progress divides by duration * 10 = 250, so 25000 ms gives 100 and 12500 ms gives 50.
        timer = new CountDownTimer(dur, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly. The first tick after isPaused or
                // isCanceled is set cancels it, which leaves timeRemaining at the last running
                // value.
                if (!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or a skip must not navigate, since
                // another screen may already be open.
                if (isPaused || isCanceled) return;
                // Both cues default to on when their keys have never been saved.
                boolean pitoPref = sharedPref.getBoolean("pito", true);
                if (pitoPref) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozPref = sharedPref.getBoolean("voz", true);
                if (vozPref) {
                    final String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(ejercicioActual);
                }
                progressBar.setProgress(0);
                final Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so going back from MainActivity4 does not return here.
                finishAffinity();
            }
        };
        timer.start();


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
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


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only while paused, so pressing it during a running countdown does
                // not start a second timer.
                if (!isPaused) return;
                boolean vozPref = sharedPref.getBoolean("voz", true);
                if (vozPref) {
                    final String continuarVoz = Pause_4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuarVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                // The running timer is cancelled, and the pause resumes with a fresh timer built
                // from the saved remaining time. timeRemaining is still 0 before the first tick.
                long reanudar = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Follows the same tick and finish rules as the first timer but counts from the
                // saved remaining time. Progress still divides by the full duration, so the bar
                // resumes at the same level: paused at 12400 ms, it resumes at 49.
                CountDownTimer timerContinuar = new CountDownTimer(reanudar, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{cancel();}

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioActual = ejercicioName;
                            ttsManager.initQueue(ejercicioActual);
                        }
                        progressBar.setProgress(0);
                        final Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                timerContinuar.start();
                // The field now points at the new timer, so onDestroy and a later continue cancel
                // this one.
                timer = timerContinuar;
            }

        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer is cancelled on its next tick, within about
                // 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean vozPref = sharedPref.getBoolean("voz", true);
                if (vozPref) {
                    final String pauseVoz = Pause_4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseVoz);
                }
            }

        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that a pending tick cancels the timer and onFinish returns
                // early once this screen is gone.
                isPaused = true;
                isCanceled=true;
                boolean vozPref = sharedPref.getBoolean("voz", true);
                if (vozPref) {
                    // Skipping back announces ejercicio0Name and opens MainActivity3. The other
                    // arrow announces the next exercise and opens MainActivity4.
                    final String ejercicioActual = ejercicio0Name;
                    ttsManager.initQueue(ejercicioActual);
                }
                final Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish closes only this pause screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }

        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward reaches the same screen as the countdown ending, without
                // waiting, without the whistle and closing only this activity.
                isPaused = true;
                isCanceled=true;
                boolean vozPref = sharedPref.getBoolean("voz", true);
                if (vozPref) {
                    final String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(ejercicioActual);
                }
                final Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }

        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, including on return from the
        // detail or share screens; the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit dialog and pauses instead of leaving. Because super is not called,
        // the default back action does not run.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //BANNER
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device, then loads it into the
        // bottom banner.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both overrides only call through to the base listener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume and pause follow the activity's own lifecycle calls.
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
        // Cancels whichever timer is current, the first one or the one made on continue.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Quit confirmation built on a plain Dialog, which is shown as soon as it is constructed. The
     * close icon and the continue button only dismiss it, so the countdown stays paused until the
     * screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The running timer must be stopped before leaving, or its onFinish would
                    // still start MainActivity4 after the user quit the class.
                    isCanceled=true;
                    dialog.dismiss();
                    // Leaves the pause screen and returns to the class screen, Clase5Activity.
                    Pause_4.this.finish();
                    Pause_4.this.startActivity(new Intent(getApplicationContext(), Clase5Activity.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
