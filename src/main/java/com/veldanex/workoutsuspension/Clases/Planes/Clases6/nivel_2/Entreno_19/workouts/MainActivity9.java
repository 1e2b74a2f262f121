/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF,
 * counts down 35 seconds with a progress bar and a seconds readout, and then replaces itself with
 * the Pause_10 screen. The pause, continue, info, share, skip and close handlers all coordinate
 * through the shared isPaused and isCanceled flags, which the running CountDownTimer checks on
 * each tick so that it cancels itself rather than being stopped from outside. timeRemaining
 * carries the last ticked value, so continue can start a fresh timer from where the old one
 * stopped. Voice prompts and the end whistle depend on the "voz" and "pito" preferences, and a
 * bottom banner and an exit interstitial are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * The GIF animation is stopped by each handler that pauses or covers the countdown, and
     * restarted by continue and onStart.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; the initial timer length (duration * 1000 ms) and the progress
     * divisor (duration * 10) both derive from it.
     */
    private int duration;
    /**
     * Created only near the end of onCreate, after the click listeners that use it are registered;
     * those handlers rely on clicks arriving after onCreate returns.
     */
    private TTSManager ttsManager = null;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * Set by pause and by every handler that leaves or covers the screen; a tick that sees it true
     * cancels the timer, and continue acts only when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned (skip buttons, exit from the dialog); like isPaused it
     * makes ticks cancel the timer and onFinish return without navigating, but continue clears
     * both flags.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count a live tick saw; the tick that cancels does not update it, so
     * resuming gives back at most one 100 ms interval.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //ID de prueba de anuncios
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //dialog
            ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases6Nivel2Entreno19(MainActivity9.this);
                }
            });
       //descripcion
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset name read below through getAssets(), and also passed to the detail screen.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);

        ImageView view = (ImageView) findViewById(R.id.image);
        view.setImageResource(R.drawable.clases_06);

        TextView viewText = (TextView) findViewById(R.id.titulo);
        viewText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // An IOException is swallowed, so a missing asset leaves the GIF empty while the countdown
        // still runs.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();} catch (IOException ex) {
        }
        // Final copies let the info listener's anonymous class capture the values as they are set
        // here.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //EJERCICIO 9
        ImageView playButtonEj9 = (ImageView) findViewById(R.id.ejer9);
        playButtonEj9.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before opening the detail screen means that, on return, the countdown
                // stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent main = new Intent(MainActivity9.this, DetailActivityClases.class);
                main.putExtra("titulo", titulo);
                main.putExtra("desc", desc);
                main.putExtra("gif", gif);
                main.putExtra("video", video);
                startActivity(main);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //tiempo del ejercicio, puedes cambiarlo
        duration = Integer.parseInt("35");

        //Inicializacion de la publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final int intervalWhenNotPaused = 100;
                // Drops any timer object still referenced before the field is replaced, so the old
                // one cannot tick alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, intervalWhenNotPaused) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 = 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0; the value falls as time
                            // runs out.
                            int timeElapsed = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timeElapsed);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cancels itself from inside a tick, which is how pause and
                            // skip stop it without holding a separate handle.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This guard keeps a paused or skipped timer from ever running the finish
                        // sequence.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so prompts play unless the preference was stored as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //boton pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // Only the flag is set here; the timer stops itself on its next tick, within 100
                // ms, leaving timeRemaining for continue.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finish(), so a tick or onFinish delivered before
                // onDestroy cancels the timer neither updates views nor navigates.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(texto + ejercicio);
                }
                // Left leads to Pause_9 and announces the current exercise name, while right and
                // the natural finish both lead to Pause_10 and announce ejercicioNext.
                Intent pausa = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(pausa);
                // Passing zero for both animations makes the switch to the pause screen immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(texto + ejercicio);
                }
                Intent pausa = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(pausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor alone; the instance is not
                // kept.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text message through the system chooser, pausing first so the
                // countdown waits for continue on return.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //aqui empieza el Timer
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored, so its fill is anchored at the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final int intervalWhenNotPaused = 100;
        // The initial timer runs duration * 1000 = 35000 ms, ticking every 100 ms, with the same
        // tick and finish logic as continue's timer; a change to one should be mirrored in the
        // other.
        countDownTimer = new CountDownTimer(duration * 1000, intervalWhenNotPaused) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int timeElapsed = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(timeElapsed);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Código de los anuncios
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String anuncio_id = "AD_UNIT_ID_PLACEHOLDER";
        mInterstitialAd.setAdUnitId(anuncio_id);
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh ad requested for the next show() call from the
        // exit dialog.
        mInterstitialAd.setAdListener(new AdListener() { //Anuncio insert al cerrar pedirá otro anuncio
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    } //finaliza todo

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts only the GIF whenever the screen becomes visible; the countdown is not
        // resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of finishing directly, and pauses the countdown the
        // same way the close button does.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish when neither flag is set. It zeroes the progress, whistles if
     * "pito" is on, speaks the next exercise if "voz" is on, and then replaces this screen with
     * Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(texto + ejercicio);
        }
        Intent pause = new Intent(this, Pause_10.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Metodo para la publicidad
     */
    private void setUpBottomBanner(){
        // addTestDevice with DEVICE_ID marks requests from that device as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from reaching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request on each call; it runs once from onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() { //establecemos id del dispositivo de prueba
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Metodo para mostrar el dialog de cerrar rutina, aqui se programaran los botones del dialogo
     */
    private class DialogCerrarRutina {

        /**
         * As an inner class, its listeners can call startActivity and finish and set isCanceled on
         * the enclosing activity.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it like the close
            // icon, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //elementos de mi cuadro de dialogo
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button firstButton = dialog.findViewById(R.id.buttonSalir);
            Button secondButton = dialog.findViewById(R.id.buttonContinuar);

            //funcionalidad de los elementos del cuadro de dialogo
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the plan screen for this workout and shows the interstitial
                    // before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                    mInterstitialAd.show();
                    // Marks the countdown canceled so the still-running timer stops on its next
                    // tick after leaving; the dialog is then dismissed and this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // The dialog's continue button only dismisses it; the countdown stays paused until the
            // screen's own continue button is pressed.
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
