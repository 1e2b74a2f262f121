/*
 * Shows a 45-second preparation countdown with the title and GIF of the upcoming exercise. When
 * the countdown runs out, it can whistle and speak the exercise name, then opens MainActivity8 and
 * finishes the whole task below. Handlers and timers coordinate through three fields: isPaused,
 * set when the user pauses, covers or leaves the screen; isCanceled, set on leaving the routine or
 * jumping exercises; and timeRemaining. A timer that finds a flag set cancels itself on its next
 * tick, and its onFinish returns early. The play button builds a replacement timer from
 * timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_15.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * ejercicio0Name is what the back arrow speaks before opening MainActivity7. The remaining
     * four belong to the exercise on this screen and are sent to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Passed as a test device in setUpBottomBanner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Seconds to count down. It also divides the remaining milliseconds for the bar, so a full
     * countdown of duration * 1000 ms always starts at progress 100.
     */
    private int duration;
    /**
     * Timers read this on every tick and cancel themselves when it is true. The play button
     * ignores presses unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * While true, ticks skip the views and onFinish returns early. Only the play button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the most recent unpaused tick, 0 before any. The resumed timer
     * starts from here.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With portrait fixed, rotating the device does not recreate the activity, so onCreate
        // does not start a second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btn_info = (ImageView) findViewById(R.id.buttonInfoClases);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does not resume the countdown; play must be pressed after the
                // dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno15(Pause_8.this);
            }
        });

        // The title, description and GIF all use trx_02, while the back arrow uses trx_15.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF bytes are loaded in full from assets. An IOException is ignored, leaving the
        // view without animation while the timer still counts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo, highlighting ejer8.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Captured as finals by the listener below, holding the values assigned above.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout desc = (LinearLayout) findViewById(R.id.info);
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After returning from the detail screen, the countdown remains paused until play
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, which loads the ad into it.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_8.this);
        // A fixed string, so duration is 45 and durationMillis below is 45000.
        String num = "45";
        duration = Integer.parseInt(num);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half turn makes the bar fill from the opposite end while progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised once here, before any timer or button queues speech on it.
        ttsManager.init(this);

        long durationMillis = (long) (duration * 1000);
        long timeInterval = 100; // Intervalo de tiempo en milisegundos (0.1 segundos = 100 ms)

        // Worked example: a tick at 30400 ms shows "30", because division drops the fraction, and
        // sets progress 30400 / 450 = 67.
        countDownTimer = new CountDownTimer(durationMillis, timeInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Mostrar segundos como entero
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Porcentaje de tiempo restante
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The tick that notices a flag returns before updating timeRemaining, so the
                    // value stays at the last unpaused tick.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Stops a timer that runs out while paused or after leaving from whistling or
                // navigating.
                if (isPaused || isCanceled) return;
                // Both keys default to true, so the whistle and speech play unless a false value
                // is stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                // Ticks stop above zero, at most a value such as 2, so the bar is set to 0 here.
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(myIntent);
                // Both animations set to 0 give an instant switch to MainActivity8.
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the others below it in the task, so back
                // from MainActivity8 does not return to the pause screen.
                finishAffinity();
            }
        }.start();

        ImageView btn_close = (ImageView) findViewById(R.id.buttonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the flag is set; the timer only checks the flag on its
                // next tick or at the start of onFinish, at most 100 ms later.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btn_share = (ImageView) findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown pauses so it cannot end while the share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btn_play = (ImageView) findViewById(R.id.continuar);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiterText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterText);
                }
                gifImageView.startAnimation();
                // Clearing both flags first matters: the new timer's first tick cancels it if
                // either is still set.
                isPaused = false;
                isCanceled = false;
                long timeInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each play press starts a new timer from timeRemaining. A press while the
                // countdown runs does nothing, and the old timer is cancelled first.
                countDownTimer = new CountDownTimer(timeRemaining, timeInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Mostrar segundos como enteros
                            // Scaling by duration keeps the bar continuous. Resuming at 12000 ms
                            // gives about 12000 / 450 = 26, the same point the old timer reached.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Porcentaje de tiempo restante
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_8.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                        Pause_8.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btn_stop = (ImageView) findViewById(R.id.pausa);
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer notices this flag on its next tick and stops, and timeRemaining keeps
                // the time for play.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps the running timer from updating views or opening
                // MainActivity8 until onDestroy cancels it.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent myIntent = new Intent(Pause_8.this, MainActivity7.class);
                Pause_8.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finish() removes just this screen, whereas the timer uses finishAffinity.
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the countdown early and goes to the same MainActivity8 the timer would
                // open, without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent myIntent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF starts each time the screen becomes visible, whatever isPaused holds; onStop
        // halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super.onBackPressed, back only opens the exit dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing it shows the exit dialog, and no reference is kept. The leave button exits the
     * routine. The close icon, the stay button and the back key only dismiss, and the countdown
     * stays paused until play.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // <----Aqui se enlaza con el layout correspondiente--->

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button quedar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish stops any pending timer callback from
                    // opening MainActivity8 while Clase6Nivel1Entreno15 is launched instead.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                }
            });

            quedar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds one request per call, and the attached listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is resumed and paused together with the activity.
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
        if (countDownTimer != null) {
            // Stops whichever timer is current when the screen goes away, however it was closed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
