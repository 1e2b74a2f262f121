/*
 * Shows a 45-second rest countdown before the sixth exercise of the workout and opens
 * MainActivity6 when it runs out. The top of the screen shows the next exercise: its name as
 * title, its GIF loaded from assets, and a details link that sends name, description, GIF and
 * video id to DetailActivityClases. A CountDownTimer writes the seconds left, the progress bar
 * value and timeRemaining on each tick. Every control that pauses sets isPaused, and the timer
 * then cancels itself. Continue replaces it with a new timer built from timeRemaining. The two
 * flags, timeRemaining and countDownTimer are the state all listeners share, and isCanceled is set
 * on every path that leaves the screen early.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Label for the whole seconds left, rewritten on every running tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Name of the previous exercise, spoken only when Left goes back to MainActivity5.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown and cleared only by Continue.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through Left, Right or the exit dialog, so a leftover timer neither
     * ticks nor opens MainActivity6.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last running tick; Continue starts the replacement timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * The one active timer; Continue cancels and replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    private AdView mBottomBanner;
    /**
     * Added as a test device to every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Pause length in seconds; here it sets only the first timer's length, while progress uses a
     * fixed divisor.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        // The help dialog only pauses; the countdown stays stopped until Continue is pressed on
        // the screen.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno1(Pause_6.this);
            }
        });

        // z38 names the exercise before this pause and z73 the one after it; the GIF asset and
        // description follow the z73 entry.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored and leaves the GIF view empty, while the rest
        // of the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Recolours the sixth exercise icon red to show how far through the routine this pause is.
        final ImageView ejerRest = findViewById(R.id.ejer6);
        ejerRest.setImageResource(R.drawable.ic_ejercicios);
        ejerRest.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Variables dentro de la función onCreate
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        final LinearLayout linearLayout = findViewById(R.id.info);
        // Like the other info controls, this pauses the countdown, and returning from the details
        // screen does not restart it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Intent para abrir DetailActivityClases y pasar los valores como extras
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be found before this call, because setUpBottomBanner loads an ad
        // into it.
        setUpBottomBanner();


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Preferences are read only for the "pito" whistle and "voz" speech switches, both treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause length is the fixed value 45, not a saved setting.
        String valueString = "45";
        duration = Integer.parseInt(valueString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so it shrinks from the other end as the
        // value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // init receives this activity as its Context before any initQueue call is made on the
        // manager.
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Verificar si la cuenta atrás ha sido pausada
                if (isPaused || isCanceled) {
                    // Cancelling ends this timer for good; a pause is undone by building a new
                    // timer from timeRemaining.
                    cancel(); // Pausar o cancelar la cuenta atrás
                } else {
                    // Actualizar el texto del temporizador con el tiempo restante en segundos
                    textView.setText("" + millisUntilFinished / 1000);

                    // Calcular el progreso y actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / 450); // Calcula el progreso de la cuenta atrás en porcentaje
                    // The divisor 450 matches 45 seconds: 45000 / 450 = 100 at the start, 9000 /
                    // 450 = 20 with nine seconds left, falling toward 0.
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante para reanudar más tarde
                    timeRemaining = millisUntilFinished;
                }
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // Blocks the whistle, speech and navigation if the user paused or left before the
                // time ran out.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {

                    // The whistle plays only when the "pito" switch is on, which is the default.
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    // Announces the exercise that is about to start on the next screen.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Abrir la nueva ventana (Activity)
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the next exercise replaces
                // this screen directly.
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and every activity below it in the task, so
                // back from MainActivity6 will not return into the routine stack.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                // Back and Close both open the exit confirmation and pause the countdown rather
                // than leaving right away.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown first; it stays paused after the chooser closes.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the countdown is paused, so repeated presses cannot start extra
                // timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Continuar la cuenta atrás pausada
                isPaused = false;
                isCanceled = false;


                // Continue does nothing while the countdown runs, and a timer still running is
                // cancelled first, so only one timer counts down.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from the saved remaining time: paused with 20000 ms left, it restarts at
                // 20 seconds and progress 20000 / 450 = 44.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        // Verificar si la cuenta atrás ha sido pausada
                        if (isPaused || isCanceled) {
                            cancel(); // Pausar o cancelar la cuenta atrás
                        } else {
                            // Actualizar el texto del temporizador con el tiempo restante en segundos
                            textView.setText(millisUntilFinished / 1000 + "");

                            // Calcular el progreso y actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / 450); // Calcula el progreso de la cuenta atrás en porcentaje
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante para reanudar más tarde
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit after resuming stops it
                        // from navigating.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;

                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Abrir la nueva ventana (Activity)
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        // As on the first finish, this closes the whole task stack below the next
                        // exercise.
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });



        final ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Left goes back to the previous exercise, MainActivity5, and speaks that exercise's name.
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Abrir la nueva ventana (Activity)
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Setting isCanceled first makes the running timer cancel itself on its next tick
                // instead of firing onFinish and opening MainActivity6 after this activity is
                // gone.
                finish();
            }
        });

        // Right skips the rest of the pause and goes straight to MainActivity6.
        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Abrir la nueva ventana (Activity)
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again, even while the
        // countdown stays paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the timer is not touched here.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back is handled by the exit dialog instead of the default back navigation.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is loaded before the listener is attached; both callbacks are empty.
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
        // Banner resume, pause and destroy follow the activity's own lifecycle calls.
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps a live timer from updating views or starting activities
        // after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {

        /**
         * Building an instance shows the dialog straight away; its buttons change the enclosing
         * activity's state and no reference to it is kept.
         */
        private DialogCerrarRutina(@NonNull Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it like Close, and the countdown
            // stays paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            final ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            final Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not restart the countdown; only the screen's
                    // Continue does.
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the timer canceled stops it on its next tick so it cannot open
                    // MainActivity6 after the user has exited to the routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens the routine overview, Clase5Nivel1Entreno1, after finishing this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as Close: it dismisses only, and the countdown waits for Continue.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
