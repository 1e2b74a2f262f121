/*
 * Runs one timed exercise of a suspension-training session: it shows the exercise GIF from the
 * assets, counts down 40 seconds with a progress bar and a seconds label, and on finish whistles,
 * speaks and opens Pause_5. Every screen control shares the isPaused and isCanceled flags. Setting
 * either flag makes the running timer cancel itself on its next tick and skip its finish action,
 * and the Continue button builds a fresh timer from timeRemaining. Voice prompts go through
 * ttsManager only when the "voz" preference is true, which is the default. A bottom banner ad
 * follows the activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Total exercise length in seconds. It is set once in onCreate and read by both timers to
     * scale the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    // Variables para el cronómetro, menú y dialog
    private boolean isPaused = false;
    /**
     * Holds whichever timer was started last, either the first one from onCreate or one rebuilt by
     * Continue, so that Continue and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last counted tick. It stays 0 until the first tick runs,
     * and Continue restarts the countdown from it.
     */
    private long timeRemaining = 0;

    // Nombramos las variables del contenido
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // DIALOG INFO
        ImageView IButtonInfoClases = findViewById(R.id.buttonInfoClases);
        IButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only raises isPaused. The countdown stops at its next
                // tick and resumes only through the Continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(MainActivity4.this);
            }
        });

        // ----------------------------------------------------------------------------------------------------------
        // CONTENIDO
        // ----------------------------------------------------------------------------------------------------------

        // Nombre ejercicio
        ejercicioName = this.getResources().getString(R.string.trx_01);
        ejercicioDesc = this.getResources().getString(R.string.trx_01);

        // Archivo ejercicio
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Siguiente ejercicio
        ejercicioNext = this.getResources().getString(R.string.trx_03);

        // Imagen del ejercicio
        ImageView Iimage = findViewById(R.id.image);
        Iimage.setImageResource(R.drawable.clases_b_06);

        // Titulo del ejercicio
        TextView Ttitulo = findViewById(R.id.titulo);
        Ttitulo.setText(ejercicioName);

        // Archivo Gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view is
        // left without content. The rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
