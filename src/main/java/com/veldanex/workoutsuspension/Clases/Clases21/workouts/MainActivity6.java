/*
 * Runs one timed exercise of a workout routine. onCreate loads the exercise texts and the GIF from
 * assets, wires every button and starts a 50-second countdown that updates a seconds label and a
 * rotated progress bar every 100 ms. Pause, info, share, close and back never stop the timer
 * directly; they set isPaused, and the running timer cancels itself on its next tick. The continue
 * button then builds a fresh timer from the saved timeRemaining. When the countdown ends, or the
 * next button is tapped, the screen may speak the next exercise, opens Pause_7 and finishes; the
 * previous button opens Pause_6 instead.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the exercise, and cleared only by the continue button.
     * Timers read it on each tick and at the start of onFinish instead of being cancelled at once.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left (previous, next, or exit in the close dialog). A late
     * onFinish then does not open the next pause screen a second time. The continue button clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. It sets the total countdown and is also the base of the progress
     * divisor.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick before a pause. The continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Added as a test device to the banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z14);
        ejercicioDesc = getResources().getString(R.string.Desc_z14);
        // Asset name read below into the GifImageView and also sent to the detail screen as the
        // gif extra.
        ejercicioGif = "z14.gif";
        ejercicioVideo = "mb20Un3wPSY";
        ejercicioNext = getResources().getString(R.string.z16);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_21);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array. If the asset
        // cannot be opened, the exception is ignored and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        //personalizar info
        final String titu = ejercicioName;
        // These captured locals become the titulo, desc, gif and video extras sent by the info
        // listener.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //simbolo ejercicio
        ImageView iconejer = findViewById(R.id.ejer6);
        iconejer.setImageResource(R.drawable.ic_tool_8);

        //boton info
        LinearLayout button = findViewById(R.id.info);
        // Opening the detail screen pauses the exercise. Nothing resumes the countdown on return,
        // so the user must tap continue.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 50-second exercise, so the first countdown runs for 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases21NoEquip(MainActivity6.this);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        // Acts only while paused, so taps during a running countdown never start a second timer.
        // The old timer is cancelled before the new one is built, because a paused timer may not
        // yet have reached the tick that cancels it.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (timer != null) {
                    timer.cancel();
                }
                // Reanudar el temporizador
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (isPaused || isCanceled) {
                            // Si se presiona el botón de pausa o cancelar, cancelar el temporizador
                            cancel();
                        } else {
                            // Actualizar el temporizador en la interfaz de usuario
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));

                            // Actualizar el ProgressBar
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            // duration * 10 is 500 for 50 s, so 50000 ms left gives 100, 25000
                            // gives 50 and 400 gives 0. The label uses whole seconds, so 49950 ms
                            // shows 49.
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the move to the next screen when a pause or exit happened after
                        // the last tick.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                boolean vozActivada = sharedPref.getBoolean("voz", true);
                if (vozActivada) {
                    String mensajeVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensajeVoz);
                }
            }
        });

        //BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        // Stops the GIF and speaks the pause message if the "voz" preference (default true)
        // allows. The flag it sets makes the timer cancel itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                boolean vozActivada = sharedPref.getBoolean("voz", true); // valor predeterminado: true (activar voz)
                if (vozActivada) {
                    String mensajeVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensajeVoz);
                }

                isPaused = true;
            }
        });

        //Boton atras
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are set so that the running timer neither keeps ticking nor calls
                // onCountdownFinish after this screen finishes.
                isPaused = true;
                isCanceled = true;

                boolean vozActivada = sharedPref.getBoolean("voz", true);
                if (vozActivada) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }

                // Returns to the pause screen before this exercise. finish removes this screen
                // from the back stack, and the zero transition swaps screens without animation.
                Intent intent = new Intent(MainActivity6.this,Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean vozActivada = sharedPref.getBoolean("voz", true);
                if (vozActivada) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                // Same path as onCountdownFinish, but without the progress reset and the whistle.
                Intent intent = new Intent(MainActivity6.this,Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton cerrar
        ImageView botoncerrar = findViewById(R.id.buttonClose);
        botoncerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exercise stays paused behind the dialog. Only its exit button leaves the
                // screen; the other buttons merely dismiss the dialog.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses first so the countdown cannot run out while the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated so that the shrinking progress value drains the bar from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are wired. Every use of it sits in a callback that only runs
        // after onCreate has returned, so it is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity6.this);

        // Contador
        long totalTime = duration * 1000; // Tiempo total en milisegundos
        long countDownInterval = 100; // Intervalo para actualizar el contador y el progress bar en milisegundos

        // Crear el contador y comenzarlo
        timer = new CountDownTimer(totalTime, countDownInterval) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Pausing never stops the timer directly; the flag is read on the next tick and at
                // the start of onFinish, so up to 100 ms can pass before cancel(). timeRemaining
                // therefore keeps the value from the last tick before the pause.
                if (isPaused || isCanceled) {
                    // Si se presiona el botón de pausa o cancelar, cancelar el temporizador
                    cancel();
                } else {
                    // Actualizar el temporizador en la interfaz de usuario
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));

                    // Actualizar el ProgressBar
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    // Same scale as the resumed timer: the value is the remaining milliseconds
                    // divided by 500 for the 50-second duration.
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = leftTimeInMilliseconds;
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
        // Restarts only the GIF when the screen becomes visible again. The countdown stays paused
        // until continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //BACK_BUTTON
    @Override
    public void onBackPressed() {
        // Mostrar diálogo secundario
        new DialogCerrarRutina(MainActivity6.this);

        // super.onBackPressed is never called, so back only pauses and opens the exit dialog.
        // Leaving the screen happens through the dialog's exit button.
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation from its constructor, so callers just instantiate it.
     * The back key, the close icon and the continue button only dismiss it, and the exercise stays
     * paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own drawn shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. Resets the bar, whistles if
     * the "pito" preference (default true) allows, announces the next exercise if "voz" allows,
     * then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Acción de "pito" si está activado.
        boolean pitoActivado = sharedPref.getBoolean("pito", true); // valor predeterminado: true (activar pito)
        if (pitoActivado) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean vozActivada = sharedPref.getBoolean("voz", true);
        if (vozActivada) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        Intent intent = new Intent(MainActivity6.this,Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device. Both listener callbacks are empty, so
        // load and close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Bottom Banner is Ready
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancels the timer held in the field so that its callbacks stop once the screen is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
