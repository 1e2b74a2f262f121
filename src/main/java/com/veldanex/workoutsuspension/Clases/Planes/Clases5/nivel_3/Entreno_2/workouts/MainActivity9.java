/*
 * Runs one timed exercise step of a guided workout. It shows the exercise's name and looping GIF,
 * counts down 50 seconds with a number and a progress bar, and then moves on to a pause screen.
 * Every button writes the shared flags isPaused and isCanceled, and the countdown reads them: once
 * either is set, the timer stops itself on its next tick. timeRemaining keeps the last value, so
 * the continue button can build a fresh timer from where the old one stopped. A natural finish or
 * the right arrow goes to Pause_15, the left arrow goes to Pause_9, and each finishes this
 * activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused means the user stopped the countdown and may resume it. isCanceled means the step
     * is being left, so onFinish must not navigate. Both start false so the first timer runs.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button builds its new
     * timer with this length. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * Length of the step in seconds. It also scales the progress value in both tick handlers.
     */
    private int duration;
    /**
     * Exercise data for this step, filled in onCreate. ejercicioNext is the name spoken when
     * moving on to Pause_15.
     */
    String ejercicioGif,ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioNext;
    private SharedPreferences sharedPref;
    //AdMob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the step and opens a dialog. The countdown halts on its next tick,
        // and only the continue button restarts it.
        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(MainActivity9.this);
            }
        });

        String Next,Name,Desc,Gif,Video;

        Name = getResources().getString(R.string.z32);
        Desc = getResources().getString(R.string.Desc_z32);
        Gif = "z32.gif";
        Video = "PCZJbQdYpsI";
        Next = getResources().getString(R.string.z64);

        // Final copies let the info row's click listener capture these values.
        final String titulo = Name;
        final String desc = Desc;
        final String gif = Gif;
        final String video = Video;
        ejercicioName = Name;
        ejercicioDesc = Desc;
        ejercicioGif = Gif;
        ejercicioVideo = Video;
        ejercicioNext = Next;

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo1 = (TextView) findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view. If the asset cannot be
        // opened or read, the IOException is ignored and the screen runs without the animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses first, so after returning the countdown stays stopped
        // until continue is pressed.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        ImageView iv11 = (ImageView) findViewById(R.id.ejer11);
        iv11.setVisibility(View.GONE);
        ImageView iv12 = (ImageView) findViewById(R.id.ejer12);
        iv12.setVisibility(View.GONE);
        ImageView iv13 = (ImageView) findViewById(R.id.ejer13);
        iv13.setVisibility(View.GONE);
        ImageView iv14 = (ImageView) findViewById(R.id.ejer14);
        iv14.setVisibility(View.GONE);
        ImageView iv15 = (ImageView) findViewById(R.id.ejer15);
        iv15.setVisibility(View.GONE);

        // Default preferences hold the "voz" and "pito" switches. Each check here treats a missing
        // key as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);

        // 50 seconds. Multiplied by 1000 below, this gives a 50,000 ms countdown.
        duration = Integer.parseInt("50");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before countDownTimer is replaced, so at most one
                // timer is referenced and running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining instead of the full 50 s. For example, if the step
                // was paused at 23,400 ms, the new timer counts down from 23,400 and first shows
                // 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining milliseconds divided by duration*10. With
                            // duration 50 the divisor is 500, so 50,000 ms gives 100, 25,000 gives
                            // 50 and 0 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer stopped by pause or cancel must not advance the workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Pause only sets the flag. The running timer notices it on its next tick and cancels
        // itself, keeping timeRemaining for continue.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        // Both flags are set before leaving, so the running timer stops and its onFinish does
        // nothing. Without them, a second navigation could follow this one.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto1 + texto2);
                }

                // Left goes to Pause_9 and speaks the current exercise name. Right and a natural
                // finish go to Pause_15 and speak the next name.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation, and finish() drops
                // this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto1 + texto2);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used afterwards. Pausing stops the countdown behind it.
                MainActivity9.DialogCerrarRutina dialogCerrarRutina = new MainActivity9.DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite side as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before any click listener can run, because clicks are delivered only after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);
        long timerDuration = duration * 1000;
        // The first countdown starts at once with the full 50,000 ms and ticks every 100 ms. Its
        // progress uses the same scale as the continue timer.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    /**
     * Restarts the GIF each time the activity becomes visible; onStop stops it again.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the step while the dialog is
        // open.
        MainActivity9.DialogCerrarRutina dialogCerrarRutina = new MainActivity9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    } // CIERRE -> public void onBackPressed()

    /**
     * Confirmation dialog for leaving the workout, built and shown in its constructor. Close and
     * Continuar only dismiss it, so the step stays paused until continue is pressed. Salir cancels
     * the step, then closes this activity and the same-affinity activities below it before opening
     * Clase5Nivel3Entreno2.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled first turns any later tick or finish of the running timer
                    // into a no-op.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    MainActivity9.this.startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    } // CIERRE -> private class DialogCerrarRutina

    /**
     * Runs only from an onFinish that found both flags false. It sets progress to 0, because the
     * last tick may leave a nonzero value. It then plays the whistle if "pito" allows and speaks
     * the pause cue with the next exercise's name if "voz" allows, then opens Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto1 = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto1 + texto2);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad with DEVICE_ID registered as a test device. The listener's callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest request;
        request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // The AdView receives the activity's resume and pause, so it runs only while the screen is
        // in front.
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
        // Cancelling the timer here keeps its callbacks from updating views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
