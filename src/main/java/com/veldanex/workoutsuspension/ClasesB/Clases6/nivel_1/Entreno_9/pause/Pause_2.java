/*
 * Runs the rest screen shown between two exercises of a suspension-training routine: it previews
 * the next exercise's title, animated GIF and info, counts down 55 seconds on a text view and
 * progress bar, and then whistles, speaks the title and opens MainActivity2. Pausing never stops a
 * timer directly; buttons set the shared isPaused or isCanceled flags and the running timer
 * cancels itself on its next tick. The continue button builds a fresh timer from timeRemaining,
 * the last value a tick stored. The previous, next, close-dialog and Back paths all set a flag
 * first, so the timer cannot later finish and open MainActivity2 on its own. Whistle and voice
 * follow the "pito" and "voz" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one fixed rest step; every exercise string, asset name, image and duration is set
 * in onCreate rather than passed in.
 */
public class Pause_2 extends AppCompatActivity {


    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;


    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    /**
     * Read by every timer tick and onFinish, set by each button that interrupts the countdown, and
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Like isPaused, but set only on paths that leave the screen, so a stray tick or finish does
     * nothing even if a later resume would otherwise clear isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a running tick; it is the start value for the timer the
     * continue button creates.
     */
    private long timeRemaining = 0;


    //ANUNCIOS
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON INFO
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses both the GIF and the countdown before showing the info dialog; closing that
        // dialog does not resume them, so the continue button must be pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(Pause_2.this);
            }
        });

        //NOMBRE EJERCICIO
        ejercicio0Name = getResources().getString(R.string.trx_11); // anterior
        // Title and description use the same string resource.
        ejercicioName = getResources().getString(R.string.trx_15); // actual
        ejercicioDesc = getResources().getString(R.string.trx_15); // actual
        ejercicioGif = "trx_15.gif"; // actual
        ejercicioVideo = "1vX7DHlMyOo"; // actual

        //ocultar imagenes menu sobrantes
        ejer11 = findViewById(R.id.ejer11);
        // Hides five of the menu strip's images, from ejer11 through ejer15.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        //SET NOMBRE EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //LOAD GIF
        byte[] bytes = null;
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is ignored, so the GIF view stays
        // empty while the rest of the screen works normally.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        //COLOREAR EJERCICIOS
        ImageView ejer2 = findViewById(R.id.ejer2);
        // ejer2 is tinted to mark the current exercise in the routine's menu strip.
        ejer2.setImageResource(R.drawable.ic_ejercicios); // valor actaul
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); // valor actaul

        //IMAGEN
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06); // actual


        //BOTON INFORMACION
        final String title = this.ejercicioName; // actual
        final String desc = this.ejercicioDesc; // actual
        final String gif = this.ejercicioGif; // actual
        final String video = this.ejercicioVideo; // actual

        LinearLayout bInfo = findViewById(R.id.info);
        bInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the exercise under the keys "titulo", "desc",
                // "gif" and "video"; the countdown stays paused after returning from it.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        ///////////ANUNCIOS
        // Now build an AdRequest object & load the ad for the banner view
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ///////////

        // TEXT DE PREPARATE
        TextView numberTextView = findViewById(R.id.textPausa);
        numberTextView.setText(R.string.preparate); // VALOR actual


        //TIEMPO Y TRANSICION DE IMAGENES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds: "55" parses to 55, so time is 55 * 1000 = 55000 ms, ticking
        // every 100 ms.
        String duracion = "55"; // VALOR actual
        duration = Integer.parseInt(duracion);
        final int time = duration * 1000;


        // animation
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // initiate TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer is started right away, so the countdown begins as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works by setting isPaused and letting the next tick (within 100 ms)
                // cancel the timer. timeRemaining keeps the last value seen before that tick, so a
                // resume may repeat up to 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 54999 ms shows "54" and the last 999 ms show
                    // "0".
                    String currentText = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(currentText);

                    // Progress is a percentage of the full duration: the divisor is 55 * 10 = 550,
                    // so 55000 ms gives 100, 27500 ms gives 50 and 549 ms gives 0.
                    int valor = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(valor);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against a finish arriving after a pause or exit was requested, so the
                // screen does not advance on its own.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speaks this screen's own title as the exercise about to start.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjer = ejercicioName; // Valor actual
                    ttsManager.initQueue(siguienteEjer);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class); // PEGAR EL QUE VA
                startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the same
                // task, so after the rest ends MainActivity2 is the only screen left and Back
                // cannot return to earlier screens.
                Pause_2.this.finishAffinity();
            }
        }.start();


        //BOTON CERRAR
        ImageView bcerrar = findViewById(R.id.buttonClose);
        bcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //BOTON COMPARTIR
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        //BOTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused. Pressing it during a running countdown would otherwise
                // start a second timer alongside the first.
                if (!isPaused) return;

                // Speaks the sn_weiter string before resuming.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the timer that is being replaced, so two timers never update the same
                // text view and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with the same 100 ms tick. Its ticks use duration *
                // 10 as well, so the bar keeps its scale: 30000 ms left still shows 54.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String currentText = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(currentText);

                            int valor = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(valor);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        String siguienteEjer = ejercicioName; // Valor actual
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(siguienteEjer);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class); // PEGAR EL QUE VA
                        startActivity(intent);
                        Pause_2.this.overridePendingTransition(0, 0);
                        Pause_2.this.finishAffinity();
                    }
                }.start();
            }
        });


        //BOTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Stops only the GIF and sets the flag; the countdown stops on its next tick, and
        // timeRemaining keeps the last ticked value for the continue button.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //BOTON IR AL ANTERIOR EJERCICIO
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCanceled is set before leaving so that a timer tick still pending cancels
                // itself. Without this it could later fire onFinish and open MainActivity2 a
                // second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks ejercicio0Name, the trx_11 string, before returning to MainActivity1.
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Anterior y/o igual ejercicio
                Intent intent = new Intent(Pause_2.this, MainActivity1.class); // PEGAR EL QUE VA
                startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                // Plain finish, unlike the finishAffinity used when the timer ends, so activities
                // below this one in the task stay in place.
                Pause_2.this.finish();
            }
        });

        //BOTON IR AL SIGUIENTE EJERCICIO
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping ahead sets both flags, as going back does, so this timer cannot also
                // open MainActivity2 later.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjer = ejercicioName; // Valor actual
                    ttsManager.initQueue(siguienteEjer);
                }

                // Siguiente ejercicio
                Intent intent = new Intent(Pause_2.this, MainActivity2.class); // PEGAR EL QUE VA
                startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                Pause_2.this.finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF. A pause set by a button stays in effect, so the countdown still
        // waits for the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //BOTON ATRAS
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance is enough to show the dialog, since the constructor creates and
     * displays it and the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside the dialog also dismisses it. Every path
            // except the exit button leaves isPaused set, and the countdown stays stopped until
            // the continue button is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape and corners show
            // instead of the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bcerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bsalir = dialog.findViewById(R.id.buttonSalir);
            Button bcontinuar = dialog.findViewById(R.id.buttonContinuar);

            bcerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            bsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any running timer on its next tick before leaving for
                    // Clase6Nivel1Entreno9, so onFinish cannot start MainActivity2 afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_2.this.finish();
                    // Calling finish does not end this method, so the routine screen is still
                    // started after it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                }
            });

            bcontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    ///////////ANUNCIOS
    /**
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {

        // Set the test devices.
        String testDeviceId = DEVICE_ID;
        // Requests a banner marked as test traffic for the device id held in DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();

        // Load the banner ad.
        mBottomBanner.loadAd(adRequest);


        // Both callbacks are empty, so a loaded or closed ad does not change the countdown or the
        // layout.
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
        // Cancels whichever timer is current, the first one or one from the continue button, when
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //////////

}
