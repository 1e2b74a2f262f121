/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name and
 * looping gif, then whistles, speaks the name, opens MainActivity6 and closes the task below it.
 * The countdown, the click listeners and the close dialog all share the isPaused, isCanceled and
 * timeRemaining fields: any button that interrupts the rest sets a flag, and the running timer
 * cancels itself on its next tick. Resuming builds a fresh timer from timeRemaining. The left and
 * right arrows jump to the previous or next exercise screen, and the close dialog leaves for
 * Clase1ActivityMusculo1.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Length of the rest in seconds. It is used both to build the timer length in milliseconds and
     * as the divisor in the progress formula, so it must not be zero.
     */
    private int duration;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the matching device are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by every control that interrupts the rest. Only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set only when this screen is being left, by the arrows or the exit button. It also keeps a
     * late onFinish from opening MainActivity6.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is not paused, and used as the length of the timer that the
     * continue button starts. It keeps its last ticked value while paused.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time the continue button resumes. onDestroy cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * The exercise that follows this rest. Its gif and video values are passed to the detail
     * screen, and its name is spoken when the rest ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the left arrow goes back to MainActivity5.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bloquear la rotación a modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z22);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole gif is read from assets into a byte array because GifImageView is fed with
            // setBytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // si el gif no se puede leer, se sigue sin animación
        }

        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final local copies for the listener below. They hold the values from this point, so
        // later changes to the fields would not reach the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick. Returning from the detail screen does not
                // restart it; the continue button does.
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest is fixed at 40 seconds and does not depend on sharedPref.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar empties from the opposite end as the rest runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, well inside int range before widening to long.
        long timeInMillis = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM5NoEquip(Pause_6.this);
            }
        });

        // Ticks every 100 ms, so a flag set by a button takes effect within about one tick.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Si el temporizador está en pausa o cancelado, cancelar la cuenta regresiva
                    cancel();
                } else {
                    // Integer division drops the fraction: 39950 ms shows 39, and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the full rest that is left: 40000 ms gives 4000 / 40 = 100, and
                    // 20000 ms gives 2000 / 40 = 50.
                    int progress = (int) ((millisUntilFinished / 10) / duration);
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that was paused or left must not whistle, speak or navigate.
                if (isPaused || isCanceled) return;

                // Both sound preferences default to true, so the whistle and the voice are on
                // until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // obtiene el nombre del ejercicio
                    String text = ejercicioName;

                    // inicia el TextToSpeech
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Opens the next exercise without an animation. The task below this screen is then
                // closed.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and every activity below it in the task. Back
                // from MainActivity6 therefore does not return to the countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing this dialog with its continue button does not restart the countdown.
                // The continue arrow on the screen does that.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    // obtiene el texto a leer
                    String text = getResources().getString(R.string.sn_weiter);

                    // inicia el TextToSpeech
                    ttsManager.initQueue(text);
                }
                // Clears both flags, so a resume also works after an arrow or exit set isCanceled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a new timer from the last saved remaining time instead of resuming the
                // old one. The old one is cancelled first, so only one timer runs. The flags
                // are cleared just above, before start, so the new timer does not cancel on its
                // first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the time left. The progress formula still divides by
                // the full duration, so the bar carries on from where it stopped: 25000 ms left
                // gives 2500 / 40 = 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Si el temporizador está en pausa o cancelado, cancelar la cuenta regresiva
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished / 10) / duration);
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same end path as the first timer: whistle and voice by preference, then
                        // MainActivity6 and the task is closed.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            // obtiene el nombre del ejercicio
                            String text = ejercicioName;

                            // inicia el TextToSpeech
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not stopped here. It cancels itself on its next tick, and
                // timeRemaining keeps the last value it saved.
                isPaused = true; // pausa el temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    // obtiene el mensaje a leer
                    String text = getResources().getString(R.string.sn_pause);

                    // inicia el TextToSpeech
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navegar al ejercicio anterior (MainActivity5)
                isPaused = true; // pausa el temporizador
                // isCanceled makes the running timer cancel on its next tick. That keeps onFinish
                // from also launching MainActivity6 after this screen has moved to MainActivity5.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // obtiene el nombre del ejercicio
                    String text = ejercicio0Name;

                    // inicia el TextToSpeech
                    ttsManager.initQueue(text);
                }


                // Only this screen is closed with finish, unlike the finishAffinity used when the
                // countdown ends.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navegar al ejercicio siguiente (MainActivity6)
                isPaused = true; // pausa el temporizador
                // The timer is cancelled so this jump and onFinish do not both open MainActivity6.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // obtiene el nombre del ejercicio
                    String text = ejercicioName;

                    // inicia el TextToSpeech
                    ttsManager.initQueue(text);
                }

                // Goes straight to the exercise that would have followed the rest, skipping the
                // rest of the countdown.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the screen becomes visible again, for example on return from
        // the detail screen or the share chooser.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Maneja el botón de retroceso
    @Override
    public void onBackPressed() {
        // Si el usuario presiona el botón de retroceso, muestra el diálogo
        new DialogCerrarRutina(Pause_6.this);
        // Back does not leave the screen directly. It pauses the countdown and asks through the
        // close dialog.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets up a Banner ad, in this case a bottom Banner ad
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        final AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set the AdListener.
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
        // Keeps the banner in step with the activity lifecycle while this screen is not in the
        // foreground.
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
        // Cancels the current timer so no tick or onFinish runs on a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog itself. The object is not kept, so nothing else
     * refers to it after show.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog like its close icon. In each case the
            // countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown before leaving. Otherwise onFinish could still fire and
                    // open MainActivity6 over the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Started from the application context after finish, so the class screen opens
                    // in place of this one.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only. isPaused stays true, so the countdown needs the continue
                    // arrow to restart.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
