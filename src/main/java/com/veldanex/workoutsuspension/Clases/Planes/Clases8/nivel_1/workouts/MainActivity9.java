/*
 * Runs one timed exercise screen in a sequence of workout screens. It shows the exercise title, a
 * GIF read from assets and a thirty-second countdown. When the countdown ends, it plays a whistle,
 * speaks the next exercise and replaces itself with the Pause_15 screen. The buttons pause or
 * resume the countdown, jump back to Pause_9 or forward to Pause_15, open a detail screen, share
 * text or open an exit dialog. The click handlers and timer callbacks share isPaused, isCanceled
 * and timeRemaining, which the timer checks and updates on every tick.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after every click listener is registered; the listeners
     * read it only when clicked.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Set by every button that interrupts or leaves the exercise, and by back, and cleared only by
     * the continue button; while true, the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the previous or next buttons or the exit dialog; it stops the
     * countdown the same way isPaused does, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with both flags clear; continue restarts the
     * countdown from this value, and it is 0 before any such tick.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it gives the first countdown length and the progress divisor in
     * onTick.
     */
    private int duration;

    private AdView mBottomBanner;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //-----------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //pantalla siempre en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //llama al layout del ejercicio
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton informativo sobre el ejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The GIF stops and isPaused is set before DialogInfoClases8Nivel1 is created, so the
        // countdown cancels itself on its next tick and only continue restarts it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel1(MainActivity9.this);
            }
        });

        //cargar datos del ejercicio, gif y proximo ejercicio
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";
        ejercicioNext = getResources().getString(R.string.z63);

        // muestra fondo de ejercicio en imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        //Muestra de pantalla el nombre del ejercicio
        TextView ejercicioTitle = (TextView) findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        //muestra de pantalla el ejemplo gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // load bytes from assets
        try {
            // The whole asset is read into memory and handed to the view; if it cannot be opened,
            // the IOException is swallowed and setBytes and startAnimation are skipped.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //datos del ejercicio para la pantalla de detalle
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // cargar imagen a los ejercicios
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        //al pulsar en informativo modo detalle
        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and passes title, description, GIF asset name and video id as
        // string extras under the keys titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //llama a nueva actividad
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                //envia parametros a la otra actividad
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Configuraciones de la rutina
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 30, so the first countdown runs 30000 ms and the progress divisor is 30 * 10 =
        // 300.
        duration = Integer.parseInt("30");

        this.mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar); //Iniciar
        final ImageView pausa = findViewById(R.id.pausa);//Boton Pausa
        ImageView left = findViewById(R.id.left);//Descansar
        ImageView right = findViewById(R.id.right);//Siguiente
        ImageView buttonClose = findViewById(R.id.buttonClose);//Cerrar
        ImageView buttonShare = findViewById(R.id.buttonShare);//Compartir

        //Si pulsa el boton continuar
        // activamos pause en false
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume reuses timeRemaining; the voice line is spoken only when the "voz"
                // preference is true, which is also its default.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer starts on every press; startCountdownTimer cancels any old timer
                // still running first.
                startCountdownTimer(timeRemaining);
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        //si pulsa el boton de pausa
        // activa pause en "true"
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it cancels itself on its next tick once
                // isPaused is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });

        //volver a la pausa anterior
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot also start Pause_15; the spoken line names this same exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String prox = ejercicioName;
                    ttsManager.initQueue(str + prox);
                }
                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                // A zero transition makes the swap look instant, and finish removes this screen so
                // back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //pasar a siguiente pausa
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the previous button but toward Pause_15, announcing the next
                // exercise, matching what onCountdownFinish does when time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String prox = ejercicioNext;
                    ttsManager.initQueue(str + prox);
                }
                Intent i = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //abre el dialogo de cerrar rutina
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor and the object is not kept; the
                // countdown stays paused after the dialog is dismissed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir rutina
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a fixed plain-text message through the system chooser; the countdown stays
                // paused after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose progress falls as time runs out, shrinks toward
        // the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        //Contador del tiempo del ejercicio
        startCountdownTimer(duration * 1000);

        // Built with the application context; each time the ad is closed, onAdClosed sends a new
        // ad request.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility, restarting whenever the screen is shown again, even
        // while isPaused is true.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void startCountdownTimer(long millisInFuture) {
        // Only one timer should drive the views, so the old one is cancelled before the field is
        // replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example with 15400 ms left: the text shows 15400 / 1000 = 15 and progress is
                // 15400 / 300 = 51.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a flag is set, the timer cancels itself, and timeRemaining keeps the
                    // last running value for continue.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // onFinish returns at once if isPaused or isCanceled is set, so a timer that
                // reaches zero leaves for the next pause screen only while neither flag is set.
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Reached only from onFinish with both flags clear; the whistle depends on "pito" and the
     * announcement on "voz", both true by default.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String prox = ejercicioNext;
            ttsManager.initQueue(str + prox);
        }
        startActivity(new Intent(MainActivity9.this, Pause_15.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds an untitled dialog with a transparent window background; setCancelable(true) lets
         * back or an outside touch dismiss it too.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //boton x del dialogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            //boton salir
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            //boton continuar
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The X and continue buttons only dismiss; the countdown stays paused until the
            // screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before the plan screen starts, and isCanceled keeps the timer from
                    // starting Pause_15 afterwards.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    private void setUpBottomBanner() {
        // The banner listener's callbacks are empty and change nothing.
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused together with the activity.
        if (this.mBottomBanner != null) this.mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) this.mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so it no longer runs once the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.mBottomBanner != null) this.mBottomBanner.destroy();
    }

    /**
     * Called from onCreate and again from onAdClosed; each call loads a new interstitial with the
     * test device registered.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

} // fin actividad
