/*
 * Runs a 60-second rest countdown that shows the next exercise's GIF and title, then moves on to
 * MainActivity15 when time runs out. A CountDownTimer updates the seconds text and progress bar,
 * and the click handlers talk to it only through the shared fields isPaused, isCanceled and
 * timeRemaining. Pausing sets a flag, and the running timer cancels itself at its next tick.
 * Continuing starts a fresh timer from the last remaining time. The back and next arrows, the exit
 * dialog and the banner ad each bring their own navigation or lifecycle steps.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Plays the exercise animation decoded from an asset; it is stopped whenever the countdown is
     * paused or the activity stops.
     */
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicio0Name;
    /**
     * Total rest length in seconds; it is also the divisor base for the progress value in every
     * onTick.
     */
    private int duration;

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;


    /**
     * Set by info, detail, close, share, pause, back, next and the back key; the active timer
     * checks it on each tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (back, next, exit), so that a late onFinish does not also
     * open MainActivity15.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown; continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;

    /**
     * Added as a test device to each banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(Pause_15.this);
            }
        });

        ejercicio0Name =getResources().getString(R.string.z43);
        ejercicioName =getResources().getString(R.string.z75);
        ejercicioDesc =getResources().getString(R.string.Desc_z75);
        // Asset file name, read in full below and also passed to the detail screen.
        ejercicioGif ="z75.gif";
        ejercicioVideo ="sFNgGBd9M7w";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is loaded into memory before it is handed to the view. An
            // IOException is swallowed, so the timer and buttons are still set up without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){

        }

        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous detail listener can capture these values.
        final String titulo1 =ejercicioName;
        final String desc1 =ejercicioDesc;
        final String gif1 =ejercicioGif;
        final String video1 =ejercicioVideo;

        LinearLayout detail = (LinearLayout)findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four extras carry the same title, description, GIF and video values shown
                // here.
                Intent detail = new Intent(Pause_15.this, DetailActivityClases.class);
                detail.putExtra("titulo", titulo1);
                detail.putExtra("desc", desc1);
                detail.putExtra("gif", gif1);
                detail.putExtra("video", video1);
                startActivity(detail);
            }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds gives a 60000 ms timer that ticks every 100 ms.
        duration = Integer.parseInt("60");
        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress drains from the opposite end.
        progressBar.setRotation(180);
        textView =(TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer starts right away, so the countdown runs as soon as the screen opens.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59 and the last part of a
                    // second shows 0.
                    long seconds = leftTimeInMilliseconds / 1000;
                    textView.setText(String.valueOf(seconds));
                    // The divisor is duration*10 = 600, so 60000 ms gives 100 and 30000 ms gives
                    // 50.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    // This self-cancel is how pause takes effect: the flag is seen on the next
                    // tick, at most about 100 ms later, and timeRemaining keeps the last value
                    // shown.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that lands just before the end must not also advance to the next
                // exercise.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent continuar = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, leaving
                // MainActivity15 on top.
                finishAffinity();
            }

        }.start();

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Constructing the dialog shows it. Its continue and close buttons only
                    // dismiss it, so isPaused stays true and the countdown waits for the continue
                    // button.
                    DialogCerrarRutina DialogCerrar = new DialogCerrarRutina(Pause_15.this);
                    gifImageView.stopAnimation();
                    isPaused = true;

            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuarbtn = (ImageView)findViewById(R.id.continuar);
        continuarbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a prior pause the original timer is still running, so the press is
                // ignored.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Within 100 ms of pausing, the old timer may not have reached the tick that
                // cancels it, so it is cancelled here to keep two timers from driving the view.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so resuming at 30000 ms puts the
                // bar back at 50 instead of restarting it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            long seconds = leftTimeInMilliseconds / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, because pause or exit can also interrupt
                        // a resumed countdown.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent continuar = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(continuar);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausarbtn = (ImageView)findViewById(R.id.pausa);
        pausarbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops itself on its next tick, and continue
                // later rebuilds it from timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView back = (ImageView)findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that neither onTick nor onFinish of the running timer does
                // more work after this screen starts leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The back arrow announces ejercicio0Name and opens MainActivity14, while next
                    // announces ejercicioName and opens MainActivity15.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent continuar = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                // Unlike a natural finish, only this activity is finished; the rest of the task
                // stays.
                finish();
            }
        });

        ImageView next = (ImageView)findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent continuar = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Coming back from the detail or share screens restarts the GIF, but the countdown stays
        // paused until continue is pressed.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows a borderless exit-confirmation dialog in its constructor; no reference to
     * it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap closes the dialog just like its close button, leaving the
            // screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so a pending onFinish
                    // cannot start MainActivity15 on top of the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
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

    @Override
    public void onBackPressed() {
        DialogCerrarRutina DialogCerrar = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner once from onCreate; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner(){

        // Construct the request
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before onCreate has assigned the
        // banner.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from calling onFinish and opening MainActivity15
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
