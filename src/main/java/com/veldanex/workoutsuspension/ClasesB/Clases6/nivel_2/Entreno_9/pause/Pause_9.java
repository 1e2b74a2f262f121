/*
 * Runs the 50-second rest screen shown before the next exercise of this workout. It shows that
 * exercise's title and looping GIF, and counts down on a text timer and a reversed progress bar.
 * When the count ends it plays a whistle and speaks the exercise name (each only if enabled in
 * default shared preferences), then opens MainActivity9 and finishes this activity and those below
 * it with the same affinity. Two flags shared by every listener steer the countdown: isPaused
 * stops it and is cleared only by the Continue button, which starts a fresh timer from
 * timeRemaining, while isCanceled marks that the screen is being left so no finish handler moves
 * on. The side arrows jump to MainActivity8 or MainActivity9, and the close button and Back open
 * an exit dialog that can return to Clase6Nivel2Entreno9.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before the timer starts, so every later initQueue call
     * has a ready manager.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the info, close, share, pause and Back actions; only the Continue button clears it,
     * so a stopped countdown stays stopped after a dialog or the detail screen is closed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (arrows or exit) and cleared only by Continue; it keeps a
     * pending tick or finish from updating views or launching another activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last tick that ran while not paused; Continue builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it is also the divisor base for the progress value, so the bar
     * scales with it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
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
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog also stops the GIF and the countdown, which resumes only through
        // Continue.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno9 dialogInfo = new DialogInfoClases6Nivel2Entreno9(Pause_9.this);
            }
        });

        // The previous exercise's name is kept for the left arrow, and the next exercise's name is
        // used for the title and spoken cues.
        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        // Hides the exercise markers 11 to 15 for this workout.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory; on an IOException the view stays blank
            // and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN repaints the icon in colorRojo while keeping its alpha, so only its shape shows
        // in that color.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Copies held in final locals so the anonymous listener below captures these exact values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF file name and video id as extras; the countdown
                // stays stopped when the user comes back.
                Intent goToNextActivity = new Intent(Pause_9.this, DetailActivityClases.class);

                goToNextActivity.putExtra("titulo", title);
                goToNextActivity.putExtra("desc", desc);
                goToNextActivity.putExtra("gif", gif);
                goToNextActivity.putExtra("video", video);
                startActivity(goToNextActivity);
            }
        });

        // The banner field is declared further down; it must be assigned here before
        // setUpBottomBanner loads into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 seconds, so the timer below runs 50 * 1000 = 50000 ms and ticks every 100 ms.
        String pause = "50";
        duration = Integer.parseInt(pause);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the time runs down.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 49999 ms shows 49.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration * 10 to get the percentage left: with duration 50 the
                    // divisor is 500, so 50000 ms gives 100, 25000 ms gives 50 and 0 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only live ticks store the time, so a pause keeps the last value for
                    // Continue.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or cancelled, the first tick that sees the flag stops this timer
                    // rather than letting it run on hidden.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches the end just after a pause, an arrow press or exit must not
                // advance to the next exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_9.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAleman = ejercicioName;
                    ttsManager.initQueue(textoAleman);
                }
                progressBar.setProgress(0);
                Intent goToNextActivity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(goToNextActivity);
                overridePendingTransition(0, 0);
                // Started before finishing so the next exercise replaces this screen;
                // finishAffinity also closes the activities below it with the same affinity.
                finishAffinity();
            }
        }.start();

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once; the countdown and GIF are stopped
                // while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses like the other actions, so the user must press Continue after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView boton_iniciar = findViewById(R.id.continuar);
        boton_iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only works after a pause; resuming also clears isCanceled so the new
                // timer's guards let it tick and finish.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Any earlier timer is stopped first so only the new one updates the views.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long timeRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + timeRemaining / 1000);
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            // The parameter shadows the field, so the outer instance is named
                            // explicitly to store the value.
                            Pause_9.this.timeRemaining = timeRemaining;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish path as the first timer: whistle, spoken next exercise name,
                    // then MainActivity9 and finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_9.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoAleman = ejercicioName;
                            ttsManager.initQueue(textoAleman);
                        }
                        progressBar.setProgress(0);
                        Intent goToNextActivity = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(goToNextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and sets the flag; the running timer stops itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView boton_izda = findViewById(R.id.left);
        boton_izda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the abandoned countdown neither ticks nor finishes into a
                // second activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAleman = ejercicio0Name;
                    ttsManager.initQueue(textoAleman);
                }
                Intent goToNextActivity = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(goToNextActivity);
                overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so only this screen is closed when going back
                // to MainActivity8.
                finish();
          }
        });

        ImageView boton_dcha = findViewById(R.id.right);
        boton_dcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and moves on at once; the spoken cue is the next exercise's name,
                // matching what the timer would say.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAleman = ejercicioName;
                    ttsManager.initQueue(textoAleman);
                }
                Intent goToNextActivity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(goToNextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the screen becomes visible and stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and stops the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A helper whose constructor builds and shows the exit dialog; it keeps no state of its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the Close and
            // Continue buttons, leaving the countdown stopped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

            Button boton_salir = dialog.findViewById(R.id.buttonSalir);
            Button boton_continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            boton_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as leaving so the stopped timer cannot finish into
                    // MainActivity9.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the workout's overview screen; this activity is already
                    // finishing.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });

            boton_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays stopped until the main Continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Registers DEVICE_ID as a test device on this request before it is built.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad loading has no effect on the screen.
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
        // The null checks keep these lifecycle calls safe if the banner was never found.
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
        // Cancelling here keeps a running timer from finishing and starting MainActivity9 after
        // this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
