/*
 * Runs one timed exercise screen. It shows the exercise name and its animated GIF, runs a
 * 25-second countdown with a progress bar, and plays spoken cues and a whistle according to the
 * "voz" and "pito" preferences. Two flags, isPaused and isCanceled, are shared by every click
 * handler and by whichever CountDownTimer is running; they decide whether a tick updates the UI or
 * stops that timer. The continue button replaces the timer with one started from timeRemaining.
 * The screen moves on to Pause_3 when the countdown ends or the right arrow is tapped, goes back
 * to Pause_2 from the left arrow, and offers a dialog that can return to Clase9Activity.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.pause.Pause_2;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {


    /**
     * Registered as a test device on every ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Bottom ad banner, loaded once in onCreate and then resumed, paused and destroyed along with
     * the activity.
     */
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Full countdown length in seconds, set once in onCreate. It also serves as the progress
     * divisor, so a resumed timer still shows progress against the full length, not against what
     * was left.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private boolean isPaused = false; // controla el estado de pausa/continuar
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // controla si el temporizador ha sido cancelado
    /**
     * Written only by ticks that update the UI, so after a pause it holds the value from the last
     * shown tick, and the continue button starts the replacement timer from it.
     */
    private long timeRemaining = 0; // tiempo restante en milisegundos
    private GifImageView gifImageView;


    /**
     * Exercise data fixed in onCreate: display name, description, GIF asset file name, a video
     * identifier passed to the detail screen, and the name of the following exercise that is
     * spoken before Pause_3.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;

    /**
     * Eight image slots from the shared layout; onCreate hides all of them.
     */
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

        ejercicioName = getResources().getString(R.string.est_06);
        ejercicioDesc = getResources().getString(R.string.Desc_est_06);
        ejercicioGif = "est_06.gif";
        ejercicioVideo = "tY2H-5ohi9Q";
        ejercicioNext = getResources().getString(R.string.est_31);

        ejer8 = findViewById(R.id.ejer8);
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

        ImageView miImageView = (ImageView) findViewById(R.id.image);
        miImageView.setImageResource(R.drawable.est_clases_09);
        TextView titulo2 = (TextView) findViewById(R.id.titulo);
        titulo2.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // loading from assets
        try {
            // The whole GIF asset is read into a byte array before the view can animate it. If
            // opening or reading fails, the view is left without an animation and the screen
            // carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These copies are what the info handler sends to DetailActivityClases under the keys
        // titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView miImageView2 = (ImageView) findViewById(R.id.ejer2);
        miImageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the exercise, since the flag makes the running timer
                // stop at its next tick. Coming back does not resume it, because onStart restarts
                // only the GIF, so the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Evaluates to 25 seconds.
        duration = Integer.parseInt(25 + ""); // Tiempo del temporizador en segundos


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Button para continuar el temporizador
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something has set isPaused, so a second timer is
                // never started while the first one is still counting.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false; // cambiar el estado a false para continuar
                isCanceled = false; // reinicia el estado de cancelado
                // The old instance is cancelled before the field is overwritten, so it cannot keep
                // ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reactiva el temporizador si estaba cancelado
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancela el timer si se pausa
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish(); // Código al finalizar el temporizador
                    }
                }.start();

                // The spoken resume cue plays only when the "voz" preference is on, which is the
                // default when it was never set.
                boolean vozChecked = sharedPref.getBoolean("voz", true);
                if (vozChecked) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        // Button para pausar el temporizador
        ImageView pausarButton = findViewById(R.id.pausa);
        pausarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here. Setting the flag makes the running timer
                // cancel itself on its next tick, which leaves timeRemaining at the last shown
                // value for continue to use.
                gifImageView.stopAnimation();
                boolean vozChecked = sharedPref.getBoolean("voz", true);
                if (vozChecked) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true; // cambiar el estado a true para pausar
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so if the timer ticks before the activity is
                // destroyed it cancels itself and its onFinish cannot open another screen. Left
                // goes back to Pause_2 and announces the current exercise, while right goes on to
                // Pause_3 and announces the next one.
                isPaused = true; // cambiar el estado a true para pausar
                isCanceled = true; // cancela el temporizador
                boolean vozChecked = sharedPref.getBoolean("voz", true);
                if (vozChecked) {
                    String voz = getResources().getString(R.string.pausa);
                    String ejerNext = ejercicioName;
                    ttsManager.initQueue(voz + ejerNext);
                }
                Intent intent2 = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same route as onCountdownFinish, minus the whistle and the progress
                // reset.
                isPaused = true; // cambiar el estado a true para pausar
                isCanceled = true; // cancela el temporizador
                boolean vozChecked = sharedPref.getBoolean("voz", true);
                if (vozChecked) {
                    String voz = getResources().getString(R.string.pausa);
                    String ejerNext = ejercicioNext;
                    ttsManager.initQueue(voz + ejerNext);
                }
                Intent intent2 = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The dialog shows itself from its constructor, so no reference is kept; the
                    // exercise stays paused while the dialog is open.
                    new MainActivity2.DialogCerrarRutina(MainActivity2.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the exercise the same way the info button does, then sends a
                // plain-text message through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose progress falls as time runs out, is drawn from the
        // opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The handlers above use ttsManager only when clicked, which can only happen after this
        // point in onCreate has run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 * 1000 gives 25,000 ms.
        long durationInMillis = duration * 1000; // Convierte el tiempo a milisegundos

        // The first timer starts at once from onCreate with 25,000 ms and a 100 ms tick interval.
        countDownTimer = new CountDownTimer(durationInMillis, 100) { // Intervalos de 100 milisegundos
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Actualiza el temporizador solo si no está pausado ni cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is remaining ms divided by duration * 10, which is the percent of
                    // the full duration. With 25 s the divisor is 250, so 25,000 ms gives 100 and
                    // 12,500 ms gives 50. The text shows truncated whole seconds, so 24,950 ms
                    // reads 24.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // This instance cancels itself on the first tick after pause or cancel.
                    // onFinish will not run afterwards, so navigating away with isCanceled set will
                    // not trigger onCountdownFinish a second time.
                    cancel(); // Cancela el temporizador si se pausa
                }
            }

            @Override
            public void onFinish() {
                // Ignored when paused or cancelled, so a stopped run never advances to Pause_3 on
                // its own.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, regardless of isPaused, so
        // the animation can play while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Muestra el diálogo de cerrar rutina al pulsar "Atrás"
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back alone never closes the screen; leaving this
        // way has to go through the dialog.
        new MainActivity2.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar, which the last tick may have left above zero.
        progressBar.setProgress(0);

        // The whistle and the voice each follow their own preference, and both default to on when
        // never set.
        boolean pitoChecked = sharedPref.getBoolean("pito", true);
        if (pitoChecked) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean vozChecked = sharedPref.getBoolean("voz", true);
        if (vozChecked) {
            String pausa = getResources().getString(R.string.pausa);
            String ejer =ejercicioNext;
            ttsManager.initQueue(pausa + ejer);
        }

        // The move to Pause_3 has no transition animation. finish removes this screen, so it is
        // not kept underneath the pause screen.
        Intent intent2 = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Marks DEVICE_ID as a test device before the banner loads the request.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());

        // The listener is attached after loadAd, and both callbacks are empty, so ad events change
        // nothing on this screen.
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
        // The banner follows the activity's resume and pause.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer when the activity is destroyed, so its callbacks no longer update views
        // or open Pause_3 once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    // Clase para mostrar un diálogo personalizado de cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background. The close icon, the
         * No button and Back all just dismiss it, leaving isPaused set, so the countdown stays
         * stopped until continue is pressed.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); // Permite cerrar con el botón atrás
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Estilo del diálogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // Vista del diálogo personalizado

            // Inicialización de los botones del diálogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonYes = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Acción del botón de cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cierra el diálogo
                }
            });

            // Acción del botón "Sí"
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the running timer on its next tick, so it cannot
                    // finish and open Pause_3 after leaving. The dialog is then dismissed and the
                    // activity finishes.
                    isCanceled = true; // Cancela el temporizador
                    // Yes leaves the exercise and opens Clase9Activity.
                    Intent intent2 = new Intent(getApplicationContext(), Clase9Activity.class);
                    startActivity(intent2);
                    dialog.dismiss();
                    finish();
                }
            });

            // Acción del botón "No"
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cierra el diálogo
                }
            });

            dialog.show(); // Muestra el diálogo
        }
    }

}
