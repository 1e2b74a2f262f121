/*
 * A rest screen that counts down 40 seconds before the exercise whose name and animated GIF it
 * shows, then whistles, announces the exercise and opens MainActivity9. Control is shared through
 * three fields: isPaused and isCanceled are set by the button listeners and read by the running
 * CountDownTimer, and timeRemaining is written by each running tick and read back when Continue
 * builds a replacement timer. Pause, info, share, close and back all set isPaused, after which
 * only Continue restarts counting. The left and right buttons leave at once for MainActivity8 or
 * MainActivity9. A bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.Clase6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.DialogInfoClases6Nivel3Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it also scales the progress bar, so both timers must read the
     * same value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by pause, info, share, close and back; cleared only by Continue. While true, the next
     * timer tick stops the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen (left, right, or the dialog's exit button) so no later tick or
     * finish can move on to the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a running tick; Continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Botón Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF is stopped and the countdown paused before the info dialog opens. The
                // dialog object is created only for its constructor's effect and is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno19 dialogInfo = new DialogInfoClases6Nivel3Entreno19(Pause_9.this);
            }
        });

        // Asignación de valores
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        //Título del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Imagen del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            // If the asset cannot be read, the IOException is ignored and the rest of onCreate
            // still runs.
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Mostrar imagen ejercicios
        ImageView ejerscan = findViewById(R.id.ejer9);
        ejerscan.setImageResource(R.drawable.ic_ejercicios);
        ejerscan.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Fondo Pause
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Botón Información
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opening the detail screen pauses the countdown; it resumes only through the
                // Continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textDescanso = findViewById(R.id.textPausa);
        textDescanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown is 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn so it drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Comunicación entrenador
        ttsManager = new TTSManager();
        // The TTS manager is created once here and shared by every announcement on this screen.
        ttsManager.init(Pause_9.this);

        // Convertir la duración de segundos a milisegundos
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and the timer cancels itself, so a pause takes effect
                // within one 100 ms tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows "39" and the label reads "0"
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Convertir ms a seg. progressBar / vel cuenta atrás.
                    int fin = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(fin);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                    // A countdown that was paused or left must not whistle, speak or start the
                    // next exercise.
                    if (isPaused || isCanceled) return;
                    //Inicio pitido antes empezar el ejercicio
                    if (sharedPref.getBoolean("pito", true))
                    {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if (sharedPref.getBoolean("voz", true)) {
                        //Nombre ejercicio
                        String weiter1 = ejercicioName;
                        // The upcoming exercise name is handed to the TTS manager as the rest
                        // ends.
                        ttsManager.initQueue(weiter1);
                    }
                    progressBar.setProgress(0);

                    //Al finalziar ir al siguiente ejercicio
                    Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those beneath it in the task that
                    // share its affinity, so only the new exercise screen remains.
                    finishAffinity();
                }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The close dialog is shown and the countdown paused. Dismissing the dialog
                // without exiting leaves it paused until Continue is pressed.
                DialogCerrarRutina dialogCerrarRutina =new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the system chooser opens.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonWeiter = findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the countdown is paused.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    //Aviso de continuar
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, so a return after leaving would still count.
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, so its callbacks stop as
                    // well.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Convertir ms a seg. progressBar / vel cuenta atrás.
                            int fin = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(fin);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit during the resumed
                        // countdown stops it from advancing.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            //Nombre ejercicio
                            String weiter1 = ejercicioName;
                            ttsManager.initQueue(weiter1);
                        }
                        progressBar.setProgress(0);

                        //Al finalziar ir al siguiente ejercicio
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself.
                if (sharedPref.getBoolean("voz", true))
                {
                    //Pausa
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView before = findViewById(R.id.left);
        before.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and its finish cannot also launch
                // MainActivity9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    //Nombre ejercicio
                    String weiter = ejercicio0Name;
                    // The name from R.string.z55, not the name of this screen's exercise, is
                    // announced before MainActivity8 opens.
                    ttsManager.initQueue(weiter);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is closed here.
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same flag handling as the left button, then the exercise shown here is announced
                // and MainActivity9 is opened straight away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    //Nombre ejercicio
                    String weiter = ejercicioName;
                    ttsManager.initQueue(weiter);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF is restarted whenever the activity becomes visible again. The countdown is not
        // resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only the animation stops when the activity is no longer visible; the countdown flags are
        // left unchanged.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of calling super, so Back alone never
        // leaves the screen.
        DialogCerrarRutina dialogCerrarRutina =new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets up the bottom banner.
     * Loads an ad.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner is loaded.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect on this
        // screen.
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
            // The banner is resumed and paused along with the activity; the null check covers
            // calls before onCreate assigned it.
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
        // The countdown is cancelled when the activity is destroyed, and the banner is then
        // released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown from the constructor, so creating an instance is all that
         * callers do.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a touch outside it also dismisses it,
            // leaving the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon only dismisses the dialog; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so no pending tick or finish can open the next
                    // exercise after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // After this activity finishes, Clase6Nivel3Entreno19 is opened.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this button only dismisses the dialog; the countdown
                    // restarts through the screen's Continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
