/*
 * Runs a 25-second rest countdown before exercise 6 of the routine. It shows the coming exercise's
 * title, a GIF loaded from the assets and a seconds counter with a progress bar, all driven by a
 * CountDownTimer that ticks every 100 ms. The button handlers and the timer callbacks share three
 * fields. The handlers set isPaused or isCanceled, and the running timer cancels itself on its
 * next tick. timeRemaining keeps the last remaining time, so the continue button can build a fresh
 * timer from it. A countdown that ends unpaused may whistle and speak the exercise name, depending
 * on the "pito" and "voz" preferences, and then moves on to MainActivity6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.DialogInfoClases3Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so the banner request marks this device as a
     * test device.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private AdView mBottomBanner;

    /**
     * Name of the exercise that follows this rest. It is used as the screen title, is spoken when
     * the countdown ends or the right button is pressed, and is sent to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken only when the left button goes back to MainActivity5.
     */
    String ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress bar: the divisor duration * 10
     * turns milliseconds left into a 0–100 value.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Set by every button that interrupts the rest. A running timer sees it on its next tick and
     * cancels itself, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. Like isPaused, it makes the timer cancel itself and
     * blocks onFinish from starting MainActivity6.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by onTick. The continue button uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not recreate the activity and restart
        // the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown. Nothing
                // here restarts them when the dialog closes; the continue button has to be
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3Nivel2(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        // SET NOMBRE DEL EJERCICIO
        final TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        // SET GIF DEL EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable GIF asset is swallowed here, so the screen still runs with an
        // empty GIF view.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Seleccionar el color del ejercicio
        final ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // This highlights the circle for exercise 6 in red so it marks the current position in the
        // routine.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //set imagen informativa del ejercicio
        ImageView imagenInfo = (ImageView) findViewById(R.id.image);
        imagenInfo.setImageResource(R.drawable.clases_b_03);

        //Enviar variables a DetailActivityClases al clicar en el layout
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info area pauses the rest and opens DetailActivityClases with the title,
        // description, GIF file name and video id as string extras.
        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //setear invisibles los circulos del fondo
        ImageView circle9 = (ImageView) findViewById(R.id.ejer9);
        circle9.setVisibility(View.GONE);
        ImageView circle10 = (ImageView) findViewById(R.id.ejer10);
        circle10.setVisibility(View.GONE);
        ImageView circle11 = (ImageView) findViewById(R.id.ejer11);
        circle11.setVisibility(View.GONE);
        ImageView circle12 = (ImageView) findViewById(R.id.ejer12);
        circle12.setVisibility(View.GONE);
        ImageView circle13 = (ImageView) findViewById(R.id.ejer13);
        circle13.setVisibility(View.GONE);
        ImageView circle14 = (ImageView) findViewById(R.id.ejer14);
        circle14.setVisibility(View.GONE);
        ImageView circle15 = (ImageView) findViewById(R.id.ejer15);
        circle15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Obtenemos las preferencias Shared
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duracion del timer
        duration = Integer.parseInt("25");

        //Set progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a round makes it fill and drain in the opposite direction to its
        // default.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Inicio TextToSpeech
        ttsManager = new TTSManager();
        // The TTS manager is set up here, before the timer starts and before any handler can call
        // initQueue on it.
        ttsManager.init(this);

        // Inicio timer
        long endTime = (long) duration * 1000;
        // Each tick checks isPaused and isCanceled and cancels the timer, which means a pause takes
        // effect within one 100 ms tick.
        countDownTimer = new CountDownTimer(endTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 25 * 10 = 250, so 25000 ms left gives 100, 12500 ms gives 50
                    // and 0 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on each running tick so a later resume starts from the last displayed
                    // time.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or canceled countdown must not play sounds or open the next exercise.
                if (isPaused || isCanceled) return;

                //comprobar si el pito esta activado
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS manager
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                // Reset progress bar
                progressBar.setProgress(0);

                // Run the next activity
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        //BOTON CERRAR RUTINA
        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only shows the exit dialog and pauses. Leaving the routine
                // happens in the dialog's exit button.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the app's store link, passed through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused. This keeps a second timer from starting while the first
                // one is still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long endTime = timeRemaining;
                // The old timer is canceled before the field is replaced, so only one timer
                // updates the views and can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but the length is the saved
                // remaining time instead of the full 25 seconds.
                countDownTimer = new CountDownTimer(endTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so the bar continues from where
                            // it stopped instead of refilling. With 10000 ms left it shows 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // TTS manager
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        // Reset progress bar
                        progressBar.setProgress(0);

                        // Run the next activity
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        Pause_6.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        //BOTON PAUSA
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag and stops the GIF. The running timer cancels itself
                // on its next tick, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });


        //BOTON ANTERIOR EJERCICIO
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes the running timer cancel itself on its next tick. Without it,
                // onFinish would still fire later and open MainActivity6 from an activity that has
                // already finished.
                isCanceled = true;

                // TTS manager
                if (sharedPref.getBoolean("voz", true)) {
                    // This announces the previous exercise, because the left button goes back to
                    // MainActivity5.
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                // Run the previous activity
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON SIGUIENTE EJERCICIO
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // This stops the pending countdown so that its onFinish does not start
                // MainActivity6 a second time.
                isCanceled = true;

                // TTS manager
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                //Run the next activity
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    } // Termina el onCreate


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
        // Back does not leave the screen directly. It shows the same exit dialog as the close
        // button and pauses the rest.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Setup de banner
    private void setUpBottomBanner() {
        // Builds the banner ad request with the test device id and loads it into the bottom
        // AdView.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events cause no action here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner when the activity comes to the front. onPause pauses it and onDestroy
        // destroys it.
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
        // Cancels the timer when the activity is destroyed, so it does not keep ticking or start
        // the next screen afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance creates and shows the exit dialog at once; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it the same way the close
            // icon does.
            dialog.setCancelable(true);

            final Window window = dialog.getWindow();
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets only the drawn shape of the dialog layout
            // appear.
            window.setBackgroundDrawable(colorDrawable);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The screen stays
            // paused until the continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as canceled before this activity finishes, then opens the
                    // Clase3ActivityNivel_2 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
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
    }


}
