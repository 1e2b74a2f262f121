/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and GIF, counts down 30
 * seconds on a text timer and a progress bar, and at zero plays a whistle and speaks a cue, then
 * opens the pause screen and finishes. Every control that interrupts the exercise sets isPaused,
 * and sometimes isCanceled. The countdown callbacks check both flags and cancel the timer
 * themselves. Continue builds a new timer from timeRemaining, the value the last tick recorded. A
 * bottom banner, an interstitial shown on leaving, and an inner confirmation dialog for exiting
 * complete the screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Registered as a test device in both ad requests, the banner's in setUpBottomBanner and the
     * interstitial's in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Filled once in onCreate. ejercicioNext is appended to the spoken pause text so the user
     * hears which exercise comes next.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every interrupting control, and only Continue clears it. The running timer does not
     * stop at once: it cancels itself on its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // indica si el contador ha sido cancelado
    /**
     * Last millisUntilFinished seen by a tick. Continue restarts from this value, so the countdown
     * resumes roughly where it stopped, within one 100 ms interval.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It gives the start value (30 × 1000 = 30000 ms) and is also the
     * divisor for the progress bar.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so that rotating the device does not recreate the activity in the
        // middle of a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ibInfo = findViewById(R.id.buttonInfoClases);
        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the info dialog closes, the countdown stays stopped until Continue is
                // pressed, because nothing here clears isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel2(MainActivity1.this);
            }
        });

        // Inicializa las variables
        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z15);

        // Setea el image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory, because GifImageView takes its frames as a
            // byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si no se puede leer el GIF, la pantalla sigue sin animación
        }

        // Copied into locals so the anonymous listener below can capture them and pass all four
        // values to the detail screen in one Bundle.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Setea el ejercicio1
        ImageView ejercicio1Image = findViewById(R.id.ejer1);
        ejercicio1Image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detiene la animación del GIF usando su método público
                gifImageView.stopAnimation();
                // Pausa
                isPaused = true;

                //Mostrar DetailActivity
                Intent int1 = new Intent(MainActivity1.this, DetailActivityClases.class);
                Bundle bundle = new Bundle();
                bundle.putString("titulo", titulo);
                bundle.putString("desc", desc);
                bundle.putString("gif", gif);
                bundle.putString("video", video);
                int1.putExtras(bundle);
                startActivity(int1);
            }
        });

        // Obtener Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length comes from a fixed string, so every run lasts 30 seconds.
        String durationString = "30";
        duration = Integer.parseInt(durationString);

        // Obtener el View para Anuncio Inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView ibContinuar = findViewById(R.id.continuar);
        ibContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well, so a resume after the right arrow or the exit
                // dialog set it still lets the new timer run.
                isCanceled = false;

                // Obtiene el tiempo restante
                long futureTime = timeRemaining;

                // If Continue comes before the old timer's next tick, that timer would find both
                // flags cleared and keep counting alongside the new one. Cancelling it here
                // prevents that.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(futureTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // This is where a pause takes effect: the timer cancels itself instead of
                        // updating, and timeRemaining keeps the previous tick's value.
                        if (isPaused || isCanceled) {
                            // Si está en pausa o cancelado, cancela el contador
                            cancel();
                            return;
                        }

                        // Whole seconds, truncated: 29950 ms shows 29.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps remaining time onto 0–100. With duration 30 the divisor is 300, so
                        // 30000 ms gives 100 and 15000 ms gives 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // A timer that ends after a pause or cancel must not advance to the pause
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();
                // Speaks the resume cue when the "voz" preference is on, which is also the default
                // when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text2Read = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2Read);
                }
            }
        });

        //Pausa
        ImageView ibPausa = findViewById(R.id.pausa);
        ibPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and sets the flag. The timer notices the flag and stops
                // itself at its next tick.
                gifImageView.stopAnimation();

                //anuncia la pausa por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text2Read = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2Read);
                }

                //stop pausa
                isPaused = true;
            }
        });

        //flecha izquierda//
        ImageView izquierdo = findViewById(R.id.left);
        izquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muestra el diálogo de cierre
                new DialogCerrarRutina(MainActivity1.this);
                // Detiene la animación del GIF usando su método público
                gifImageView.stopAnimation();
                // Pausa
                isPaused = true;
            }
        });

        //Sig
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //stop pausa
                isPaused = true;
                // Both flags are set so that onTick and onFinish both return early. The activity
                // is not finished here, so coming back to it shows it paused, waiting for
                // Continue.
                isCanceled = true;

                //anuncia la pausa y el siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)){
                    String text2Read = getResources().getString(R.string.pausa);
                    String weiter = ejercicioNext;
                    ttsManager.initQueue(text2Read + weiter);
                }
                Intent Sig = new Intent(MainActivity1.this, Pause_2.class);
                MainActivity1.this.startActivity(Sig);
                // Passing 0, 0 turns off the transition animation, so the pause screen appears
                // without a visible switch.
                overridePendingTransition(0, 0);
            }
        });

        //botón cerrar//
        ImageView ivX = findViewById(R.id.buttonClose);
        ivX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muestra el diálogo de cierre
                new DialogCerrarRutina(MainActivity1.this);
                // Detiene la animación del GIF usando su método público
                gifImageView.stopAnimation();
                // Pausa
                isPaused = true;
            }
        });

        //ShareAPP//
        ImageView ivSharing = findViewById(R.id.buttonShare);
        ivSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la animación del GIF usando su método público
                gifImageView.stopAnimation();
                // Pausa
                isPaused = true;
                // The exercise is paused first, so the countdown does not run on while the share
                // chooser is open.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //progressBar//
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks toward the opposite end as time runs out.
        progressBar.setRotation(180);

        //textView//
        textView = findViewById(R.id.timer);

        //ttsManager//
        ttsManager = new TTSManager();
        // Created before the first timer starts. The click handlers that speak can reach it only
        // after onCreate has returned and clicks are handled on the main thread.
        ttsManager.init(MainActivity1.this);

        //CountDownTimer//
        long futureTime = duration * 1000;

        // The first countdown starts at once from duration × 1000 ms and ticks every 100 ms. Its
        // tick and finish logic matches the timer that Continue builds.
        countDownTimer = new CountDownTimer(futureTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // Si está en pausa o cancelado, cancela el contador
                    cancel();
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();

        //Add Interstial Banner//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so the next exit from the
        // close dialog has a fresh ad loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //volver a solicitar el anuncio intersticial después de que
                // se cierra.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    // Reanuda la animación al volver a la actividad
    @Override
    protected void onStart() {
        // Restarts only the GIF. isPaused is left as it was, so after returning from another
        // screen the countdown still waits for Continue.
        super.onStart();
        // Inicia la animación del GIF usando su método público
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops only the animation when the activity is hidden. The timer is not touched here.
        super.onStop();
        // Detiene la animación del GIF usando su método público
        gifImageView.stopAnimation();
    }

    //Botón de retroceso físico
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the same confirmation dialog as the
        // close button and pauses the exercise.
        new DialogCerrarRutina(this);
        // Detiene la animación del GIF usando su método público
        gifImageView.stopAnimation();
        // Pausa
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set. It zeroes the bar, whistles
     * if "pito" is on, and speaks the pause text plus the next exercise name if "voz" is on. It
     * then opens Pause_2 and finishes, so Back from the pause screen does not return here.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        // TTS para la pausa
        if (sharedPref.getBoolean("voz", true)) {
            // Obtiene el texto de voz de la pausa
            String text2Read = getResources().getString(R.string.pausa);
            String weiter = ejercicioNext;
            ttsManager.initQueue(text2Read + weiter);
        }

        //Pause
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        MainActivity1.this.startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

    }

    /**
     * Called once from onCreate after mBottomBanner has been looked up. Running it earlier would
     * call loadAd on an unassigned view.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener so we know what is going on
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
        // Forwards the activity lifecycle to the banner so it pauses and resumes its work together
        // with the screen.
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
        // Cancelling here keeps a pending tick or finish from updating views or opening Pause_2
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request on every call. It runs once at startup and again from onAdClosed after
     * each shown ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Carga el anuncio intersticial de AdMob
        mInterstitialAd.loadAd(adRequest);
    }

    // Diálogo para confirmar la salida de la rutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog at once, so callers just use new and keep no
         * reference. Cerrar, Continuar, the back key and an outside touch only dismiss it, which
         * leaves the exercise paused until Continue.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog cerrarDialog = new Dialog(context);
            cerrarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cerrarDialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape shows around its
            // content.
            cerrarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar  = cerrarDialog .findViewById(R.id.buttonCerrar);
            Button buttonSalir      = cerrarDialog .findViewById(R.id.buttonSalir);
            Button buttonContinuar  = cerrarDialog .findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarDialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarDialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the plan screen opens, so Back from that screen does not lead into the
                    // workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
                    mInterstitialAd.show();
                    // The callers have already set isPaused. Setting isCanceled as well also
                    // blocks onFinish if the timer fires before the activity is destroyed.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cerrarDialog.dismiss();
                }
            });
            cerrarDialog.show();
        }
    }
}
