/*
 * Runs one timed exercise screen inside a workout sequence: it shows the exercise title and an
 * animated GIF from the assets, counts down 35 seconds on a text label and a progress bar, and
 * then moves on to the next rest screen. The isPaused and isCanceled flags and timeRemaining are
 * shared between the click handlers and the timer callbacks. Pausing only raises a flag, and the
 * next tick cancels the timer. Resuming builds a new timer from the last remaining time.
 * Finishing, skipping forward or going back all start a pause activity and finish this one, with
 * optional voice prompts and a whistle chosen by the "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Shared by onStart, onStop and most click handlers, so it must be assigned before any of them
     * can run.
     */
    private GifImageView gifImageView;
    /**
     * Exercise data fixed in onCreate; ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it is both the timer's start value and the divisor for the
     * progress bar percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the timer should be stopped; set by pause, info, share, close and back, and
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer that is still running can never call
     * onCountdownFinish after navigation has started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, which the continue button uses to restart the countdown;
     * it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and raises isPaused, so the next
                // tick cancels the timer until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous click listener below captures these values
        // for the detail screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView item7 = findViewById(R.id.ejer7);
        item7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail activity covers this one, so the countdown is paused first and does
                // not keep running in the background.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Slots ejer11 to ejer15 are hidden for this workout. Slot ejer7 above is marked with its
        // own icon.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        // Для проверки объявления на тестовом устройстве
        AdRequest adRequestBottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner(adRequestBottomBanner);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so tapping continue while the timer is already
                // running never starts a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared together with isPaused so that both checks in onTick and onFinish let
                // the new timer through.
                isCanceled = false;

                if (countDownTimer != null) {
                    // Stops any earlier timer before the field is overwritten, so two timers never
                    // drive the same label and bar.
                    countDownTimer.cancel();
                }
                // Запуск таймера с учетом оставшегося времени
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Если приостановка или отмена, останавливаем таймер
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives a percentage of the full duration, not of the resumed span:
                            // with 17500 ms left, 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Сохраняем оставшееся время
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // A paused or cancelled timer returns here without advancing, so only an
                    // uninterrupted countdown opens the next screen.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Voice prompts default to on when the preference has never been saved.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa); // главная кнопка паузы
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself, with timeRemaining kept at that tick's value.
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving so the old timer neither updates views nor
                // fires onCountdownFinish once this activity is finishing.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.pausa);
                    String introduction = ejercicioName;
                    // Speaks the pause prompt followed by this exercise's own name.
                    ttsManager.initQueue(texto + introduction);
                }

                // The left arrow goes back to Pause_7, and the right arrow goes forward to
                // Pause_8.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Отключаем анимацию при переключении
                overridePendingTransition(0, 0);
                // Finishing keeps exercise screens from piling up on the back stack as the user
                // steps through the sequence.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    // Unlike the left arrow, this announces the next exercise's name, matching
                    // where Pause_8 leads.
                    ttsManager.initQueue(texto + nextExercise);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                // Отключаем анимацию при переключении
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the reference is not used
                // afterwards.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                // Stays paused after the dialog closes, so the user has to press continue to
                // resume the countdown.
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so it fills from bottom to top as the remaining
        // percentage falls.
        progressBar.setRotation(180f); // задаем полоску таймера снизу вверх
        textView = findViewById(R.id.timer);

        // Created after the click listeners are registered, which is fine because they only reach
        // ttsManager when a button is clicked, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Built last because onTick writes to textView and progressBar, which are only assigned
        // just above; at 35 s it starts at 35000 / 350 = 100 and shows 35.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division cuts down to whole seconds, for example 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Сохраняем оставшееся время
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, for example after
        // returning from the detail screen.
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
        // super is not called, so back never leaves the screen directly; it shows the exit dialog
        // and pauses instead.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar, because the last tick may have left a small non-zero value.
        progressBar.setProgress(0);

        // The whistle defaults to on when the preference is unset.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext()); // sonido
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String texto = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(texto + nextExercise);
        }

        // This leads to Pause_8, the same target as the right arrow, so finishing the exercise and
        // skipping it end in the same place.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        // Отключаем анимацию при переключении
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation dialog tied to this activity; its buttons change the outer activity's
     * flags and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close and
            // continue buttons, leaving the exercise paused.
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
                    // приостанавливаем отсчет таймера
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears every activity in this task first, so the newly started plan screen
                    // is not stacked above the finished workout screens.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays true, so the countdown resumes
                    // only through the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner(AdRequest adRequest) {

        // Loads the request built in onCreate; the listener set afterwards has empty callbacks and
        // changes nothing.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's pause, resume and destroy calls follow the activity lifecycle; the null
            // checks cover callbacks that arrive before onCreate assigned it.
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
        // Cancels the last timer so it cannot tick against views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
