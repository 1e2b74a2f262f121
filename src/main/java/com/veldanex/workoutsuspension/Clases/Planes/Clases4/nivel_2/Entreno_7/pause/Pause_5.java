/*
 * A timed rest screen between exercises that counts down 40 seconds while showing an exercise
 * title and looping GIF, then whistles, speaks the exercise name and opens MainActivity5. The
 * countdown, the pause, continue, skip, info and share buttons, and the close dialog all
 * coordinate through the shared flags isPaused and isCanceled and the saved timeRemaining. Any
 * button that stops the screen sets isPaused, and the running timer cancels itself on its next
 * tick. Continue then builds a fresh timer from timeRemaining. Lifecycle callbacks start and stop
 * the GIF and forward pause, resume and destroy to the banner ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.Clase4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.DialogInfoClases4Nivel2Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Created in onCreate before the countdown starts, because onFinish and the buttons queue
     * speech through it.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * Countdown length in seconds; both timers also use it as the progress divisor, so it must
     * stay non-zero.
     */
    private int duration;
    /**
     * Set by every control that interrupts the rest; a tick that sees it cancels its timer, and
     * only continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (skip left, skip right or exit), so neither onTick nor onFinish
     * moves on to the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick; continue restarts from this value, so it
     * may be up to one tick interval stale.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken only by the left button; ejercicioName is the title, the
     * detail-screen extra and the text spoken on finish and on the right button.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private AdView mBottomBanner;
    //test
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown while the info dialog is up; only the
                // continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                //abre nuevo dialogo
                new DialogInfoClases4Nivel2Entreno7(Pause_5.this);
            }
        });
        //Nombre de los ejercicios---------------------------------------------------------inicio
        // EJER
        ejercicio0Name = getResources().getString(R.string.z59);
        // EJER_5 (actual)
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // OTROS EJER
        ejer11=findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        // Markers ejer11 through ejer15 (ejer11 just above) are set to GONE, so they are hidden
        // and take no layout space.
        ejer12=findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13=findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14=findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15=findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);
        //Nombre de los ejercicios

        //Titulo del ejercicio
        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marcadores
        ImageView ejer5=findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with red while keeping its alpha, so the fifth marker
        // stands out as the current one.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imageView=findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // Info.ejercicio
        final String title_str = ejercicioName;
        final String desc_str = ejercicioDesc;
        final String gif_str = ejercicioGif;
        final String video_str = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; returning to this screen does
                // not resume it until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title_str);
                intent.putExtra("desc", desc_str);
                intent.putExtra("gif", gif_str);
                intent.putExtra("video", video_str);
                startActivity(intent);
            }
        });

        //--------------Inicialisar ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is found, because setUpBottomBanner uses that field
        // directly.
        setUpBottomBanner();
        //--------------Inicialisar ADMOB

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // sharedPreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);
        // init Variables
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180); // Rotar 180 grados
        textView = findViewById(R.id.timer);

        //Voz de sistema tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic: 40 * 1000 = 40000, which then widens to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a control sets either flag, the next tick cancels this timer instead of
                // updating the views.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39999 ms shows 39 and the final 999
                    // ms show 0.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    // The divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0: the bar shows the percent of the 40 seconds still left.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    // Saved on every tick so continue can restart from where the countdown
                    // stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Keeps a paused or cancelled timer from whistling, speaking or navigating if
                // onFinish still runs.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences default to true, so sound and speech are
                // on until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this,MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity5 does not return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose= findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; setting isPaused stops the timer
                // at its next tick while the user decides.
                new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");
                // Sharing also pauses the countdown, which stays stopped after the chooser closes
                // until continue is tapped.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remainingMillis = timeRemaining; // obtener los milisegundos restantes

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick rule as the first timer; its onFinish also checks the "pito"
                // preference.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            // The divisor is still the full duration, so resuming at 12000 ms sets
                            // the bar to 30 instead of refilling it.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent siguiente = new Intent(Pause_5.this,MainActivity5.class);
                        startActivity(siguiente);
                        overridePendingTransition(0,0);
                        // Same exit as the first timer: MainActivity5 opens with no animation and
                        // the task's activities below are closed.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The timer isn't cancelled here; it stops itself at the next tick, and
                // timeRemaining keeps the last ticked value for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also blocks onFinish, so the old countdown can't open MainActivity5
                // after the user goes back to MainActivity4.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent siguiente = new Intent(Pause_5.this,MainActivity4.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown runs out.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skipping forward goes to the same screen the countdown would open, but without
                // the whistle and with finish() instead of finishAffinity().
                Intent siguiente = new Intent(Pause_5.this,MainActivity5.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }
    @Override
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
        // Back doesn't leave the screen directly; it asks through the close dialog and pauses the
        // countdown in the meantime.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Building an instance builds and shows the dialog; no reference is kept, and the buttons act
     * on the enclosing activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it like buttonCerrar and
            // buttonContinuar: the rest stays paused until the continue button on the screen is
            // tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the countdown from opening the next exercise while this
                    // screen is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The activity is already finishing, but it can still start
                    // Clase4Nivel2Entreno7, which becomes the next screen.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno7.class));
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

    /**
     * Builds the ad request with DEVICE_ID registered as a test device and loads it into the
     * bottom banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner(){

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
        // The null checks let these callbacks run even if the banner was never set.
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
        // Cancelling here keeps a running timer from updating views or opening MainActivity5 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
