/*
 * Drives one exercise screen. It loads the exercise strings, GIF asset and equipment icon, starts
 * a 35-second countdown with 100 ms ticks, and navigates to a pause screen when the time runs out
 * or the user skips. A countdown is never paused in place: each interruption sets isPaused, the
 * timer's own onTick cancels it, and Play later builds a replacement from timeRemaining. The "voz"
 * and "pito" preferences gate the spoken prompts and the end whistle. The bottom ad banner follows
 * the activity's pause, resume and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise in the routine. A countdown runs for the exercise; when it ends,
 * or when the user taps right, the app moves on to Pause_10, and tapping left goes to Pause_9. The
 * two flags and timeRemaining below let a countdown stop itself and let Play start a new one from
 * where the last left off.
 */
public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Seconds for the exercise, fixed at 35 below. It sets the first timer's length and the
     * progress divisor duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //pause
    private boolean isPaused=false;
    /**
     * Raised only when the screen is leaving (left, right or exit), so a timer that has not yet
     * reached its next tick cannot update views or finish into Pause_10.
     */
    private boolean isCanceled=false;
    /**
     * Remaining milliseconds from the last tick that ran. It is 0 before the first tick, and Play
     * builds its timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and closing the dialog does not
                // resume it.
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases5Nivel1Entreno1(MainActivity9.this);
            }
        });

        // The next exercise's name is what the right button and the end of the countdown announce.
        ejercicioName=getResources().getString(R.string.z32);
        ejercicioDesc=getResources().getString(R.string.Desc_z32);
        ejercicioGif="z32.gif";
        ejercicioVideo="PCZJbQdYpsI";
        ejercicioNext=getResources().getString(R.string.z64);

        //Poner imagen en titulo
        int imageResId = R.drawable.clases_05;
        ImageView main=findViewById(R.id.image);
        main.setImageResource(imageResId);

        //Titulo
        TextView titulo = MainActivity9.this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the GIF view. On an IOException,
            // nothing else changes and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The exercise is shown without its animation
        }

        //Para el Boton InfoRutina
        final String titu = ejercicioName;
        final String des= ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;

        //Imagen herramienta
        int imageResId6 = R.drawable.ic_tool_8;
        // The equipment icon goes into the ejer9 view of the shared layout.
        ImageView ejer9=findViewById(R.id.ejer9);
        ejer9.setImageResource(imageResId6);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                // The detail screen gets the title, description, GIF asset name and video id. This
                // screen stays underneath with its timer paused.
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);
        String durationString = "35";
        // Always 35 here, so the first timer lasts 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(durationString);

        //Banner Bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton Play
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so repeated taps while counting down never create a
                // second timer.
                if (!isPaused) return;
                // Play starts a fresh countdown from timeRemaining. The earlier one is cancelled
                // here before the new one starts.
                gifImageView.startAnimation();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                isPaused =false;
                isCanceled=false;
                // For example, paused with 12300 ms left, the new timer runs 12.3 s and the bar
                // restarts at 12300 / 350 = 35.
                long millisInFuture = timeRemaining;
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long l) {
                        // A flag set since the previous tick makes the timer cancel itself, so the
                        // views and timeRemaining keep their last values.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 7000 ms
                            // gives 20, and under 350 ms gives 0. The displayed seconds are
                            // truncated, so 6999 ms shows 6.
                            int progress = (int) (((l) / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = l; // save the remaining time
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Rechecked because the time can run out after a flag is raised but before
                        // any tick cancels the timer. Without this check, a paused screen would
                        // still advance.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true when it was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }

        });

        //Boton Pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                // Only the flag changes here. The running timer notices it on its next tick,
                // within about 100 ms, and stops.
                isPaused =true;
            }
        });

        //Boton Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags go up before navigating, so a tick still pending cannot touch the
                // views or trigger onCountdownFinish.
                isPaused =true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String next=ejercicioName;
                    // The current exercise's name is appended straight after the pausa string,
                    // with no separator added here.
                    ttsManager.initQueue(sn + next);
                }
                // Left goes back to Pause_9. No transition animation plays, and this screen is
                // finished so it is not left on the back stack.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                MainActivity9.this.startActivity(intent);
                overridePendingTransition(0,0);
                MainActivity9.this.finish();
            }
        });

        //Boton Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused =true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    // The spoken prompt names the following exercise, since right moves forward to
                    // Pause_10.
                    String next=ejercicioNext;
                    ttsManager.initQueue(sn + next);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                MainActivity9.this.startActivity(intent);
                overridePendingTransition(0,0);
                MainActivity9.this.finish();
            }
        });

        //Cerrar rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor shows the dialog itself, so no reference needs to be kept.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        //Publicar Rutina
        ImageView publicar = findViewById(R.id.buttonShare);
        publicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares a plain-text store link through the system chooser, and the exercise
                // stays paused afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Progress values set on the bar are the remaining percentage, drawn with the bar turned
        // 180 degrees.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before onCreate returns, and so before any click listener above can call
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 35 * 1000 = 35000 is computed first and then widened to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (((l) / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = l; // save the remaining time
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Starts immediately, so the countdown begins as soon as the screen is created.
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        // The GIF restarts every time the screen becomes visible, such as on return from the
        // detail screen, even while the countdown stays paused.
        super.onStart();
        //GIF
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        //GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the close dialog and pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent background and shows it at the end of the
         * constructor. Its back key cancels it.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =(Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is raised first so the pending timer cannot finish into Pause_10
                    // while the task is being torn down.
                    isCanceled=true;
                    dialog.dismiss();
                    finishAffinity();
                    // After finishAffinity closes this activity and those below it with the same
                    // affinity, Clase5Nivel1Entreno1 is started from the application context.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog, and the countdown resumes only when Play
                    // is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared end step of every countdown. It plays the whistle if "pito" is enabled, announces the
     * next exercise if "voz" is enabled, then moves to Pause_10 and finishes this screen.
     */
    private void onCountdownFinish() {

        //TERMINA EJERCICIO
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless it was turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(sn + next);
        }
        // A finished countdown goes to Pause_10, the same target as the right button, without a
        // transition animation.
        startActivity(new Intent(MainActivity9.this, Pause_10.class));
        overridePendingTransition(0,0);
        MainActivity9.this.finish();
    }

    //Banner Bottom
    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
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

        //ADS
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner, and the null check skips this when no
            // banner view was found.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        //ADS
        if (mBottomBanner != null) {
            // Forwards the activity's pause to the banner, mirroring onResume.
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running timer from reaching onCountdownFinish and starting
        // Pause_10 after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        //ADS
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
