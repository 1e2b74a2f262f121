/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's name, tool icon
 * and looping GIF, counts down 40 seconds with a text readout and a progress bar, then speaks the
 * next exercise's name and hands off to a pause screen. The countdown callbacks and all button
 * listeners share the isPaused, isCanceled and timeRemaining fields. Pausing is cooperative: a
 * button only sets a flag, and the running timer cancels itself on its next tick. Resuming builds
 * a fresh timer from timeRemaining. The left, right and exit actions set both flags before
 * starting another activity and finishing this one, so a late tick or finish callback does
 * nothing.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate. The name, description, GIF asset and video id are passed to
     * the detail screen, and ejercicioNext is spoken before moving on to Pause_15.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Set by every control that interrupts the exercise. The timer's tick sees it and cancels
     * itself, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (left, right, exit), so a tick or finish callback still
     * pending afterwards neither updates views nor calls onCountdownFinish. The continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * The last remaining milliseconds seen by a tick while the timer runs. Continue restarts the
     * countdown from this value, so a pause at 23400 resumes a 23400 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, also used as the progress scale in the tick handlers.
     */
    private int duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        // Datos que ir√°n a DetailActivityClases
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Datos para pause
        ejercicioNext = getResources().getString(R.string.z53);

        // CONTENIDO
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_01);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into bytes. If the asset cannot be opened, the
            // exception is swallowed and the view stays empty while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // ignore
        }

        // INSTRUMENTOS
        int[] ejercicios = {R.drawable.ic_tool_8};

        ImageView imagen0 = findViewById(R.id.ejer14);
        imagen0.setImageResource(ejercicios[0]);


        // detalles del ejercicio
        LinearLayout llDetalle = findViewById(R.id.info);
        llDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stopping the GIF and setting isPaused lets the next tick cancel the timer, so no
                // time runs while the detail screen is open; the user resumes with continue.
                Intent detailIntent = new Intent(MainActivity14.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        // Get preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds; parsing the literal gives the int 40.
        duration =  Integer.parseInt("40");

        // Boton info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM5NoEquip(MainActivity14.this);
            }
        });

        // CARGA EL BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // BOTONES / PULSAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses are ignored while the timer runs, which avoids starting a second timer
                // on top of an active one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Reseteamos las variables ya que al pulsar el boton los dos son true y no funciona el bucle
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before it is replaced, so only one instance
                // drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved remainder, with the same callback rules as the
                // first timer built at the end of onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is 400 for 40 seconds, so 40000 ms gives 100, 20000
                            // gives 50 and anything under 400 ms gives 0. The bar therefore always
                            // runs from 100 down to 0, whatever the duration.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skipping when either flag is set keeps a stopped timer from launching
                        // the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // sonido al pulsar el boton continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                } else {
                    // Do nothing
                }
            }
        });

        // Boton pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                } else {
                    // Do nothing
                }
                // Only a flag is set here. The countdown actually stops on its next tick, and
                // timeRemaining keeps the value from the last tick that ran.
                isPaused = true;
            }
        });

        // Boton izquierdo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer cancels itself and its finish
                // callback does nothing once this activity is finished.
                isPaused = true;
                isCanceled = true;
                // ponemos el nombre del ejercicio actual en el pause
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(texto + ejercicio);
                } else {
                    // Do nothing
                }
                // Starts Pause_14 and speaks the current exercise name; the right button instead
                // uses Pause_15 and the next name.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the screens swap instantly.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton derecho
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // ponemos el nombre del ejercicio siguiente en el pause
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(texto + ejercicio);
                } else {
                    // Do nothing
                }
                // Same target and announcement as a finished countdown, so skipping forward and
                // completing the exercise end the same way.
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton cerrar rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser, pausing the GIF and timer first
                // like the other interrupting buttons.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds become 40000 ms, and the timer ticks every 100 ms.
        long millisInFuture = duration * 1000; // Convert seconds to milliseconds
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same stop rule as the resumed timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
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
    }



    // INICIA GIF ANIMACION AL ENTRAR EN LA ACTIVIDAD
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF starts whenever the activity becomes visible and stops in onStop, so it does no
        // work while hidden.
        gifImageView.startAnimation();
    }

    // PARA GIF ANIMACION AL SALIR DE LA ACTIVIDAD
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. It opens the exit dialog and pauses,
        // like the close button.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar, plays the whistle when "pito" is on (default true), speaks the next
        // exercise name and then replaces this screen with Pause_15.
        progressBar.setProgress(0);
        // Reproducir pito si sound esta activado
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        } else {
            // Do nothing
        }

        // ponemos el siguiente ejercicio en el pause
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(texto + ejercicio);
        } else {
            // Do nothing
        }
        startActivity(new Intent(this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The ad request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing the ad triggers nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Banner
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls, which follow the activity's own resume, pause
        // and destroy.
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
        // Cancelling here stops ticks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    // BOTON CERRAR
    private class DialogCerrarRutina {
        /**
         * Creating the object shows the dialog at once. The instance is not kept; its buttons act
         * through the dialog and the enclosing activity's fields.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a touch outside dismisses it, just as the
            // close and continue buttons do.
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog1.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog1.findViewById(R.id.buttonContinuar);


            // Closing or continuing only dismisses the dialog. isPaused stays true, so the
            // countdown stays stopped until the screen's continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the timer, then dismisses the dialog and finishes this activity, as
                    // the left and right buttons call finish().
                    isCanceled = true; // detener la cuenta atras al pulsar el boton salir
                    // Exit opens Clase1ActivityMusculo1 before this screen is finished.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    dialog1.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            dialog1.show();
        }
    }
}
