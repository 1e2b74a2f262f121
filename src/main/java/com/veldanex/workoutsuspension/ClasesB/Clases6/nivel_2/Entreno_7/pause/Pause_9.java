/*
 * Runs a 35-second countdown screen that previews the next exercise's name, looping GIF and detail
 * link, then whistles, speaks the exercise name and replaces the whole task with MainActivity9.
 * Every button handler and both countdown callbacks share two flags, isPaused and isCanceled. Each
 * running timer checks them on every tick and cancels itself, so pausing only means setting a
 * flag. Continue starts a fresh timer from timeRemaining, the value saved by the last tick. Left
 * and right jump straight to MainActivity8 or MainActivity9, and close and back open a confirm
 * dialog that also pauses the countdown.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.DialogInfoClases6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It sets the timer length (duration * 1000 ms) and is
     * also the base of the progress divisor in both onTick methods.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so the device with this hashed ID gets test
     * ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by info, detail, close, share, pause and back, and cleared only by Continue. While it is
     * true, each timer's onTick cancels that timer and onFinish skips the navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through left, right or the dialog's exit button. It is
     * checked alongside isPaused, and Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue uses it as the length
     * of its replacement timer.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken by the left button. ejercicioName is the title and is spoken when
     * the countdown ends and by the right button.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    ImageView  ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /** Pausar GIF */
                gifImageView.stopAnimation();
                // Setting the flag stops the countdown at its next tick. Closing the dialog does
                // not resume it, so the user must press Continue.
                isPaused = true;
                /* Cuadro de diálogo */
                new DialogInfoClases6Nivel2Entreno7(Pause_9.this);
            }
        });

        // Name announced when going back to MainActivity8.
        ejercicio0Name = getResources().getString(R.string.trx_21);

        ejercicioName = getResources().getString(R.string.trx_14);

        // The description reuses the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_14);

        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";

        // Markers ejer11 to ejer15 are hidden, so the shared layout shows fewer position markers
        // on this screen.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If it cannot be read, the view stays empty
            // and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF si el asset no se puede leer.
        }

        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (alpha) but paints it entirely red, which sets the ejer9
        // marker apart from the others.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // The values are copied into effectively final locals so the anonymous listener below can
        // capture them.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                /** Pausar GIF */
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Returning to this screen leaves
                // it paused until Continue is pressed.
                isPaused = true;
                /* Detalle del ejercicio */
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                Pause_9.this.startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The literal always parses to 35, so the countdown is 35 seconds.
        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar, so as progress falls it empties from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is initialised before the timer starts, because onFinish and the buttons queue
        // phrases through initQueue.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, which fits in an int before it widens to long.
        long duracion = duration*1000;
        // Ticks every 100 ms, which keeps timeRemaining accurate to about a tenth of a second for
        // Continue.
        countDownTimer = new CountDownTimer(duracion,100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick is how a pause takes effect. timeRemaining
                    // keeps the value from the previous tick.
                    cancel();
                } else {
                    // Integer division truncates, so 34950 ms shows "34" and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Porcentaje restante (0-100)
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
                    // 50, and anything under 350 ms gives 0.
                    progressBar.setProgress(progress);

                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    timeRemaining = leftTimeInMilliseconds;
                }
            }
            @Override
            public void onFinish() {
                // A timer that is paused or cancelled may still reach onFinish. Returning here
                // keeps it from whistling or opening the next screen.
                if (isPaused || isCanceled) return;
                /** Pito */
                if (sharedPref.getBoolean("pito", true)) {
                    // The "pito" and "voz" preferences both default to true when they have never
                    // been saved.
                    SoundPool.playWhistle(getApplicationContext());
                }
                /** Sonido 1 */
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                /* Progress bar 0 */
                progressBar.setProgress(0);
                /* Activity siguiente */
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                // finishAffinity after starting MainActivity9 closes this activity and the earlier
                // ones in the task, so back from the next screen cannot return here.
                startActivity(intent);

                // Sin animación
                overridePendingTransition(0, 0);

                // Cerrar todas las activities
                finishAffinity();
            }
        }.start();

        ImageView botonCerrarRutina = findViewById(R.id.buttonClose);
        botonCerrarRutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /* Cuadro de diálogo */
                new DialogCerrarRutina(Pause_9.this);
                /** Pausar GIF */
                gifImageView.stopAnimation();
                // The pause happens after the dialog is shown. The dialog's own continue button
                // only dismisses it, so the countdown stays stopped until the screen's Continue is
                // pressed.
                isPaused = true;
            }
        });

        ImageView botonShare = findViewById(R.id.buttonShare);
        botonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /** Pausar GIF */
                gifImageView.stopAnimation();
                isPaused = true;
                /* Share app */
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Share text is a fixed store link. The chooser lets the user pick the target app,
                // and the countdown is paused first.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Continue does nothing unless a pause or dialog has set isPaused.
                if (!isPaused) return;

                /** Sonido 3 */
                if (sharedPref.getBoolean("voz", true)) {
                    String continuarText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuarText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, so the new timer is not cancelled on its first tick.
                isCanceled = false;
                // For example, pausing at 12300 ms left makes the new timer run 12300 ms, and the
                // label resumes at "12".
                long duracion2 = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never update
                    // the bar and label at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion2,100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                        textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                        // The divisor uses the full duration, not duracion2, so the bar continues
                        // from where it stopped instead of jumping back to 100.
                        int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = leftTimeInMilliseconds;
                    }
                    }
                    @Override
                    public void onFinish() {
                        // This duplicates the first timer's onFinish. Any change to what happens
                        // at the end of the countdown must be made in both places.
                        if (isPaused || isCanceled) return;
                        /** Sonido 1 */
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        /* Progress bar 0 */
                        progressBar.setProgress(0);
                        /* Activity siguiente */
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);

                        // Sin animación
                        overridePendingTransition(0, 0);

                        // Cerrar todas las activities
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Pausar GIF */
                gifImageView.stopAnimation();
                // Pause only sets the flag and speaks a phrase. The running timer stops itself on
                // its next tick.
                isPaused = true;
                /** Sonido 2 */
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView botonLeftButton = findViewById(R.id.left);
        botonLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the current timer cancels on its next tick and never opens
                // MainActivity9 after the screen has moved back.
                isCanceled = true;

                /** Sonido Anterior */
                if (sharedPref.getBoolean("voz", true)) {
                    String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);

                // Sin animación
                overridePendingTransition(0, 0);

                // Plain finish, not finishAffinity, so activities below this one in the task
                // remain.
                finish();
            }
        });

        ImageView botonRightButton = findViewById(R.id.right);
        botonRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags stop the current timer, so its onFinish cannot start a second
                // MainActivity9 on top of the one opened here.
                isCanceled = true;

                /** Sonido Siguiente*/
                if (sharedPref.getBoolean("voz", true)) {
                    // The phrase spoken is the name of the exercise that MainActivity9 opens next.
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);

                // Sin animación
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF. A paused countdown stays paused after returning to this screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while the screen is not visible avoids decoding frames nobody
        // sees.
        gifImageView.stopAnimation();
    }

    //Create Cerrar Rutina Dialog
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor, so callers only need to create the
         * object. It can also be dismissed with back or an outside touch.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botonCerrarCuadro =(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            botonCerrarCuadro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before leaving so that a pending tick or finish of the
                    // countdown cannot open MainActivity9.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The routine overview is started after finish() using the application
                    // context, and this screen is not kept on the stack.
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno7.class));
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown that close or back paused stays
                    // paused until Continue.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        /* Cuadro de diálogo */
        new DialogCerrarRutina(Pause_9.this);
        /** Pausar GIF */
        gifImageView.stopAnimation();
        // super.onBackPressed is never called, so back never leaves the screen directly and only
        // opens the confirm dialog.
        isPaused = true;
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device, loads the bottom banner, and
     * attaches a listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
        mBottomBanner.setAdListener(new AdListener() {

            // Nothing reacts to a successful load; the banner shows on its own.
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner. The null check covers lifecycle calls
            // that reach this method before the banner field has been set.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Forwards the pause to the banner so it stops its activity while the screen is not in
            // front.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here keeps a running countdown from ticking or opening MainActivity9
            // after the activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
