/*
 * Runs a countdown rest screen before an exercise: it shows that exercise's name and looping GIF,
 * counts 35 seconds down on a text view and a progress bar, and then launches MainActivity10 with
 * a whistle and spoken name when the preferences allow. Every listener shares the isPaused,
 * isCanceled and timeRemaining fields. A running CountDownTimer checks those flags on each tick
 * and cancels itself once either is set. The continue button then rebuilds a timer from
 * timeRemaining. The back and skip buttons set both flags before jumping to MainActivity9 or
 * MainActivity10, so the old timer can never fire its own navigation. A bottom banner and an
 * interstitial ad are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Stopped by every action that pauses the rest, restarted by the continue button, and tied to
     * onStart and onStop so it only animates while the activity is visible.
     */
    private GifImageView gifImageView;

    /**
     * Length of the rest in seconds. It is used both to build the timer and as the divisor that
     * turns milliseconds left into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * When true, the next onTick cancels the current timer instead of updating the display, and
     * onFinish does nothing. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen through back, skip or the exit dialog, so a timer that is still
     * alive cannot start MainActivity10 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It is the starting length of the
     * timer the continue button creates, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken when going back to MainActivity9. The other strings describe the
     * exercise that follows this rest and are shown, spoken and passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Pulsar barra superior
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog pauses the countdown first, so the rest does not run out behind
        // the dialog; the user resumes with the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno1(Pause_10.this);
            }
        });

        //Nombre ejercicio
        ejercicio0Name = getResources().getString(R.string.z32);
        // The title, GIF and detail extras all come from these values, so the exercise after this
        // rest is changed here in one place.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //Mostrar gif ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the screen shows no
        // animation while the timer still runs.
        try {
            //Abrir el archivo de los assets en orden
            InputStream inputStream = getAssets().open(ejercicioGif);
            //Convertir el contenido del gif a una matriz de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //Establecer los bytes del gif en el image view del gif
            gifImageView.setBytes(bytes);
            //Iniciar la animación del gif
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Poner color al icono
        ImageView ejer = (ImageView) findViewById(R.id.ejer10);

        ejer.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN tints the icon's opaque pixels with the red colour, marking this step in the row
        // of exercise icons.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //image
        ImageView grafico = (ImageView) findViewById(R.id.image);

        grafico.setImageResource(R.drawable.clases_05);

        //Info ejercicio
        String titu = ejercicioName;
        // These locals are effectively final, which lets the click listener below capture them.
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing before opening the detail screen means the timer cancels itself on its
                // next tick; after coming back the rest stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);

                // The detail screen reads these four extras by these exact keys.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);

            }
        });

        //Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be found before setUpBottomBanner, which calls loadAd on it.
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_10.this);

        //Crear timer del ejercicio
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating by 180 degrees mirrors the bar, so the fill shrinks toward the other side as
        // the value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        //Crear timer para la pausa
        long timerLong = duration * 1000;

        // Ticks every 100 ms. For example, at l = 17500 the text shows 17 (integer division) and
        // progress is 17500 / (35 * 10) = 50, falling from 100 at the start toward 0.
        countDownTimer = new CountDownTimer(timerLong, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;

                } else {
                    // Flags do not stop the timer themselves; this self-cancel on the first tick
                    // after a pause or cancel is what halts it.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after the user paused or left, which would
                // otherwise launch MainActivity10 a second time.
                if (isPaused || isCanceled) return;

                // Both sound preferences default to on when the key has never been stored.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                //Texto a vos
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                //Poner la barra de progreso a cero
                progressBar.setProgress(0);

                //Lanzar siguiente ejercicio
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // workout keeps a single screen on the stack.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //X cerrar la rutina
        ImageView x = (ImageView) findViewById(R.id.buttonClose);

        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir la app
        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //Continuar con el timer pulsado el boton
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused, so a tap while the countdown runs cannot start a
                // second timer.
                if (!isPaused) return;

                //Texto a vos
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded remaining time, not from the full 35 seconds.
                long timerLong = timeRemaining;

                // Cancels the old timer outright, so only one timer can ever drive the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. The progress divisor is still
                // duration * 10, so the bar continues from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(timerLong, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Texto a vos
                        if (sharedPref.getBoolean("voz", true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }

                        //Poner la barra de progreso a cero
                        progressBar.setProgress(0);

                        //Lanzar siguiente ejercicio
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pausar con el boto pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag, so the timer stops on its next tick at most 100 ms later and
                // timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                //Texto a vos
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }

            }
        });

        //Retroceder el ejercicio
        ImageView back = (ImageView) findViewById(R.id.left);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar el timer de seguir
                isPaused = true;

                //Parar el timer de la pausa
                isCanceled = true;

                // Speaks the previous exercise's name, since that is the screen being opened.
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }

                //Lanzar el ejercicio anterior
                Intent switc = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(switc);
                overridePendingTransition(0, 0);
                // Unlike the automatic advance, finish() closes only this activity.
                finish();
            }
        });

        //Saltar ejercicio
        ImageView next = (ImageView) findViewById(R.id.right);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Parar el timer de seguir
                isPaused = true;

                //Parar el timer de la pausa
                isCanceled = true;

                //Texto a vos
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping skips the rest itself, so the exercise that follows is opened at
                    // once and announced.
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                //Lanzar siguiente ejercicio

                Intent switc = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(switc);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Publi
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit and the test device ID below are the strings used for every ad request on
        // this screen.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial after each one closes, so a later show has an ad
                // ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even while the countdown
        // is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        //Salir de la rutina
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Every request names DEVICE_ID as a test device. The listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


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
        // The null checks cover lifecycle calls made before onCreate assigns the banner.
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
        // Cancels the timer so it cannot tick or finish after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Método para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * The caller sets isPaused itself, so while this dialog is open the countdown is already
         * stopping.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            // Quitar Borde negro de cuadro de dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Asignar Layout al cuadro de dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtener ids de elementos de layout del cuadro de dialogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Acciones de botones

            //Cerrar cuadro de dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir de la rutina al menu principal
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this workout's task and returns to the Clase5Nivel3Entreno1 screen.
                    // isCanceled is set so no leftover timer can navigate afterwards.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));

                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });

            //Continuar haciendo la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. isPaused stays true, so the countdown resumes only
                    // when the continue button is pressed.
                    dialog.dismiss();
                }
            });

            // Mostrar cuadro de dialogo
            dialog.show();
        }

    }

}
