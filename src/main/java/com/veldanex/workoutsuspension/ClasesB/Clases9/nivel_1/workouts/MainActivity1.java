/*
 * Runs the first exercise screen of this level: a 25-second countdown that, if it ends with
 * neither isPaused nor isCanceled set, calls onCountdownFinish. That method may whistle, may speak
 * the pausa text plus the next exercise name, then starts Pause_2 and finishes. The buttons, the
 * back key and DialogCerrarRutina set the two flags; each timer checks them on every tick and
 * cancels itself, leaving timeRemaining for Continuar to restart from. A bottom banner loads in
 * onCreate, and an interstitial is loaded ahead of time, reloaded after each close and shown when
 * leaving through the dialog's Salir button.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * Registered as a test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor in every timer on
     * this screen.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Created in onCreate; requestNewInterstitial loads it at start and again after each close,
     * and the dialog's Salir button is the only place it is shown.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the info, detail, pause, left, right, close and share buttons and by onBackPressed;
     * cleared only by Continuar.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set by the right button and the dialog's Salir button; cleared by Continuar.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick; Continuar starts the next timer from it, and it
     * stays 0 until the first running tick.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Appended with no separator to the pausa string when moving to Pause_2.
     */
    String ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // DIALOG INFO
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses so the countdown stops on its next tick; the info dialog shows from its
        // constructor, and the timer resumes only through Continuar.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel1(MainActivity1.this);
            }
        });

        // Name, description and next-exercise text all come from the same trx_01 resource here.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        // Final copies let the detail listener capture the values as they are at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory; if opening fails, the exception is ignored and
        // no bytes are set and no animation starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}

        // Gives the first position indicator the ic_tool_8 icon.
        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity1.this.startActivity(intent);
            }
        });

        // Indicators 9 to 15 of the shared layout are hidden on this screen.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ImageView ejer10 = findViewById(R.id.ejer10);
        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);

        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        // "pito" gates the whistle and "voz" gates speech, and each counts as on when the key is
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración fija del ejercicio en segundos
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while a timer runs cannot start a second one
                // beside it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (timer != null) {
                    timer.cancel();
                }
                // Reanudar el temporizador desde donde se detuvo
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The countdown stops itself on the next tick, within about 100 ms, once
                        // pause or cancel is flagged. Clearing both flags before start() is what
                        // lets this new timer run.
                        if (isPaused || isCanceled) {
                            cancel(); // Detener el temporizador cuando no se requiere
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int pross = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pross);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        }
                    }

                    // The guard keeps a finish that arrives after a pause or cancel from moving on
                    // to Pause_2.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Audio
                boolean d = sharedPref.getBoolean("voz", true);
                if (d){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Does not cancel the timer itself; the next tick sees isPaused and cancels it, with
        // timeRemaining already holding the last running value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Audio
                boolean d = sharedPref.getBoolean("voz", true);
                if (d){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // This button does not navigate; like the close button, it opens the close dialog and
        // pauses.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        // Sets both flags so the running timer cancels on its next tick and never reaches
        // onCountdownFinish. Pause_2 starts without finish(), so this activity stays beneath it;
        // if it is shown again, Continuar clears both flags and restarts from timeRemaining.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Audio
                boolean d = sharedPref.getBoolean("voz", true);
                if (d){
                    String ePausa = getResources().getString(R.string.pausa);
                    String eNext = ejercicioNext;
                    ttsManager.initQueue(ePausa + eNext);
                }

                Intent pausa2 = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(pausa2);
                overridePendingTransition(0, 0);
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Pauses first so the countdown stops while the chooser is open; the shared text is a
        // fixed plain-text message.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // These views are assigned before the timer starts because onTick writes to them.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before start() because onCountdownFinish and the listeners call initQueue on it.
        ttsManager.init(MainActivity1.this);

        // Iniciar el temporizador
        long millisInFuture = duration * 1000;
        // millisInFuture is 25 * 1000 = 25000 ms, computed in int and then widened; a tick is
        // requested every 100 ms.
        timer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Detener el temporizador cuando se presiona "Pausar" o "Cerrar"
                } else {
                    // Integer division truncates, so 24999 ms shows "24".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 25000 / 250 = 100 at the start, 12500 gives 50, and under 250 ms it gives 0.
                    int pross = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pross);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        // Built on the application context rather than on the activity.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        if (mInterstitialAd.isLoaded()) {
        }
        // Reloads after each close so another ad is ready for the next exit.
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
        // Restarts the GIF whenever the screen returns to the foreground, even while isPaused is
        // set; the countdown stays stopped until Continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish once both flags are clear. The whistle and speech are
     * started before the switch; then Pause_2 starts without a transition animation and finish()
     * closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Efecto de sonido al finalizar el temporizador
        boolean s = sharedPref.getBoolean("pito", true);
        if (s) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Audio
        boolean d = sharedPref.getBoolean("voz", true);
        if (d){
            String ePausa = getResources().getString(R.string.pausa);
            String eNext = ejercicioNext;
            ttsManager.initQueue(ePausa + eNext);
        }
        // Ir a la nueva actividad
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finaliza esta actividad
        finish();
    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity1.DEVICE_ID)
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

    /**
     * Resumes and pauses the banner along with the activity, as AdView expects.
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

    /**
     * Cancels the timer so it cannot tick or finish after the activity is destroyed, then releases
     * the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a fresh test-device request and loads it into the same InterstitialAd; it
     * runs once from onCreate and again from each onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity1.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOG CERRAR
    private class DialogCerrarRutina {
        /**
         * All setup is in the constructor, so creating an instance shows the dialog;
         * setCancelable(true) lets back or an outside touch dismiss it. Closing or continuing only
         * dismisses, leaving the screen paused until the on-screen Continuar.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // 0x00000000 is a fully transparent color, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonInfo = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // buttonInfo is bound to the buttonSalir view. finishAffinity closes this activity and
            // those below it that share its affinity; the level screen then starts and the
            // interstitial is shown. isCanceled is set last, so a still-running timer cancels on
            // its next tick, and onDestroy cancels it as well.
            buttonInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
