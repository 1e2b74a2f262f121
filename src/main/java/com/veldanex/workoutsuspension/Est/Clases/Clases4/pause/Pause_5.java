/*
 * Runs a fixed 30-second pause screen before one exercise of a routine: it shows the exercise's
 * name and GIF, counts down on a text clock and a reversed progress bar, and at zero whistles,
 * speaks the exercise name and opens MainActivity5. The countdown and the buttons share the
 * isPaused and isCanceled flags and timeRemaining. A button that halts the countdown sets a flag,
 * and the next tick then stops the timer while timeRemaining keeps its last value. The continue
 * button builds a fresh timer from that value. The left and right buttons leave for MainActivity4
 * or MainActivity5, and a dialog offers leaving for Clase4Activity.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases4.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Est.Clases.Clases4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Countdown length in seconds, and also the base of the progress divisor duration * 10, so it
     * must stay positive or the tick handlers divide by zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that halts the countdown (info, share, pause, close, back, left, right).
     * A set flag makes the next tick stop the timer and makes onFinish return early. Only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (left, right, Salir). It blocks the same tick and
     * finish paths as isPaused, and the continue button also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with both flags clear; the continue button
     * starts its new timer from this value. It stays 0 until the first tick records one.
     */
    private long timeRemaining = 0;
    /**
     * Filled once in onCreate; ejercicio0Name is spoken when going back with the left button,
     * ejercicioName everywhere else.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Definir los datos del ejercicio muestran
        ejercicio0Name = getResources().getString(R.string.est_48);
        // Used as the title, spoken when the pause ends or the right button is used, and passed to
        // the detail screen.
        ejercicioName = getResources().getString(R.string.est_35);
        ejercicioDesc = getResources().getString(R.string.Desc_est_35);
        // Asset file name, read below into the GIF view and also passed as an extra to the detail
        // screen.
        ejercicioGif = "est_35.gif";
        ejercicioVideo = "U01a8u2M8yw";

        //Ocultar las rondas del ejercicio
        ejer8 = findViewById(R.id.ejer8);
        // Each of ejer8 to ejer15 is hidden here; the fields are not touched again after onCreate.
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        // Asignar el nombre del ejercicio al textView
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        // Asignar el GIF del ejercicio al gifImageView
        gifImageView = findViewById(R.id.gifImageView);
        InputStream streamGif;
        try {
            // The whole asset is read into a byte array for GifImageView. If opening or reading
            // fails, the IOException is swallowed, so the view stays empty while the timer still
            // runs.
            streamGif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Asignar la imagen de la rutina al imageView
        ImageView imagenRutina = findViewById(R.id.image);
        imagenRutina.setImageResource(R.drawable.est_clases_04);

        // Botón info del ejercicio
        // PASAR LOS DATOS DEL EJERCICIO --- Ya que los datos varian segun el ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving stops the countdown on its next tick. After returning
                // from the detail screen it stays stopped until the continue button is pressed;
                // onStart restarts only the GIF.
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Show banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Poner en la fase Descanso/Relajacion, el TextView con el texto
        TextView textViewRelax = findViewById(R.id.textPausa);
        textViewRelax.setText(R.string.preparate);

        // Definir las preferencias del usuario(progressBar, reloj, voz, color...)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Definir la duración de la fase de ejercicio
        String durationString = "30";
        // Parsed from a fixed string, so every pause on this screen lasts 30 seconds.
        duration = Integer.parseInt(durationString);

        // Definir el progressbar(fase de pausa)
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose value falls as time runs out, drains from the
        // opposite end.
        progressBar.setRotation(180);

        // Definir el reloj(fase pausa)
        textView = findViewById(R.id.timer);

        // Reproducir el audio en la fase de descanso
        ttsManager = new TTSManager();
        // Initialised here, before the timer and the button handlers that queue speech through it.
        ttsManager.init(this);

        // Iniciar el temporizador de la fase de ejercicio
        long milliseconds = duration * 1000L;
        // Ticks every 100 ms over 30000 ms for the 30-second duration.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long l) {

                // Pausar
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Scales the remaining ms to 0–100: with duration 30 the divisor is 300, so
                    // 30000 ms gives 100, 15000 gives 50 and 299 gives 0.
                    int s = (int) (l / (duration * 10));
                    progressBar.setProgress(s);
                    timeRemaining = l;
                } else {
                    // Once either flag is set the timer stops itself here, so timeRemaining keeps
                    // the value from the last unpaused tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or exit, which would
                // otherwise still open the next screen.
                if (isPaused || isCanceled) return;

                // Emitir el sonido del pitido(fase de pausa)
                if (sharedPref.getBoolean("pito", true)) {
                    // The "pito" preference defaults to true, so the whistle plays unless the user
                    // turned it off; "voz" works the same way for speech.
                    SoundPool.playWhistle(getApplicationContext());}

                // Emitir el audio del siguiente ejercicio(fase de descanso)
                if (sharedPref.getBoolean("voz", true)) {
                    String audio = ejercicioName;
                    ttsManager.initQueue(audio);}

                // Reiniciar el progressBar
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        // Cerrar ejercicio
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;}
        });

        // Compartir apliacion
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Saltar pausa
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so a tap during a running countdown does nothing and
                // cannot start a second timer.
                if (!isPaused) return;

                // TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    // Announces the resume before restarting, if the "voz" preference allows
                    // speech.
                    ttsManager.initQueue(siguiente);}

                // Reanudar la animación y el temporizador
                gifImageView.startAnimation();
                // Both flags are cleared here; any earlier timer still running is cancelled before
                // the new one starts.
                isPaused = false;
                isCanceled = false;

                // Iniciar el temporizador de la fase de ejercicio where it left off
                long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {

                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int s = (int) (l / (duration * 10));
                            progressBar.setProgress(s);
                            timeRemaining = l;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit before the end suppresses
                        // the whole finish sequence.
                        if (isPaused || isCanceled) return;

                        // Emitir el audio del siguiente ejercicio(fase de descanso)
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String audio = ejercicioName;
                            ttsManager.initQueue(audio);
                        }

                        // Reiniciar el progressBar
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PausaR el temporizador
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Pausar
                isPaused = true;

                // TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);}
            }
        });

        // Ir a ejercicio izquierdo
        ImageView goLeft = findViewById(R.id.left);
        goLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausar
                isPaused = true;
                // Setting isCanceled as well as isPaused keeps the stopped timer's finish path
                // from also opening MainActivity5.
                isCanceled = true;

                // Emitir el audio del ejercicio anterior(fase de pausa)
                if (sharedPref.getBoolean("voz", true)) {
                    String audioleft = ejercicio0Name;
                    ttsManager.initQueue(audioleft);}

                // Volver a la fase anterior(Correr el main)
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses plain finish, unlike the timer's finishAffinity, so activities below this
                // one in the task are kept.
                finish();
            }
        });

        // Ir a ejercicio derecho
        ImageView goRight = findViewById(R.id.right);
        goRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausar
                isPaused = true;
                // Like the left button: both flags block the timer, but this jumps straight to
                // MainActivity5 without waiting for the countdown or playing the whistle.
                isCanceled = true;

                // Emitir el audio del siguiente ejercicio(fase de pausa)
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Pasar al siguiente fase(Correr el main)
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
        // Restarts the GIF whenever the screen becomes visible, including after the detail or
        // share screen, while the countdown stays paused.
        gifImageView.startAnimation();}

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; onStart resumes it.
        gifImageView.stopAnimation();}

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; like the close button, it shows the exit dialog
        // and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;}

    /**
     * All the work happens in the constructor, which builds, wires and shows the dialog; callers
     * create an instance and discard it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back dismiss the dialog, which, like close and continue,
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //BOTÓN CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //BOTÓN SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Marks the exit so a pending finish cannot start MainActivity5, then closes
                    // this screen and opens Clase4Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Activity.class));
                }
            });

            //BONTÓN CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // ANUNCIO
    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device; both listener
        // callbacks below are empty.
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
        // Keeps the banner in step with the activity's lifecycle, paired with pause in onPause and
        // destroy in onDestroy.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer always holds the current timer, either the first one or the one made by
        // the continue button, so this cancels whichever is active.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
