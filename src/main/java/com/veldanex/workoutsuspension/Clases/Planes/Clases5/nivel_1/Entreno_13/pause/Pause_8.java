/*
 * Shows a 40-second rest countdown before the next exercise, with that exercise's title and GIF,
 * and then moves on to MainActivity8. Two flags, isPaused and isCanceled, are shared between the
 * click handlers and the timer callbacks. The handlers only set the flags. The running timer
 * checks them on each tick, cancels itself when either is set, and otherwise saves the
 * milliseconds left in timeRemaining. The continue button builds a fresh timer from timeRemaining
 * and stores it in countDownTimer, so onDestroy cancels the one that is current.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.Clase5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.DialogInfoClases5Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_13.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    ImageView ejer9, ejer8, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicioName is the title here, the detail-screen title and the name spoken when moving
     * forward. ejercicio0Name is spoken only when stepping back to MainActivity7. The GIF and
     * video values are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also sets the progress scale, because progress divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by every control that interrupts the rest: info, detail, close, share, pause, back and
     * both arrows. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving, by the arrows and the dialog's exit button, so that a late finish
     * callback does nothing. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds saved by the last tick that ran unpaused; the resumed timer starts
     * from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    /**
     * Sent as the test device with the banner request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Dialogo informacion clase
        ImageView information = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown. Only the continue button
        // on this screen clears isPaused again.
        information.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno13(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, read into the GIF view below and also passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // The shared layout has indicator images ejer11 to ejer15, and this screen hides all five.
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

        // imagen gif
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array and handed to the view. An IOException is
        // caught and ignored, so the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ejer8 gets the exercises icon tinted colorRojo; SRC_IN keeps the icon's shape and
        // replaces its colors with the tint.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Captured as final locals by the listener below, which fixes the extras sent to the
        // detail screen at their current values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Aqui entra cuando presiona el layout que esta junto a la imagen
        LinearLayout layout_info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; when the user comes back, the timer
        // stays stopped until continue is pressed.
        layout_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_8.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_8.this.startActivity(myIntent);
            }
        });

        // admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView label = findViewById(R.id.textPausa);
        label.setText(R.string.preparate);

        // Default preferences hold the switches read below: "pito" gates the whistle and "voz"
        // gates speech. A missing key counts as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so millisInFuture below is 40 * 1000 = 40000.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); //Start from top

        textView = findViewById(R.id.timer);

        // text to speech
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(Pause_8.this);

        //Countdown Timer
        long millisInFuture = duration * 1000L;

        // Ticks every 100 ms. Trace with 20000 ms left: the text shows 20000 / 1000 = 20 and
        // progress is 20000 / (40 * 10) = 50. Integer division truncates, so 39950 ms shows 39.
        countDownTimer = new CountDownTimer(millisInFuture, 100L) {


            public void onTick(final long millisUntilFinished) {
                // A stopped timer is never restarted. It cancels itself on its first tick after a
                // flag is set, and continue replaces it with a new timer.
                if (!isPaused && !isCanceled) {
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // *10 realmente es 1000/100
                    timeRemaining = millisUntilFinished; //We update current time remaining so we can resume from the same point
                } else { //On pause or canceled
                    cancel();
                }
            }


            public void onFinish() {
                // Guard so that a finish callback arriving while paused or canceled neither
                // whistles, speaks nor opens the next screen.
                if (isPaused || isCanceled) return;

                //Sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    final String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task below this one, not just this
                // screen. MainActivity8 then becomes the only screen left in the task.
                finishAffinity();
            }
        };

        // Started at the end of timer setup, after textView, progressBar, sharedPref and
        // ttsManager are assigned, since every tick and the finish callback read them.
        countDownTimer.start();

        // Dialogo cerrar actividad
        ImageView close = findViewById(R.id.buttonClose);
        // The dialog builds and shows itself in its constructor. Pausing here keeps the countdown
        // from finishing behind it.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Continue does nothing while the countdown runs, so only one timer counts down.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir app
        ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses the rest and sends a fixed plain-text message through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Iniciar app compartir por globo
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume path. Taps are ignored unless paused. Otherwise the old timer is canceled and a
        // new one counts down from timeRemaining. Example: paused with 23400 ms left, the new
        // timer starts at 23400 ms and shows 23.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it and its onFinish is allowed to run.
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer directly, in case it has not ticked since the pause
                // and so has not yet cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Aqui se retoma el timer donde iba
                CountDownTimer countDownTimer2 = new CountDownTimer(timeRemaining, 100L) {


                    // Same tick logic as the first timer. It keeps updating timeRemaining, so the
                    // rest can be paused and resumed again any number of times.
                    public void onTick(final long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText((String.valueOf(millisUntilFinished / 1000)));
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress); // *10 realmente es 1000/100
                            timeRemaining = millisUntilFinished; //We update current time remaining so we can resume from the same point
                        } else { //On pause or canceled
                            cancel();
                        }
                    }


                    // Same ending as the first timer: optional whistle, the exercise name spoken,
                    // then MainActivity8 opened and finishAffinity called.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //TTS
                        if (sharedPref.getBoolean("voz", true)) {
                            final String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                        Pause_8.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer2.start();
                // Storing the new timer lets a later resume and onDestroy cancel the one that is
                // actually running.
                countDownTimer = countDownTimer2;
            }
        });

        // PAUSA
        ImageView stop = findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer cancels itself on its next tick, and
        // timeRemaining keeps the resume point.
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        // boton anterior
        ImageView imagenLeft = findViewById(R.id.left);
        imagenLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // isCanceled is set together with isPaused so the running timer cancels itself on
                // its next tick. Without it, onFinish could still open MainActivity8 after this
                // screen has left.
                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                // Unlike the timer's ending, the arrows call finish(), which closes only this
                // screen.
                Intent myIntent = new Intent(Pause_8.this, MainActivity7.class);
                Pause_8.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //boton siguiente / salta
        ImageView imagenRight = findViewById(R.id.right);
        // Skips the rest of the pause and goes straight to MainActivity8, speaking ejercicioName
        // as the timer's ending does but without the whistle.
        imagenRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // start gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    // stop gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here; the countdown is not paused when the screen is hidden.
        gifImageView.stopAnimation();
    }

    //Anulamos el boton BACK y mostramos el dialogo de cerrar rutina
    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. Instead it shows the exit dialog and
        // pauses, like the close button.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Crear la clase personalizada
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses the dialog as well. Like the close and continue
            // buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Salir
            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the running timer from later opening MainActivity8
                    // once this screen has exited to the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() comes before startActivity, but the activity is not yet destroyed
                    // at this point, so the plan screen still opens.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno13.class));
                }
            });
            // Dismiss
            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // banner
    private void setUpBottomBanner() {
        // Crear un AdRequest con los dispositivos test:
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Carga el anuncio en el AdView
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Código que se ejecutará cuando un anuncio fue cargado.
            }

            @Override
            public void onAdClosed() {
                // Código que se ejecutará cuando el usuario salga de la información del anuncio,
            }
        });
    }

    // metodos admob
    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume, pause and destroy lets the AdView follow the screen's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the first one or the last resumed one, so it stops
        // counting once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
