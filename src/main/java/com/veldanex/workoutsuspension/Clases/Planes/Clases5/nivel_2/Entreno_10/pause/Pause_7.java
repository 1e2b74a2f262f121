/*
 * Runs a 10-second "get ready" countdown before the next exercise. It shows an animated GIF
 * preview of that exercise, a progress bar and a bottom banner ad. The countdown ticks every 100
 * ms; if it ends while neither paused nor canceled, it whistles and/or speaks the exercise name,
 * depending on the "pito" and "voz" preferences, then opens MainActivity7 and clears the task. The
 * info, details, close, share, back and pause actions set isPaused, so the next tick cancels the
 * timer. Continue builds a new timer from timeRemaining, while left and right set isCanceled and
 * jump straight to MainActivity6 or MainActivity7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.Clase5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.DialogInfoClases5Nivel2Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_10.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Everything, including the timer callbacks and click handlers, runs as anonymous classes inside
 * onCreate that read and write the fields below, so those fields are the shared state between
 * them.
 */
public class Pause_7 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when building the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicioName is the title, spoken on finish or "next". ejercicio0Name is spoken only when
     * moving back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Created and initialised in onCreate before any timer starts, so every initQueue call finds
     * it ready.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Seconds; it sets the first timer's length and is the divisor base for the progress value in
     * both timers.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Set by every interrupting action and cleared only by the continue button; a running timer
     * checks it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, so a pending tick cancels the timer and
     * onFinish does not navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; it becomes the length of the timer that
     * continue creates.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //POPUP AL PRESIONAR (?)
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and flags a pause before building the info dialog with this activity as
        // its context.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases5Nivel2Entreno10 dialog = new DialogInfoClases5Nivel2Entreno10(Pause_7.this);
            }

        });
        ejercicio0Name = getResources().getString(R.string.z73);

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";


        //DESCRIP CLASE
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIFVIEW
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully from assets into bytes; an IOException is swallowed, so a missing
        // asset leaves the view blank but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // Tints this step icon red with SRC_IN, so only the drawable's opaque pixels take the
        // colour.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final locals capture the current values for the anonymous listener below.
        final String titTB = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF and video extras. Because isPaused
        // is set first, the timer stops on its next tick, and coming back does not resume it; only
        // the continue button does.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titTB);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        //TIMER PREPARATE
        TextView titleView = (TextView) findViewById(R.id.textPausa);
        titleView.setText(R.string.preparate);

        // Get a reference to the shared preferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed countdown duration in seconds
        duration = Integer.parseInt("10");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side to the
        // default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 × 1000 = 10,000 ms total with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 7,350 ms left displays "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 7,350 ms gives progress 73; the
                    // value falls from 100 at the start toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing only raises a flag, so the timer stops here on the next tick, up to
                    // 100 ms later, leaving timeRemaining at the last running tick.
                    cancel(); // cancelar el temporizador si se presiona "Cancelar" en pausa
                }
            }

            public void onFinish() {
                // Skips sound and navigation if the user paused or left while the final tick was
                // pending.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity rather than finish, so back from MainActivity7 does not return to
                // this countdown or to earlier screens in the task.
                finishAffinity();

            }
        }.start();


        //CERRAR
        final ImageView btCerrar = (ImageView) findViewById(R.id.buttonClose);
        btCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close confirmation and pauses; the dialog's own buttons decide whether
                // to leave.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        //CONTINUAR
        final ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ignored unless paused, so repeated taps cannot start several timers at once.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utterance);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Restablecer el valor de isCanceled
                // The old timer is canceled explicitly in case it has not yet ticked since the
                // pause and cancelled itself.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer only lasts the remaining time, but progress still divides
                // by duration × 10. For example, 4,200 ms left gives 42, so the bar continues from
                // where it stopped.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancelar el temporizador si se presiona "Cancelar" en pausa
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String utterance = ejercicioName;
                            ttsManager.initQueue(utterance);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //PAUSA
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing only sets the flag and stops the GIF; the running timer cancels itself
                // on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utterance);
                }
            }
        });

        //ANTERIOR
        final ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both flags are set so any pending tick cancels and any pending onFinish returns
                // early. Plain finish() is used here, unlike the timer's finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicio0Name;
                    ttsManager.initQueue(utterance);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE
        final ImageView buttonR = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity7 at once, announcing the same
        // name the timer would.
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF animation follows visibility. onStart restarts it even while paused, but the timer
     * stays stopped until continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Shows the close dialog and pauses instead of calling super, so back never leaves this screen
     * directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * All setup happens in the constructor, which also shows the dialog, so creating an instance
     * is enough; callers keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button btContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            final Button btExit = (Button) dialog.findViewById(R.id.buttonSalir);


            // Closing the dialog only dismisses it; the countdown stays paused until the continue
            // button is pressed.
            btCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Marks the countdown canceled so a pending onFinish cannot open MainActivity7, then
            // closes this screen and opens Clase5Nivel2Entreno10.
            btExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    isCanceled = true;
                    //cierra actividad actual
                    dialog.dismiss();
                    finish();
                    //Inicia primera actividad
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno10.class));
                }
            });

            // Behaves exactly like the close icon: it dismisses the dialog and leaves the timer
            // paused.
            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shown last, after every button has its listener.
            dialog.show();

        }
    }


    /***********************************
     * MÉTODOS ANUNCIOS
     * *********************************/
    private void setUpBottomBanner() {
        // Crear una solicitud de anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Cargar el anuncio en el anuncio banner en la parte inferior
        mBottomBanner.loadAd(adRequest);

        // Configurar un AdListener para monitorear el estado del anuncio
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * The banner is forwarded the activity lifecycle so it stops and restarts its work with the
     * screen.
     */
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
        // Cancelling here stops a live timer from firing onFinish and starting MainActivity7 after
        // this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Releases the banner's resources; the null check covers a destroy before onCreate
        // assigned it.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
