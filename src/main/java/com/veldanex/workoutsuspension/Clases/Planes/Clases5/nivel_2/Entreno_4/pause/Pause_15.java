/*
 * Runs a short get-ready countdown before the next exercise, showing that exercise's name and
 * animation, then hands off to the next workout screen. onCreate loads the exercise, wires the
 * buttons and starts a 10 second CountDownTimer whose ticks update a label and a reversed progress
 * bar and save the time left. Two flags shared by every handler, isPaused and isCanceled, control
 * the timer: handlers only set them, the next tick cancels the timer, and Continue builds a new
 * timer from the saved remaining time. On finish it plays a whistle and speaks the name, each
 * depending on a preference, then moves on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name is the previous exercise, spoken when going back. The other four strings
     * describe the coming exercise and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops tick updates and blocks onFinish. isCanceled is also set when leaving the
     * screen, so a late finish callback cannot navigate a second time.
     */
    private boolean isPaused = false;
    private CountDownTimer progressBarCount;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick, and Continue restarts from this value. It stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means a rotation does not recreate the activity, which would rerun
        // onCreate and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Cuadro de info no equip.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening info pauses by flag only. The running timer is cancelled by its next
                // tick, and the user must press Continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno4 infoClases = new DialogInfoClases5Nivel2Entreno4(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z52);

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicno8 = findViewById(R.id.ejer8);
        ejercicno8.setImageResource(R.drawable.ic_ejercicios);
        ejercicno8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // These final local copies are what the listener captures, so later changes to the fields
        // would not alter what is sent.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top of this one, which stays paused behind it until
                // Continue is pressed.
                Intent detailIntent = new Intent(Pause_15.this,
                        DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo2);
                detailIntent.putExtra("desc", desc2);
                detailIntent.putExtra("gif", gif2);
                detailIntent.putExtra("video", video2);
                startActivity(detailIntent);
            }
        });

        //BANNER ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //PAUSE
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. A value of 10 gives a 10,000 ms timer below and a progress
        // divisor of 100.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as its value falls with the time left it drains from
        // the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration * 1000 ms, which is 10,000 ms here, with a tick every 100 ms.
        progressBarCount = new CountDownTimer(duration * 1000 * 1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds come from integer division: 9,950 ms shows 9, and 999 ms shows
                    // 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is millis / (duration * 10). At 10,000 ms it is 100 and at 5,000 ms
                    // it is 50, so for 10 seconds it runs from 100 toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // The value is saved only on live ticks, so after a pause it holds the time at
                    // the last tick before the flag was set.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel from inside the tick, because the pause and navigation handlers only
                    // set flags.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or a leave is ignored, so navigation happens
                // only once.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences both default to true, so the whistle and voice
                // play unless they were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoz = ejercicioName;
                    ttsManager.initQueue(textVoz);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so
                // pressing back on the next screen does not return here.
                finishAffinity();
            }
        };
        progressBarCount.start();

        //BOTONES
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses the countdown. The flag stays set if that dialog is
                // dismissed without leaving, so Continue is then needed to resume.
                DialogCerrarRutina confirmRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String urlPlayStore = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, urlPlayStore);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BUTTON CONTINUAR
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Sonido continuar.
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoz4 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textVoz4);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick is live.
                isPaused = false;

                isCanceled = false;

                // This local copy shadows the field. The new timer runs for the saved remainder;
                // for example, a pause at 6,300 ms resumes with a 6,300 ms timer.
                long timeRemaining = Pause_15.this.timeRemaining;

                // The old timer may not have ticked since the pause and so may not have cancelled
                // itself yet, so it is cancelled explicitly here.
                if (progressBarCount != null) {
                    progressBarCount.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                progressBarCount = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor still uses the full duration, so a resumed bar continues
                            // from where it stopped instead of refilling: 6,300 ms still maps to
                            // 63.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_15.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This is the same finish path as the first timer, so a change to one must
                        // also be made in the other.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textVoz = ejercicioName;
                            ttsManager.initQueue(textVoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                progressBarCount.start();

            }

        });

        //BUTTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here. The next tick sees the flag and cancels
                // it, leaving timeRemaining at its last live value.
                gifImageView.stopAnimation();
                isPaused = true;
                //Sonido Pausa.
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoz2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textVoz2);
                }
            }
        });

        //BUTTON LEFT ANTERIOR EJERCICIO
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first, so any tick or finish that fires before this activity
                // is gone does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textVoz = ejercicio0Name;
                    ttsManager.initQueue(textVoz);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so activities below this one stay in the
                // task.
                finish();

            }
        });

        //BUTTON RIGHT SIGUIENTE EJERCICIO
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textVoz = ejercicioName;
                    ttsManager.initQueue(textVoz);
                }

                // This goes to the same screen a normal finish opens, skipping the rest of the
                // countdown.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, whatever isPaused holds. The
        // countdown itself is not touched by onStart or onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close confirmation and pauses, the same as
        // the close icon.
        DialogCerrarRutina confirmRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request before it is loaded into the
        // bottom banner.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
        // Cancelling here stops ticks from updating views or navigating after the activity is
        // destroyed.
        if (progressBarCount != null) {
            progressBarCount.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // FUNCION CUADRO DE DIALOGO CERRAR
    private class DialogCerrarRutina {
        /**
         * Creating an instance shows a confirmation dialog. Only Salir leaves the routine; the
         * close icon and Continuar just dismiss, leaving the countdown paused until the Continue
         * button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // isCanceled is set before finishing so a pending timer finish cannot also
                    // navigate, and then Clase5Nivel2Entreno4 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent mainIntent = new Intent(getApplicationContext(),
                            Clase5Nivel2Entreno4.class);
                    startActivity(mainIntent);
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
}
