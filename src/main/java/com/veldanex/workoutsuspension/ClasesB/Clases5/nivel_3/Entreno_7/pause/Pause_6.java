/*
 * Runs a 30-second countdown that shows the upcoming exercise's title and an animated GIF loaded
 * from assets, then opens MainActivity6. One CountDownTimer ticks every 100 ms and updates the
 * seconds label, the progress bar and timeRemaining. The pause, info, share, close and navigation
 * handlers set isPaused or isCanceled. Either flag makes the next tick cancel the timer and makes
 * onFinish return without acting. The play handler builds a replacement timer from timeRemaining,
 * so that stored remainder is the only link between one timer and the next. Voice prompts and the
 * whistle follow the "voz" and "pito" preferences, which count as on when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.DialogInfoClases5Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicio0Name is spoken when going back to MainActivity5. The others describe the exercise
     * this countdown leads into and are also handed to DetailActivityClases.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It must be non-zero, because onTick divides by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * While true, the running timer cancels itself on its next tick and onFinish does nothing.
     * Only the play handler sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by back, next and the dialog's exit button, and cleared only by play. Like isPaused, it
     * stops ticks and suppresses onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the play handler restarts from this value. It
     * starts at 0, so a resume before any tick has stored a value builds a timer of 0 ms.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, rotating the device does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The GIF is stopped and isPaused is set, so the countdown stops at its next tick
                // while the info dialog is open; play resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno7(Pause_6.this);
            }
        });

        // The texts come from string resources. The GIF value is an asset file name, and the video
        // value is passed unchanged to DetailActivityClases.
        ejercicio0Name = getResources().getString(R.string.trx_18);
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        // Indicators ejer11 to ejer15 are hidden; the other indicators keep their layout settings.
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

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory for setBytes. If opening or reading fails, the
            // exception is swallowed, the view is left without an animation, and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Marks ejer6 with the exercise icon tinted colorRojo. SRC_IN keeps the icon's shape from
        // its alpha and replaces its colours.
        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // These copies, fixed at this point, are what the detail screen receives.
        final String titulo_p = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info_ejercicio = findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The extras keys "titulo", "desc", "gif" and "video" are what
                // DetailActivityClases is given; the countdown stays paused while it is open.
                final Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_p);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text_pausa = findViewById(R.id.textPausa);
        text_pausa.setText(R.string.preparate);

        // Read by the timer callbacks and the handlers for the "voz" and "pito" flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the constant gives 30, so millisInFuture below is 30 000 ms.
        duration = Integer.parseInt("30");

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the timer starts, because onFinish and the handlers queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and widened to long: 30 gives 30 000 ms.
        final long millisInFuture = duration * 1000;
        // Ticks every 100 ms keep the label and bar close to real time, and keep timeRemaining at
        // most about one interval behind when a pause is caught.
        final long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is detected here rather than in the handlers: the timer cancels itself
                // on the first tick after either flag is set.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 29 950 ms shows 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the countdown onto 100 down to 0. With duration 30, 30 000 / 300 = 100
                    // and 15 000 / 300 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Stored only on unpaused ticks, so it holds the remainder from just before
                    // the pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or cancel must not whistle or navigate away.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    // Announces the exercise that is about to start before switching to it.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // MainActivity6 is started first; finishAffinity then closes this screen and the
                // ones below it with the same affinity, so back from the exercise does not return
                // here.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch instant.
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();

        // CERRAR
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm-exit dialog, and the flag below pauses the countdown behind
                // it. Dismissing the dialog leaves the screen paused until play is tapped.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A store page link is shared as plain text through the system chooser, with the
                // countdown paused first.
                final String video = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, video);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // PLAY
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play is ignored unless the screen is paused, so tapping it during a running
                // countdown cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled and a new one is built from the saved remainder. The
                // progress formula still uses the full duration, so the bar carries on from where
                // it stopped instead of refilling.
                final long millisInFuture = timeRemaining;
                final long countDownInterval = 100;

                // The previous instance is cancelled first, so two timers cannot both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement repeats the first timer's callbacks exactly; a change to one
                // must be made in the other too.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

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
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags are set here. The running timer sees isPaused at its next tick, about
                // 100 ms later, and cancels itself, leaving timeRemaining at the last unpaused
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // ATRAS
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused keeps the still-running timer from
                // reaching onFinish and opening MainActivity6 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    // Speaks the name of the exercise on MainActivity5, the screen this button
                    // returns to.
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                final Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so only this screen is removed.
                finish();
            }
        });

        // NEXT
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown. Unlike onFinish, it plays no whistle and does
                // not reset the progress bar.
                final Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // or share screen. isPaused is left as it is, so the countdown still waits for play.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops animation work while the screen is hidden.
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit dialog and pauses instead of leaving. super.onBackPressed is never
     * called, so the system back action does not close the screen directly.
     */
    @Override
    public void onBackPressed() {

        // Significa que el usuario ha pulsado el botón atrás
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads one banner request with DEVICE_ID marked as a test device. The listener's callbacks
     * are empty, so ad events change nothing here.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    // Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only construct it and
         * keep no reference. As an inner class, its buttons reach the activity's isCanceled and
         * finish.
         */
        private DialogCerrarRutina(Context context) {

            // Crear un nuevo Dialog
            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window background, so only the layout's own shape
            // shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog, the same as the close and continue buttons; each leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Mostrar controles
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el diálogo
                    dialog.dismiss();
                }
            });

            // Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps a late timer callback from opening MainActivity6 after the
                    // exit. finish then closes this screen and Clase5Nivel3Entreno7 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno7.class));
                }
            });

            // Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el diálogo
                    dialog.dismiss();
                }
            });

            // Mostrar el Dialog
            dialog.show();
        }
    }

    /**
     * The banner follows the activity's lifecycle: resumed here, paused in onPause and destroyed
     * in onDestroy.
     */
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops timer callbacks from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
