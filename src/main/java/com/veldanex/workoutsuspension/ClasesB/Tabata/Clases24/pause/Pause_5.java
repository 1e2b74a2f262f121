/*
 * Shows a fixed 50-second rest countdown with the coming exercise's title, animated GIF and a
 * bottom ad banner, and opens MainActivity5 when the countdown runs out. The countdown callbacks
 * and the button handlers share isPaused, isCanceled and timeRemaining. Handlers only set the
 * flags, and the running timer cancels itself on its next tick, leaving timeRemaining as the point
 * a new timer resumes from. Arrow buttons jump to the previous or next exercise screen, while
 * close and back open a dialog that can leave for Clase24Activity. Whistle and voice cues play
 * only when the default shared preferences allow them.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.DialogInfoClases24;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set once in onCreate and used both for the starting time and to
     * scale the progress value on every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close and back handlers. A running timer checks it on
     * each tick and cancels itself, and onFinish returns early while it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves by an arrow or the exit dialog, so the old timer cannot announce or
     * open the next activity afterwards; only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continue restarts from this value, so a
     * paused countdown resumes where its last tick left it rather than at the full duration.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Text and asset names for the exercises; ejercicio0Name is only spoken by the left arrow, and
     * the other four are passed to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioVideo, ejercicioGif, ejercicioDesc;
    private GifImageView gifImageView;

    // Test device registered for ad requests.
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and stops the GIF before building DialogInfoClases24 with this
        // activity; the timer stays paused until continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases24 cd = new DialogInfoClases24(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_18);
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Quitar y poner gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // can't be read the exception is dropped and the rest of the screen is still set up
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer5);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the drawn pixels of the ejer5 indicator, leaving its transparent parts
        // untouched.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView backgroundImage = findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_b_11);

        //Intent DetailActivity
        final String titulo_2 = ejercicioName;
        final String desc_2 = ejercicioDesc;
        final String gif_2 = ejercicioGif;
        final String video_2 = ejercicioVideo;
        LinearLayout imageInfoButton = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so the rest does not run out while
        // that screen is in front.
        imageInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_2);
                intent.putExtra("desc", desc_2);
                intent.putExtra("gif", gif_2);
                intent.putExtra("video", video_2);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView titlePause = (TextView) findViewById(R.id.textPausa);

        titlePause.setText(R.string.preparate);
        // Preferences are read at each cue rather than cached, so a changed "pito" or "voz" value
        // takes effect on the next cue.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija del intervalo de descanso, en segundos.
        duration = Integer.parseInt(String.valueOf("50"));

        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so as the progress value drops it shrinks
        // from the opposite side.
        progressBar.setRotation(180);

        // Text Views
        textView = (TextView) findViewById(R.id.timer);

        // TextToSpeech Init
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counter -> Tiempo inicial convertido en milisegundos
        long mTimeLeftInMillis = ((long) (duration)) * 1000;
        // Ticks every 100 ms; each tick either shows the time or, once a handler has set a flag,
        // cancels this timer, so the handlers never have to reach the timer themselves.
        countDownTimer = new CountDownTimer(mTimeLeftInMillis, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49950 ms shows 49 and the last partial second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) is millis / 500 for 50 seconds, so 50000 ms gives
                    // 100, 25000 gives 50 and under 500 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Returns when a pause or jump has happened, so a finish arriving then neither
                // plays cues nor opens MainActivity5.
                if (isPaused || isCanceled) return;
                // Al terminar el descanso, lo pongo a cero y llamo a la siguiente actividad, MainActivity5.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech); //Text to Speech
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity5 cannot return here; the arrow handlers use plain finish instead.
                finishAffinity();
            }
        }.start();

        //Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; dismissing that dialog leaves the countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cd = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BottonShare
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share pauses first, since the chooser puts another activity in front while the
                // timer would otherwise keep running.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Contiuar_Button
        ImageView contButton = findViewById(R.id.continuar);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause; both flags are cleared before the new timer starts, or
                // its first tick would cancel it at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech); //Text to Speech
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's value, for example 32400 ms left restarts at 32400
                // ms with the bar at 64.
                long mTimeLeftInMillis = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the old timer in case it has not ticked since the pause, leaving a
                    // single live timer.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(mTimeLeftInMillis, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full duration, so the bar continues from the
                            // same fraction instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: guard, cues, reset bar, open
                    // MainActivity5 and clear the task below.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Al terminar el descanso, lo pongo a cero y llamo a la siguiente actividad, MainActivity5.
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech); //Text to Speech
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa_Button
        ImageView pausaButton = findViewById(R.id.pausa);
        // Only sets the flag; the running timer notices it on its next tick, within about 100 ms,
        // and cancels, so timeRemaining keeps that tick's value.
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech); //Text to Speech
                }
            }
        });

        //Flecha_Izquierda
        ImageView leftArrow = findViewById(R.id.left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags make the old timer cancel on its next tick and keep its onFinish from
                // opening MainActivity5 after this jump.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name before going back to MainActivity4.
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech); //Text to Speech
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Flecha_Derecha
        ImageView rightArrow = findViewById(R.id.right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Ends the rest early and opens MainActivity5 at once, announcing the same
                // exercise name the timer would.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech); //Text to Speech
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When this activity is brought to front then start the GIF animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF; the countdown is not paused here and keeps ticking while the screen
        // is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit dialog and a pause, so the back key alone
        // never finishes this activity.
        DialogCerrarRutina cd = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this request.
        final AdRequest request =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so ad loading and closing change nothing else on this screen.
        mBottomBanner.setAdListener(
                new AdListener() {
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
            // Forwards the activity lifecycle to the banner; the null checks cover a banner view
            // missing from the layout.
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
        if (countDownTimer != null) {
            // Cancels the timer so none of its callbacks run against a destroyed activity.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog in its constructor; callers only create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Close
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until continue on the main
                    // screen.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags the timer as cancelled before finishing, so a late onFinish cannot
                    // open MainActivity5, then returns to Clase24Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, only dismisses the dialog without resuming the timer.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
