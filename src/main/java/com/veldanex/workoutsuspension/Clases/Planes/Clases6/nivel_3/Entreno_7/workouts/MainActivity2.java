/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a looping GIF loaded
 * from assets and a 40-second countdown with a progress bar and seconds label, plus an ad banner
 * and optional spoken cues. The buttons, dialogs and timers share two flags, isPaused and
 * isCanceled. Pausing only sets a flag; the running CountDownTimer sees it on its next tick and
 * cancels itself, leaving timeRemaining at the last value it recorded, and the play button then
 * starts a new timer from that value. A countdown that ends unpaused, or the next button, opens
 * Pause_3, and the previous button opens Pause_2; each of these paths finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.Clase6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.DialogInfoClases6Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    //ID DISPOSITIVO
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Nombre del ejercicio + Descripción + gif + id video + nombre ejercicio siguente
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //GIF
    private GifImageView gifImageView;

    // Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whole exercise length in seconds, used as the divisor that turns remaining milliseconds into
     * progress: with 40, 40000 ms / 400 gives 100 and the value falls to 0 as time runs out.
     */
    private int duration;
    /**
     * Starts false because a countdown begins in onCreate; the play button acts only while this is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so late timer callbacks neither update views nor
     * navigate.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time written by a tick, in milliseconds; the play button resumes from it.
     */
    private long timeRemaining = 0;

    //Preferencias
    private SharedPreferences sharedPref;

    //AdMob
    private AdView mBottomBanner;

    //Voice
    private TTSManager ttsManager = null;

    //Imagenes
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set Content View WorkOut
        setContentView(R.layout.activity_clase_ejercicio);

        //Obtenemos el acceso al botón info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Configure los oyentes de clic para los botones de información
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GIF ANIMATION
                gifImageView.stopAnimation();
                // Setting the flag stops the countdown at its next tick and makes the play button
                // active again.
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(MainActivity2.this);
            }
        });

        // NOMBRE del ejercicio + Descripción + gif + id video + nombre ejercicio siguente
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, opened through getAssets when the GIF is loaded below.
        ejercicioGif = "z15.gif";
        // Passed unchanged to the detail screen in the "video" extra.
        ejercicioVideo = "SzlE8B9SV6U";
        // Name of the following exercise, spoken on finishing or on pressing next.
        ejercicioNext = getResources().getString(R.string.z32);

        // Imagenes ejercicios
        ejer11 = findViewById(R.id.ejer11); // oculta
        ejer12 = findViewById(R.id.ejer12); // oculta
        ejer13 = findViewById(R.id.ejer13); // oculta
        ejer14 = findViewById(R.id.ejer14); // oculta
        ejer15 = findViewById(R.id.ejer15); // oculta

        // Esconder imagenes
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        // Set Pictures
        ImageView img1 = findViewById(R.id.image);
        img1.setImageResource(R.drawable.clases_06);

        // Título del ejercicio
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // GIF ANIMATION
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view; if the asset cannot
        // be read, the exception is ignored and the countdown still runs without animation.
        try {
            final java.io.InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // The details listener captures these locals, so it sends the values assigned above.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //Obtenemos el acceso a las imágenes y cambiamos la imagen que mostrarán
        ImageView img8 = findViewById(R.id.ejer2);
        img8.setImageResource(R.drawable.ic_tool_8);

        // Enviando el título, la descripción, el gif y el id del video del ejercicio
        final LinearLayout detailsBtn = findViewById(R.id.info);
        detailsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // GIF ANIMATION
                gifImageView.stopAnimation();
                // Opening details pauses the countdown the same way the info button does; it stays
                // paused until play is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Duración del ejercicio (en segundos)
        int duracion = 40;

        // Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The string round trip leaves the value unchanged, so duration is 40.
        duration = Integer.parseInt(String.valueOf(duracion));

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Play Button
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, including the initial one started in onCreate.
                if (!isPaused) return;

                // GIF ANIMATION
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If play follows pause within one 100 ms tick, the old timer has not yet seen the
                // flag and would keep counting once isPaused is false again; cancelling it here
                // leaves only the new timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Timer
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates to whole seconds: 23400 ms shows 23.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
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

                // Voice Instructions
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continuar);
                }
            }
        });

        // Pause Button
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // GIF ANIMATION
                gifImageView.stopAnimation();

                // Voice Instructions
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                // The flag is set after the voice cue; the timer keeps running until its next tick
                // sees it.
                isPaused = true;
            }
        });

        // Previous Button
        ImageView prevButton = findViewById(R.id.left);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any callback arriving before the activity is
                // destroyed does nothing.
                isPaused = true;
                isCanceled = true;
                // Voice Instructions
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Speaks the pause phrase directly followed by this exercise's name.
                    String text = pausa + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Zero resources turn off the transition animation, and finish removes this screen
                // from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Next Button
        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Voice Instructions
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The same announcement as a finished countdown, since both paths lead to
                    // Pause_3.
                    String text = pausa + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Obtenemos el acceso al botón close y definimos que sucede cuando es presionado
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself.
                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(MainActivity2.this);

                // GIF ANIMATION
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // GIF ANIMATION
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares a fixed plain-text link through the system chooser.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Listeners registered above run only after onCreate returns, so ttsManager is set by the
        // time any of them speaks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cuenta atrás
        final long total = duracion * 1000L;
        // Ticks every 100 ms, so a pause takes effect at most one tick late.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops this timer directly; the flag is checked here and at the
                // start of onFinish, so up to one 100 ms tick may pass after pause before cancel()
                // runs, and timeRemaining keeps the last value written before the flag was seen.
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar la cuenta atrás si se pausa o se cancela
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a timer that reaches zero just as the user pauses or leaves
                // would still navigate to Pause_3.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the activity becomes visible again, such as on return from the
        // detail screen, whether or not isPaused is set.
        super.onStart();
        // GIF ANIMATION
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops the animation while the activity is hidden.
        super.onStop();
        // GIF ANIMATION
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of the default navigation, since super.onBackPressed
        // is not called.
        DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(MainActivity2.this);
        // GIF ANIMATION
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timers: it runs only when a countdown ends unpaused and uncanceled. It resets
     * the bar, whistles unless "pito" is false, announces the next exercise and moves to Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Voice Instructions
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String text = pausa + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the ad do not affect the workout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against a banner that was not found in the layout.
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
        // Cancelling keeps timer callbacks from touching views or starting activities after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class, so its buttons can set isCanceled and call the activity's finishAffinity and
     * startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; the caller already set isPaused,
                    // so play must be pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the screen canceled stops timer callbacks, finishAffinity closes
                    // this activity with the others of its affinity below it, and the plan screen
                    // is then started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses; the timer stays paused until play
                    // is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
