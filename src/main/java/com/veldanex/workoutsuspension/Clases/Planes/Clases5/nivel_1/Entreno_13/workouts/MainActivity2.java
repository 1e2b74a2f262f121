/*
 * Runs one timed exercise screen. It shows a title, a GIF read from the assets, and a 40-second
 * countdown that updates a seconds label and a rotated progress bar every 100 ms. Pausing only
 * sets the shared isPaused flag. The running timer cancels itself on its next tick, and resume
 * starts a new timer from the saved timeRemaining. An uninterrupted finish, or the right arrow,
 * leads to Pause_3, and the left arrow leads to Pause_2. The "voz" and "pito" preferences, both
 * defaulting to true, decide whether speech and the whistle are used.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.DialogInfoClases5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each screen change from here is made by starting the next activity and finishing this one, so
 * only one exercise screen stays on the back stack.
 */
public class MainActivity2 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base for progress, so duration*10 maps
     * the remaining milliseconds onto 0..100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the timer callbacks check it to stop counting.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a pending tick or finish cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; resume uses it as the new timer
     * length.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // Dispositivo de pruebas de anuncios
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif,ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12,ejer13,ejer14,ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed to portrait, so a rotation does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses both the GIF and the countdown; only the resume
                // button starts them again.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno13 dialogInfoClases1 = new DialogInfoClases5Nivel1Entreno13(MainActivity2.this);
            }
        });


        ///////////////////////////////////GESTION DE EJERCICIOS
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z23);

        // Hides the ejer11 to ejer15 images for this exercise.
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
        ImageView ivImage = findViewById(R.id.image);
        ivImage.setImageResource(R.drawable.clases_05);
        TextView ivTitle = findViewById(R.id.titulo);
        ivTitle.setText(ejercicioName);

        //Set the gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before the view gets it. If opening or
        // reading fails, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copies into local variables so the click listener below captures these values.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(MainActivity2.this , DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        ///////////////////////////////////////////////CONFIGURACION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal "40", giving the same 40 seconds every time.
        duration =  Integer.parseInt(("40"));// Tiempo en segundos

        ////////////////////////////BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while paused, so tapping resume during a running countdown does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: if a pause is caught when 23,450 ms remain, the new timer runs for
                // 23,450 ms, and the label first shows 23 and then counts down from there.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                String part1;

                // Cancels any earlier timer so that two timers never both update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example: with duration 40 the divisor is 400, so 23,450 ms
                            // gives progress 58, 40,000 ms gives 100, and anything below 400 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // This is how pause takes effect: the next tick after the flag is set
                            // cancels the timer, which leaves timeRemaining at the value from the
                            // previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not trigger the whistle, the
                        // speech or the move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if(sharedPref.getBoolean("voz", true)) {
                    part1 = getResources().getString(R.string.sn_weiter);
                    String text = part1;
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does not cancel the timer directly; the next tick sees isPaused and cancels it.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String part1 = getResources().getString(R.string.sn_pause);
                    String text = part1;
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer's callbacks do nothing after
                // this screen is finished.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String part1 = getResources().getString(R.string.pausa);
                    String part2 = ejercicioName;
                    String text = part1 + part2;
                    ttsManager.initQueue(text);
                }

                // Pasar a la pantalla de pausa
                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                // Zero animations make the switch to the pause screen instant; finish removes this
                // exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String part1 = getResources().getString(R.string.pausa);
                    String part2 = ejercicioNext;
                    String text = part1 + part2;
                    ttsManager.initQueue(text);
                }

                // Pasar a la pantalla de pausa
                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
/////////////////////////////FIN DE LOS EJERCICIOS

        ImageView but1 = findViewById(R.id.buttonClose);
        but1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Its "continue" button
                // only dismisses it, so the countdown stays paused until resume is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareclient = findViewById(R.id.buttonShare);
        shareclient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // A 180° rotation makes the bar shrink from the other side as the progress value falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are registered; the listeners call it only on a click, which
        // comes after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms, with a tick every 100 ms.
        long millisInFuture = (duration * 1000);
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the resume timer; both must keep the same progress formula so
                // the bar does not jump after a resume.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished /(duration*10));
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows screen visibility here; the countdown state is not changed by onStart or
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
        // Back does not leave the screen directly. It pauses and asks for confirmation through the
        // close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Used only for its constructor's side effect of building and showing the dialog; no reference
     * is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Marks the exercise as cancelled so a timer that is still running cannot open
                    // the next screen. finishAffinity then finishes this task's activities before
                    // the plan screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno13.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from onFinish when neither flag is set. Progress is forced to 0 because the
     * last tick happens with up to 100 ms left, which can leave a nonzero value.
     */
    private void onCountdownFinish() {
            progressBar.setProgress(0);
            // The whistle and the spoken "next exercise" announcement are gated separately by
            // their preferences; both default to on when unset.
            if(sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(this.getApplicationContext());
            }
            if(sharedPref.getBoolean("voz", true)) {
                String part1 = getResources().getString(R.string.pausa);
                String part2 = ejercicioNext;
                String text = part1 + part2;
                ttsManager.initQueue(text);
            }
            Intent i = new Intent(MainActivity2.this, Pause_3.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }

    ///////BANNER
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener callbacks do nothing, so
        // ad loading never affects the countdown.
        AdRequest adRequest = new AdRequest.Builder()
                // Load ads into Test Ad Units
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                return;
            }

            @Override
            public void onAdClosed() {
                return;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is paused and resumed with it and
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
        // Cancelling here stops callbacks from touching views or starting activities after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
