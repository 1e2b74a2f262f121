/*
 * A rest screen that shows the next exercise's name and looping GIF, counts down 35 seconds on a
 * text label and progress bar, then whistles, speaks the exercise name and opens MainActivity3.
 * Every click handler and both timer instances share the isPaused and isCanceled flags. When a
 * handler sets either flag, the running timer cancels itself on its next tick and its onFinish
 * returns without navigating. Resuming builds a new timer from timeRemaining, the value the last
 * active tick stored. The left and right arrows skip to MainActivity2 or MainActivity3, and close
 * or back opens a dialog for leaving the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Read for the "pito" (whistle) and "voz" (voice) switches, and both are treated as on when
     * the key is absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Set by every handler that leaves or covers the countdown. Only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left for good, so a timer that reaches onFinish afterwards does
     * not start MainActivity3 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by active ticks, so after a pause it holds the milliseconds still to run. It
     * stays 0 if the countdown is paused before the first tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the exercise that the left arrow returns to. It is spoken when that arrow is tapped.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            // Freezes the GIF and sets the pause flag before opening the info dialog. The
            // countdown stays stopped until continue is tapped.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);


        // Describes the upcoming exercise. The name is shown as the title and spoken when the
        // countdown ends or the right arrow is tapped. The other fields are handed to the detail
        // screen.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from the app's assets into a byte array for the view. On an
        // IOException, setup simply continues past the catch.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imagenGrupo = findViewById(R.id.ejer3);
        imagenGrupo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the group icon's opaque pixels in the red colour resource.
        imagenGrupo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            // Opening the detail screen pauses the countdown. Because onStart restarts the GIF on
            // return, the animation runs again while the timer stays paused until continue.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Hides the exercise indicators ejer9 through ejer15 in this layout.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);




        // The rest length is fixed at 35 seconds rather than read from the preferences loaded
        // here.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end as the value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is initialised here, before any handler or timer callback queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convertir Segundos a Milisegundos
        long durationMillis = duration * 1000;

        // Crear un nuevo Timer
        timer = new CountDownTimer(durationMillis, 100) {
            // The seconds label uses integer division, so at 34 999 ms left it shows 34. The
            // progress divisor is duration * 10 = 350, so 35 000 ms gives 100 and 17 500 ms gives
            // 50.
            @Override
            public void onTick(long millisUntilFinished) {
                // Flags are checked on each tick. When either is set, the timer cancels itself and
                // timeRemaining keeps the last active value for continue to resume from.
                if (!isPaused && !isCanceled) {
                    // Actualiza la cuenta regresiva en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualiza el progreso en el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Si isPaused o isCanceled es true, deten el contador y no actualices el progreso
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against navigating after the user paused, skipped or left during the
                // final tick.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task with the
                // same affinity, so back from MainActivity3 does not return here. The arrow
                // handlers use plain finish() instead.
                finishAffinity();
            }
        };

        timer.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            // The close button pauses the countdown and shows the leave dialog. Dismissing the
            // dialog leaves the countdown paused.
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Sharing pauses the countdown first, so it does not run out while the chooser is
            // open.
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sharePlay = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharePlay);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the countdown is running is ignored, so only a paused countdown is
                // resumed.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }


                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would see a flag still set and cancel itself at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The remaining time is copied before the old timer is cancelled and replaced. The
                // new timer starts from the last stored value, for example 20 000 ms if the pause
                // came at 20 s.
                long remainingTime = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer, so pausing again stores a fresh
                        // timeRemaining for the next resume.
                        if (!isPaused && !isCanceled) {
                            // Actualiza la cuenta regresiva en el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza el progreso en el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si isPaused o isCanceled es true, deten el contador y no actualices el progreso
                            cancel();
                        }
                    }

                    // Mirrors the first timer's finish: it whistles, speaks and replaces the task
                    // stack down to MainActivity3.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };

                timer.start();

            }
        });


        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            // Pausing only stops the GIF and sets the flag. The timer notices the flag on its next
            // tick and cancels itself there.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            // Setting both flags stops the current timer from ticking further or navigating from
            // onFinish after this screen is finished.
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the countdown. It speaks and opens the same exercise that onFinish
            // would.
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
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
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Creating an instance is all it takes, because the constructor builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back dismisses the dialog the same way as Cerrar and Continuar,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The only dialog button that leaves the routine. It marks the countdown cancelled,
            // finishes this screen and opens the Clase6Nivel1Entreno8 screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
                }
            });

            // Dismissing does not clear isPaused, so the user still has to tap continue to resume
            // the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        };
    }


    private AdView mBottomBanner;

    /**
     * Builds an ad request that names DEVICE_ID as a test device and loads it into the bottom
     * banner found in onCreate.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Cancelling the timer here means no further tick or finish callback touches the views or
        // starts an activity once this screen is destroyed.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

}