// Equipamiento
        ImageView I4 = findViewById(R.id.ejer4);
        I4.setImageResource(R.drawable.ic_tool_8);

        // PUSH INFORMACION
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout llInfo = findViewById(R.id.info);
        llInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent InformacionClases = new Intent(MainActivity4.this, DetailActivityClases.class);

                InformacionClases.putExtra("titulo", titu);
                InformacionClases.putExtra("desc", des);
                InformacionClases.putExtra("gif", g);
                InformacionClases.putExtra("video", v);

                startActivity(InformacionClases);}
        });

        // ----------------------------------------------------------------------------------------------------------
        // CRONOMETRO y Administrar Voz
        // ----------------------------------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // SEGUNDOS Configuración del temporizador
        String durationStr = "40"; // Obtenemos la duración de la rutina y la convertimos a int
        // Parsed as whole seconds: "40" gives 40, which becomes 40000 ms for the first timer.
        duration = Integer.parseInt(durationStr); // duración total en segundos


        // The banner must be found before setUpBottomBanner runs, because that method uses
        // mBottomBanner without a null check.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // ----------------------------------------------------------------------------------------------------------
        // BOTONES
        // ----------------------------------------------------------------------------------------------------------

        // BOTON CONTINUAR
        ImageView IButtonContinuar = findViewById(R.id.continuar);
        IButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen can be resumed. isPaused starts false, so pressing Continue
                // before any pause does nothing.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local duration is in milliseconds and hides the seconds field, which is why
                // the tick code reaches the field through MainActivity4.this.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Both flags must be clear for the tick to count; any handler that sets
                        // isPaused relies on this check to stop the timer.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds to 0–100. The divisor is 40 × 10 =
                            // 400, so 40000 ms gives 100, 20000 ms gives 50 and 39950 ms gives 99
                            // after integer division.
                            int progress = (int) (millisUntilFinished/(MainActivity4.this.duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken resume prompt is queued after the new timer has started. It is
                // skipped when the "voz" preference is false.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoInicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoInicio);
                }
            }
        });

        // BOTON PAUSA
        ImageView IButtonPausa = findViewById(R.id.pausa);
        IButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer directly. It only raises isPaused, and the
                // timer's own tick handler cancels on the next tick while timeRemaining keeps the
                // last counted value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textoInicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoInicio);}

                isPaused = true;
            }});

        // BOTON ATRAS
        ImageView IButtonAtras = findViewById(R.id.left);
        IButtonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising isCanceled as well makes sure the old timer's onFinish cannot also open
                // the next screen after this activity has already left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoInicio = MainActivity4.this.getResources().getString(R.string.pausa);
                    String titulo = ejercicioName;
                    // The spoken text is the pause string followed directly by the current
                    // exercise name, with no separator added.
                    ttsManager.initQueue(textoInicio + titulo);}

                // Going back leads to Pause_4, whereas skipping ahead and finishing normally lead
                // to Pause_5. The zero transition animations keep the screen change instant, and
                // finish removes this exercise from the back stack.
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTON SIGUIENTE
        ImageView IButtonSiguiente = findViewById(R.id.right);
        IButtonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoInicio = MainActivity4.this.getResources().getString(R.string.pausa);
                    // Unlike the back button, this announces the next exercise's name, the same
                    // text that onCountdownFinish speaks.
                    String titulo = ejercicioNext;
                    ttsManager.initQueue(textoInicio + titulo);}

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CERRAR ACTIVITY CLASES
        ImageView IButtonClose = findViewById(R.id.buttonClose);
        IButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog object shows itself from its constructor, so nothing needs to keep a
                // reference to it. The countdown stays paused until Continue is pressed, even if
                // the dialog is dismissed.
                new MainActivity4.DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        // COMPARTIR
        ImageView IButtonShare = findViewById(R.id.buttonShare);
        IButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The shared text is the app's store listing, sent through the system chooser as
                // plain text.
                String text =  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                String title = "Share with";
                Intent chooser = Intent.createChooser(intent, title);
                startActivity(chooser);
            }});

        // CRONOMETRO
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking 100-to-0 progress drain from the
        // opposite side.
        progressBar.setRotation(180); // Establecer el ángulo de giro en 180 grados
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners are registered. That works because
        // the listeners only use it on a click, which cannot happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity4.this);
        // Converts the seconds field to milliseconds: 40 × 1000 = 40000. The second argument, 100,
        // is the tick interval given to the helper timer.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                // This tick handler matches the one in the Continue listener: it counts only while
                // neither flag is set, and otherwise it cancels itself.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity4.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Once paused or canceled, the finish callback must not navigate. Otherwise a
                // stopped timer could still move the user on to Pause_5.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, for example after returning
        // from DetailActivityClases. It does not change isPaused, so the countdown keeps whatever
        // state it had.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close-routine dialog instead of leaving, and it pauses the countdown like
        // the other dialog openers.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    // ----------------------------------------------------------------------------------------------------------
    // CRONOMETRO Y DIALOGOS
    // ----------------------------------------------------------------------------------------------------------

    private void onCountdownFinish() {

        // Acciones a realizar cuando el cronómetro ha finalizado
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textoInicio = MainActivity4.this.getResources().getString(R.string.pausa);
            String titulo = ejercicioNext;
            ttsManager.initQueue(textoInicio + titulo);
        }

        // A completed countdown leads to the same Pause_5 screen as the next button.
        Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();

    }

    // ----------------------------------------------------------------------------------------------------------
    // DIALOGOS
    // ----------------------------------------------------------------------------------------------------------

    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the confirmation dialog entirely inside the constructor.
         * setCancelable(true) lets the back key or a tap outside dismiss it as well.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the close icon and the continue button only dismiss the dialog. Neither
                    // one resets isPaused or starts a timer.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raising isCanceled keeps the paused timer from ever calling
                    // onCountdownFinish.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and the others below it in the same
                    // task. The class screen is then started as the new destination.
                    MainActivity4.this.finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class);
                    startActivity(intent);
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

    // ----------------------------------------------------------------------------------------------------------
    // PUBLICIDAD
    // ----------------------------------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // Request a banner ad.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // The ad listener is attached after loadAd is called. Its callbacks are empty, so it has
        // no effect on the screen.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Bottom banner has loaded.
            }

            public void onAdClosed() {
                // Bottom banner ads dismissed.
            }
        });
    }

    // Publicidad
    private AdView mBottomBanner;

    // Propiedad que permite definir si se trata de un banner de test
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    public void onResume() {
        super.onResume();
        // The banner is only paused and resumed if setUpBottomBanner's view was actually found.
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
        // Cancelling here stops a timer that is still running from calling back into a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
