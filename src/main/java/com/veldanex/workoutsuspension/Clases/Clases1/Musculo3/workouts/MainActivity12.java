/*
 * Runs one timed exercise screen in a suspension-workout sequence. It shows the exercise title, a
 * looping GIF from assets and a 40-second countdown drawn as seconds text and a progress bar, with
 * an ad banner below. The countdown is driven by two shared flags, isPaused and isCanceled: every
 * handler that stops the workout only sets flags, and the running timer cancels itself on its next
 * tick. The continue button starts a fresh timer from the saved timeRemaining. When time runs out,
 * or on the left or right buttons, the screen speaks a cue if voice is enabled, opens a pause
 * screen and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it is used both to build the timer's total milliseconds
     * and to scale the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * While true, each tick cancels the timer instead of updating the views, and continuar can
     * restart it from timeRemaining.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen; together with isPaused it keeps a late tick or finish from
     * opening the next pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a live tick, so a resumed timer continues from where the
     * paused one stopped.
     */
    private long timeRemaining = 0;
    String ejercicioDesc, ejercicioName, ejercicioGif, ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Each exercise screen sets its own data here; ejercicioNext is the name spoken when
        // moving on to the following exercise.
        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";
        ejercicioNext = getResources().getString(R.string.z78);

        //Establecemos la imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        // titulo del ejercicio
        TextView myTextView = (TextView) findViewById(R.id.titulo);
        myTextView.setText(ejercicioName);

        //gif de ejemplo del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into a byte array because GifImageView is fed raw bytes rather
        // than an asset path.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // sin gif si el asset no se puede leer
        }

        // Final local copies let the anonymous listener below capture these values as they are at
        // this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown through the flag, so the time is kept for
        // when the user resumes.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Leer preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed at 40 seconds; the preferences read just above are not consulted
        // for it.
        String valorTiempoDefecto = "40";
        // obtener valor ---> valor por defecto
        duration = Integer.parseInt(valorTiempoDefecto);

        //info dialogo
        ImageView infoBtn = (ImageView) findViewById(R.id.buttonInfoClases);
        // Showing the info dialog pauses the timer the same way, without a spoken cue.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM3NoEquip(MainActivity12.this);
            }
        });

        //Barra inferior AD MOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btn = (ImageView) findViewById(R.id.continuar);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // solo se reanuda si el temporizador esta en pausa
                if (!isPaused) {
                    return;
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes the saved value before the old timer is cancelled, so the new timer starts
                // from the last tick's count.
                long timeRemaining = MainActivity12.this.timeRemaining;
                // Cancelling any previous timer keeps two timers from ticking and writing
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works through these flags: the next tick, at most 100 ms later,
                        // cancels the timer, and timeRemaining keeps the last value for resuming.
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percentage of the full duration still left: with duration
                            // 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and
                            // 399 ms gives 0. A resumed timer still divides by the full duration,
                            // so the bar continues from where it stopped.
                            int progress = (int) (millisUntilFinished / ((duration) * 10));
                            progressBar.setProgress(progress);
                            MainActivity12.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues depend on the "voz" preference, which counts as on when it has never
                // been set.
                if(sharedPref.getBoolean("voz",true)) {
                    String string_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string_weiter);
                }
            }
        });

        ImageView btn1 = (ImageView) findViewById(R.id.pausa);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the running timer notices on its
                // next tick and stops, leaving timeRemaining at its last value.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String string_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string_pausa);
                }
                isPaused = true;
            }
        });

        ImageView btn2 = (ImageView) findViewById(R.id.left);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the old timer stops and cannot call onCountdownFinish
                // after this screen has moved to the previous pause screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String string_pausa = getResources().getString(R.string.pausa);
                    String string_n = ejercicioName;
                    ttsManager.initQueue(string_pausa + string_n);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing zero resources removes the transition animation between the exercise and
                // pause screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn3 = (ImageView) findViewById(R.id.right);
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This goes to the same pause screen as a finished countdown, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String string_pausa = getResources().getString(R.string.pausa);
                    String string_n = ejercicioNext;
                    ttsManager.initQueue(string_pausa + string_n);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn5 = (ImageView) findViewById(R.id.buttonClose);
        btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing asks for confirmation in a dialog and pauses the workout while the
                // dialog is open.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser; the
                // countdown stays paused afterwards.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain in the opposite direction as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the listeners are attached; they only use it when
        // clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);

        // With duration 40 this gives 40000 ms, and the timer ticks every 100 ms.
        long time = duration * 1000;

        // This initial timer uses the same flag checks and progress formula as the one built by
        // the continue button.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If the workout was paused or left just as time ran out, no whistle, cue or
                // navigation happens.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible, starting in onStart and stopping in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the workout and asks for confirmation in the
        // same dialog as the close button.
        new MainActivity12.DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog entirely inside the constructor, so callers only create an
     * instance and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog cerrarRutina = new Dialog(context);
            cerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrarRutina.setCancelable(true);
            // The transparent window background lets the dialog layout supply its own shape.
            cerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView)cerrarRutina.findViewById(R.id.buttonCerrar);
            Button salir = (Button) cerrarRutina.findViewById(R.id.buttonSalir);
            Button continuar = (Button) cerrarRutina.findViewById(R.id.buttonContinuar);
            // Dismissing through the close icon or continuar leaves the workout paused until the
            // main continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarRutina.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the workout as cancelled so a pending tick or finish cannot open a
                    // pause screen after the user has gone back to the class list.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    cerrarRutina.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarRutina.dismiss();
                }
            });
            cerrarRutina.show();
        }
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly when the
        // countdown ends.
        progressBar.setProgress(0);
        // The whistle depends on the "pito" preference, which counts as on when it has never been
        // set.
        if (sharedPref.getBoolean("pito", true)) SoundPool
                .playWhistle(getApplicationContext());

        if(sharedPref.getBoolean("voz", true)) {
            String string_pausa = getResources().getString(R.string.pausa);
            String string_n = ejercicioNext;
            ttsManager.initQueue(string_pausa + string_n);
        }

        // On a natural finish the workout moves to the pause screen that comes before the next
        // exercise and closes this one.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice makes requests from that device receive test ads instead of live ones.
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomAdRequest);
        // Both ad callbacks are empty, so loading or closing an ad has no effect on the workout.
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
        // The banner follows the activity lifecycle; onPause and onDestroy forward to it in the
        // same way.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here keeps its ticks from updating views or navigating after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
