/*
 * Runs a 40-second rest screen between two workout exercises. It shows the next exercise's title
 * and animated gif, counts down on a text view and a progress bar, then plays a whistle, speaks
 * the exercise name and opens MainActivity7. The buttons and the timer share the isPaused,
 * isCanceled and timeRemaining fields. Pausing only sets a flag, which the running timer checks on
 * its next tick before it cancels itself. Resuming builds a fresh timer from timeRemaining. A
 * bottom ad banner follows the activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_11.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the countdown (info, detail, close, share, back, pausa,
     * left, right) and cleared only by the continuar button. While it is true, no timer callback
     * updates the screen or navigates.
     */
    private boolean isPaused = false;
    private CountDownTimer newCountDownTimer;
    /**
     * Set when the screen is being left on purpose (left, right, Salir) and cleared only by
     * continuar. Once set, a timer's onFinish returns without opening MainActivity7.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until the first
     * tick fires and is the starting length of any resumed timer.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets the timer's total time and also scales the progress
     * value in both timers.
     */
    private int duration;
    private TextView textView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    // Google Ads - Test Device ID
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is only flagged here, not cancelled; it stays stopped until
                // continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno11 dialogInfoClases5Nivel2Entreno11 = new DialogInfoClases5Nivel2Entreno11(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_19);
        ejercicioDesc = getResources().getString(R.string.trx_19);
        ejercicioGif = "trx_19.gif";
        ejercicioVideo = "IOi_UpRf5a4"; // "https://www.youtube.com/watch?v=IOi_UpRf5a4"

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory. If the asset can't be opened, the view stays
            // empty and the rest of the setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // These locals are fixed at this point, so the detail screen gets the values as they were
        // during onCreate.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, so returning here needs
                // continuar to restart it.
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Google Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40 seconds, so the timer below runs for 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar makes it drain from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Set up before the timer starts, because onFinish and the buttons hand text to
        // ttsManager.
        ttsManager.init(this);

        // Start the countdown
        long count = duration * 1000;
        // Ticks every 100 ms for 40000 ms. Each tick refreshes the seconds label, for example
        // 23450 ms shows "23".
        newCountDownTimer = new CountDownTimer(count, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing is cooperative: the flags are checked here, so the timer keeps running
                // for up to one more interval after a pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Integer division by duration*10 = 400 maps the remaining time onto 100..0.
                    // For example, 40000 gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar tiempo restante del contador
                    timeRemaining = millisUntilFinished;

                } else {
                    // The first tick that sees a flag cancels this timer, and timeRemaining keeps
                    // the value from the tick before.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a pause or cancel made after the last tick, so the next screen
                // doesn't open behind a dialog or another screen.
                if (isPaused || isCanceled) return;

                // A missing "pito" or "voz" preference counts as true, so the whistle and voice
                // are on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio2 = ejercicioName;
                    ttsManager.initQueue(ejercicio2);
                }

                // Reset the progress bar
                progressBar.setProgress(0);

                // Start the activity after the countdown finishes
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Unlike the left and right buttons, which only call finish(), this also closes
                // the activities below this one in the task that share its affinity.
                finishAffinity();

            }
        }.start();


        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the close dialog and pauses. Choosing to stay in the dialog does not
                // resume; only continuar does.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true; // Set the flag to pause the countdown
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Set the flag to pause the countdown
                // Shares the store link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a tap can't start a second timer
                // alongside the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false; // Reanudar la pausa
                // Also cleared so that the new timer's guards allow it to finish and navigate.
                isCanceled = false; // Indica que la cuenta atrás no ha sido cancelada

                if (newCountDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is cancelled here
                    // and can't run alongside the new one.
                    newCountDownTimer.cancel();
                }
                // Continuar la cuenta atrás
                newCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si se ha pausado o cancelado
                        if (isPaused || isCanceled) {
                            // Si se ha pausado o cancelado, cancelar el contador
                            cancel();
                            // Returning skips the display update, so a cancelled tick leaves the
                            // last shown time and progress in place.
                            return;
                        }
                        // Actualizar el texto del temporizador con el tiempo restante
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Actualizar la barra de progreso
                        int progrss = (int) (millisUntilFinished / (duration * 10));
                        // Still divides by the full duration, so the bar continues from its paused
                        // level instead of refilling. For example, 23450/400 gives 58.
                        progressBar.setProgress(progrss);

                        // Actualizar tiempo restante del contador
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // Same guard as the first timer: a late pause or cancel stops the whistle,
                        // the voice and the navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio2 = ejercicioName;
                            ttsManager.initQueue(ejercicio2);
                        }

                        // Reiniciar la barra de progreso
                        progressBar.setProgress(0);

                        // Iniciar la actividad después de que finalice la cuenta atrás
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same task cleanup as the first timer's finish, so both paths leave the
                        // same back stack.
                        finishAffinity() ;
                    }

                };
                newCountDownTimer.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The running timer notices this flag on its next tick and cancels itself. Until
                // then the label may update once more.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anhalten = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(anhalten);
                }
            }
        });

        final ImageView ejercicio0 = findViewById(R.id.left);
        ejercicio0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause the counter
                isPaused = true;
                // Setting the cancel flag stops the running timer at its next tick, so its
                // onFinish cannot open MainActivity7 after this screen has left.
                isCanceled = true; // Indica que la cuenta atrás ha sido cancelada

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio99 = ejercicio0Name;
                    // Announces the previous exercise, ejercicio0Name, because this button goes
                    // back to MainActivity6.
                    ttsManager.initQueue(ejercicio99);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes only this activity. Because isCanceled was set above, a timer tick still
                // pending can't open MainActivity7 afterwards.
                finish();
            }
        });

        final ImageView ejercicio2 = findViewById(R.id.right);
        ejercicio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause the counter
                isPaused = true;
                // Same as the left button: cancels the countdown so the timer can't open a second
                // MainActivity7 after this one.
                isCanceled = true; // Indica que la cuenta atrás ha sido cancelada

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio2 = ejercicioName;
                    ttsManager.initQueue(ejercicio2);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible again, whatever the countdown
        // state.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the gif animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    // Al pulsar atrás se muestra el diálogo de cierre y se pausa el contador
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back never closes the screen directly; the
        // dialog's Salir button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-close dialog in its constructor. As an inner class it can set
     * the activity's isCanceled flag and call finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or an outside tap dismiss the dialog, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses; the countdown stays paused until continuar.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so that no remaining timer callback opens MainActivity7
                    // after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the Clase5Nivel2Entreno11 screen after this activity has been
                    // marked to finish.
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only closes the dialog; the countdown resumes only when continuar is tapped.
                    dialog.dismiss();

                }
            });

            // Shows the dialog, after which the constructor returns and the caller pauses the
            // countdown.
            dialog.show();

        }


    }

        // ****************** Ad Methods ************************
        private void setUpBottomBanner() {

            // Google Ads - Request an ad
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            // Builds an ad request that registers DEVICE_ID as a test device, then loads it into
            // the banner.
            mBottomBanner.loadAd(adRequest);

            // Set an AdListener.
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                }
            });
        }
        // Called when returning to the activity
        @Override
        public void onResume() {
            super.onResume();
            // Resume ad
            if (mBottomBanner != null) {
                // Resumes the banner's ad activity when the screen comes back. The null check
                // covers a call before the banner is found.
                mBottomBanner.resume();
            }
        }
        // Called before leaving the activity
        @Override
        public void onPause() {
            // Pause ad
            super.onPause();
            if (mBottomBanner != null) {
                // Pauses the banner while the activity is in the background.
                mBottomBanner.pause();
            }
        }
        // Called when destroying the activity
        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancels whichever timer is current, so no tick or finish callback touches views or
            // opens MainActivity7 after the activity is destroyed.
            if (newCountDownTimer != null) {
                newCountDownTimer.cancel();
            }
            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }
    }
