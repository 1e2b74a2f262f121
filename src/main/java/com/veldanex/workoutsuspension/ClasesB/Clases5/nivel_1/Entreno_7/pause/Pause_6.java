/*
 * A rest screen counts down 40 seconds while showing the animated GIF, title and details of the
 * exercise that comes next. When the countdown ends it whistles, speaks the exercise name and
 * opens MainActivity6. The countdown is coordinated through three fields, isPaused, isCanceled and
 * timeRemaining. Buttons that pause or leave only set the flags, each timer's own tick stops it,
 * and the continuar button builds a fresh timer from timeRemaining. The left and right buttons
 * jump straight to MainActivity5 or MainActivity6. The close button and the back key open
 * DialogCerrarRutina, whose exit button returns to Clase5Nivel1Entreno7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice each time setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken only when moving back. ejercicioName is the title, the detail
     * title, and the name spoken when the countdown ends or the user skips forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Both timer callbacks read isPaused and isCanceled. Setting either one stops the countdown
     * and blocks onFinish. isCanceled is set only by the left, right and exit actions. isPaused is
     * also set by pause, info, detail, share, close and back.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished shown on screen, and continuar restarts from it. It stays
     * 0 until a tick records a value, so resuming before then builds the new timer with 0 ms.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON INFO  DIALOG QUE SE MUESTRA ANTES DE EMPEZAR LAS RUTINAS
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses both the GIF and the countdown. Within this class only the
        // continuar button restarts them.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno7(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_18);
        ejercicioName = getResources().getString(R.string.trx_13);
        // The description reads the same string resource as the name, trx_13, so the detail screen
        // receives that text for both extras.
        ejercicioDesc = getResources().getString(R.string.trx_13);
        // Asset file name, read into the GifImageView below and also sent to the detail screen as
        // the gif extra.
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        // Slots ejer11 to ejer15 of the shared layout are hidden on this screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //TITULOS
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIFS DE LOS EJERCICIOS
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array. If the file cannot be opened or read, the IOException is caught with no
            // action and the screen runs without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints every visible pixel in colorRojo.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN EN LA BARRA
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //BARRA DE DETALLES DEL EJERCICIO
        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        String img = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", img);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //ANUNCIOS

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned on the line above first, because setUpBottomBanner calls
        // loadAd on it directly.
        setUpBottomBanner();


        TextView next = (TextView) findViewById(R.id.textPausa);
        next.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. 40 gives the timer 40000 ms, and the progress formula divides by
        // duration * 10.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised once here and reused by every initQueue call in the timer callbacks and
        // buttons.
        ttsManager.init(this);

        // Countdown timer and progress bar
        final long milliseconds = 1000 * duration;

        // Starts from 40000 ms and calls onTick every 100 ms.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing, skipping or leaving only sets a flag, and the next tick, at most 100 ms
                // later, cancels this timer. Until then timeRemaining keeps the last value shown,
                // so resume can pick up from it.
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds rounded down, so 39950 ms displays 39
                    // and anything under 1000 ms displays 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so progress is the remaining percentage: 40000 ms
                    // gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after the user paused or left does nothing, so only an
                // uninterrupted countdown moves on.
                if (isPaused || isCanceled) return;

                // The whistle and voice preferences default to on when their keys were never
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // Opens the next exercise with no transition, as the left and right buttons also
                // do.
                Intent inicio = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(inicio);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity of this task below this one, so back from
                // MainActivity6 cannot return to the pause or earlier screens. The left and right
                // buttons use finish() and close only this screen.
                finishAffinity();

            }

        }.start();


        //BOTON CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Closing only asks for confirmation. The countdown is paused meanwhile and stays paused
        // if the dialog is dismissed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON DE COMPARTIR JUNTO CON LINK A PLAY PARA DESCARGAR LA APP
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link for the app's package as plain text, and the chooser lets
                // the user pick the target app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //BOTON DE CONTINUAR EL EJERCICIO
        final ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored unless the countdown was paused, so tapping while it runs
                // cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If resume comes within one tick of the pause, the old timer may not have
                // cancelled itself yet. Cancelling it here leaves only the new timer running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // comenzar el CountDownTimer a partir del tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent inicio = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(inicio);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON DE PAUSAR EL EJERCICIO
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pause cancels no timer and leaves timeRemaining as last shown, so continuar can resume
        // from it.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausado);
                }
            }
        });

        //BOTON DE VOLVER AL EJERICIO ANTERIOR
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so this screen's countdown stops on its next
                // tick and cannot open MainActivity6 after the user moved back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice announces the previous exercise, matching the screen being opened.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent izquierda = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(izquierda);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //BOTON HACIA LA DERECHA PARA SALTAR AL SIGUIENTE EJERCICIO
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent derecha = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(derecha);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, such as after returning from
        // the detail screen. isPaused is not cleared, so the countdown still waits for continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the same confirmation as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    //CUADRO DE DIALOGO PARA SALIR DE LA RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less confirmation dialog with a transparent window background.
         * The close icon and the continuar button only dismiss it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog without leaving the routine.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled stops the running countdown before the routine overview opens.
                    // Without it, the countdown would still finish and open MainActivity6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    // This is started after finish(), which is still valid because finish() only
                    // requests that the activity close.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno7.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its callbacks only forward to the superclass.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's own resume and pause follow the activity's. The null checks skip these
        // calls while the field is unassigned.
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
        // Cancels a timer that is still scheduled when the activity is destroyed. This can happen
        // after finish() from the left, right or exit buttons, before a tick has seen the flags.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
