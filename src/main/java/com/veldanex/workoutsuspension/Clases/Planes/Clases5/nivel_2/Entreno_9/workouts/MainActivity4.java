/*
 * Runs one timed exercise screen of a workout. It shows a title, a tappable detail link and a GIF
 * from assets, then counts down 40 seconds on a reversed progress bar and a seconds label. The
 * pause, resume, info, share, close and arrow handlers coordinate with the timer through two
 * shared flags, isPaused and isCanceled, which each tick checks to stop itself. Resume rebuilds
 * the timer from timeRemaining. When the count ends or the right arrow is tapped, the screen opens
 * Pause_5 and finishes; the left arrow opens Pause_4 instead. Back and the close button open a
 * dialog that can restart the workout's entry screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_9.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set once in onCreate. It is both the full timer length and the
     * divisor base of the progress formula, so it must not be 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by info, detail, share, pause, close, Back and both arrows. A tick that sees it cancels
     * its timer, and onFinish then skips onCountdownFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (either arrow or Salir), and cleared again by resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a running tick. Resume starts its new timer
     * from this value, not from the full duration.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloquear horientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick, so the count waits for the continuar button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno9(MainActivity4.this);
            }
        });

        //partes para editar ejercicios
        ejercicioName   =getResources().getString(R.string.z01);
        ejercicioDesc   =getResources().getString(R.string.Desc_z01);
        // The GIF name is an asset path opened below. The video id, title and description are only
        // forwarded to the detail screen.
        ejercicioGif    ="z01.gif";
        ejercicioVideo  ="qcRAk5ydfu0";
        ejercicioNext   =getResources().getString(R.string.z38);

        // Hides the ejer11 to ejer15 indicator images of the shared exercise layout.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05); // añadir imageView
        TextView titulo = findViewById(R.id.titulo); // añadir titulo
        titulo.setText(ejercicioName);// titulo

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array and handed to the view. An IOException is
            // caught and ignored, so the screen carries on without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);// gif ejercicio
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copies into final locals so the anonymous click listener below can capture them.
        final String titu=ejercicioName, des=ejercicioDesc, g=ejercicioGif, v=ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer4);
        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout ejercicio     = findViewById(R.id.info);

        ejercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // These preferences hold the "voz" (speech) and "pito" (whistle) switches read before
        // every spoken line or whistle. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);// GUARDAR DATOS
        // 40 seconds. Both timers and the progress formula use it: the first timer runs 40 × 1000
        // = 40000 ms.
        duration = Integer.parseInt("40");

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above; it loads the ad and attaches an empty
        // listener.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping while the timer runs does not restart the
                // count.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any old timer is cancelled before a new one is built from the saved remainder,
                // so only one timer writes to the label and bar.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer is stopped from inside its own tick by checking the flags; a
                        // pause or cancel takes effect on the next tick, at most 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds onto 100 down to 0. For example, 10000 /
                            // (40 × 10) = 25, and at the start 40000 / 400 = 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A pause or exit that landed after the last tick must not still trigger
                        // the move to the next screen.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                // TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created at the end of onCreate, before any click can reach
                    // this line.
                    ttsManager.initQueue(text);
                }
            }
        });

                ImageView pausa = findViewById(R.id.pausa);
                pausa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pausing does not cancel the timer directly. isPaused makes it cancel on
                        // its next tick while timeRemaining keeps the remainder for resume. The
                        // pause text is spoken on every tap, even when already paused.
                        gifImageView.stopAnimation();

                        // TEXT TO SPEECH
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                        isPaused = true;
                    }
                });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels itself instead of
                // later calling onCountdownFinish and opening Pause_5 as well.
                isPaused = true;
                isCanceled = true;

                // TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String siguente = ejercicioName;
                    // The spoken text pairs the pausa string with the current exercise name, while
                    // the screen opened is Pause_4.
                    ttsManager.initQueue(text + siguente);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                // Removes the transition animation so the screens swap at once, and finish() keeps
                // this screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // TEXT TO SPEECH
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String siguente = ejercicioNext;
                    ttsManager.initQueue(text + siguente);
                }

                // Same target and speech as the natural end of the countdown in onCountdownFinish,
                // but without the whistle.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's Continuar and close buttons only dismiss it, so the timer stays
                // paused until the continuar button is tapped.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShareFinal = findViewById(R.id.buttonShare);
        buttonShareFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of a store link, offered through a system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // PROGRESSBAR ZEIT
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);// Invertido
        textView = findViewById(R.id.timer);

        // TEXT TO SPEECH
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. The label shows whole seconds by integer division, so 39950 ms
        // displays as 39.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same formula as in the resume timer: remaining ms divided by duration × 10.
                    int progress = (int) (millisUntilFinished / (duration * 10)) ;
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, whatever the state of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. It opens the close dialog and pauses
        // the timer.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set. The bar is forced to 0 because
     * the last tick may leave a small value showing.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // PLAY SOUND POOL
            SoundPool.playWhistle(getApplicationContext());
        }
        // TEXT TO SPEECH
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String siguente = ejercicioNext;
            ttsManager.initQueue(text + siguente);
        }
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Inicializar el AdMob
    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID test device, then loaded into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad loading and closing have no effect on the timer or
        // screen.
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
        // Forwards the activity lifecycle to the banner view.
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
        // Cancelling here stops further ticks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its listeners can set isCanceled and call finishAffinity and
     * startActivity on the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog also dismisses it, the same as the close and Continuar
            // buttons, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled before leaving. finishAffinity then closes this activity and
                    // the ones below it with the same affinity in the task. Clase5Nivel2Entreno9
                    // is then started from the application context.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));

                }
            });

            // CONTINUAR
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
