/*
 * Runs one timed exercise screen. It loads the exercise's name, description and looping GIF, then
 * counts down 25 seconds, refreshing a seconds label and a rotated progress bar every 100 ms, and
 * speaks cues when the "voz" preference is on. Pausing is cooperative: handlers only set isPaused
 * or isCanceled, and a running timer cancels itself on its next tick. Resuming builds a new timer
 * from timeRemaining. An unpaused finish or the next button opens Pause_3, and the previous button
 * opens Pause_2; each of these closes this screen. A bottom banner ad follows the activity's
 * resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the listeners that use it are registered; clicks are
     * dispatched only after onCreate returns, so it is set by the time a handler calls initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds, parsed from sDuration. Every timer uses it to scale
     * progress, and the first timer also uses it for its total length (duration * 1000 ms).
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Shared by every timer and handler: timers are not stopped directly but check these flags on
     * each tick and cancel themselves, and onFinish returns early while either flag is set.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer mTimer;
    /**
     * Last millisUntilFinished seen by a tick that ran while not paused; Continue restarts the
     * countdown from this value. It starts at 0.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // INFORMATION CLASES -----------------------------
        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        // Showing exercise info pauses the workout without resuming it afterwards; the user has to
        // press Continue.
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(MainActivity2.this);
            }
        });

        // NOMBRE CLASES ----------------------

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        // Próx. ejercicio
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imageClases = findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_06);

        TextView txtTituloClases = findViewById(R.id.titulo);
        txtTituloClases.setText(ejercicioName);

        // GIF ----------------------

        // cargar gifs
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets as a byte array; if opening it fails, the exception is
        // swallowed and the screen runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // INFO ----------

        // Info Ejercicio
        final String titleText = ejercicioName, descText = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        ImageView ivEjercicio2 = findViewById(R.id.ejer2);
        ivEjercicio2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjer2 = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; returning does not resume it.
        infoEjer2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoT = new Intent(MainActivity2.this, DetailActivityClases.class);
                infoT.putExtra("titulo", titleText);
                infoT.putExtra("desc", descText);
                infoT.putExtra("gif", gif);
                infoT.putExtra("video", video);
                startActivity(infoT);
            }
        });

        // These extra icons from the shared layout are hidden because this exercise does not use
        // them.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        // --------------------------------------------------------------------------

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        // --------------------------------------------------------------------------

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        // --------------------------------------------------------------------------

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        // --------------------------------------------------------------------------

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        // --------------------------------------------------------------------------

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        String sDuration = "25";

        // Get preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Format String to int
        duration = Integer.parseInt(sDuration);

        // Begin ads : Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        // BUTTON CONTINUAR ************************

        ImageView btnContinuar = findViewById(R.id.continuar);
        // Continue builds a fresh timer because a cancelled timer is not restarted here; the new
        // one covers only timeRemaining.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Ignored while already running, so repeated taps cannot start a second timer in
                // parallel.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer explicitly in case it has not yet reached a tick that
                // would cancel it.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 25 the divisor is 250, so 25000 ms gives 100, 12500 ms
                            // gives 50 and anything under 250 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                mTimer.start();

                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        // BUTTON PAUSA ************************

        ImageView btnPausar = findViewById(R.id.pausa);
        btnPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Pause only stops the GIF and sets the flag; the countdown stops on its next
                // tick, within about 100 ms, and timeRemaining keeps the value from the last
                // running tick.
                gifImageView.stopAnimation();

                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        // BUTTON EJERCICIOS ANTERIORES ************************

        ImageView btnPrevius = findViewById(R.id.left);
        btnPrevius.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Setting both flags makes any running timer cancel on its next tick and keeps its
                // onFinish from navigating a second time.
                isPaused = true;
                isCanceled = true;

                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    // The spoken text is the pause prefix followed by this exercise's own name.
                    ttsManager.initQueue(ejercicio + ejercicioName);
                }

                // Volver al ejercicio anterior
                Intent ejerciciosAnteriores =
                        new Intent(MainActivity2.this, Pause_2.class);
                startActivity(ejerciciosAnteriores);
                // Zero animations make the screen switch instantly, and finish removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BUTTON PRÓXIMO EJERCICIO ************************

        ImageView btnNext = findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused = true;
                // Same shutdown as the previous button, but it announces and opens the following
                // exercise, matching what a normal finish does.
                isCanceled = true;

                // Text to Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ejercicio + ejercicioNext);
                }

                Intent siguienteEjercicio =
                        new Intent(MainActivity2.this, Pause_3.class);
                startActivity(siguienteEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ---------------------------------------

        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used further.
                DialogCerrarRutina dialogCerrarRutina =
                        new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BUTTON SHARE************************
        ImageView mShareButton = findViewById(R.id.buttonShare);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser, pausing the
                // workout first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // FIN BUTTON ----------------------------

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored, so it empties toward the opposite side
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Voice cues spoken before this initialisation completes depend on how TTSManager queues
        // them.
        ttsManager.init(this);

        // Zeit-Anzeige startet sobald activity aufgerufen wird
        CountDownTimer countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // A timer cancelled through the flags does not advance to the next screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // Kept in mTimer so Continue and onDestroy can cancel it.
        mTimer = countDownTimer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever isPaused is; the
        // countdown state is not changed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an onFinish that saw neither flag set. It clears the bar, whistles unless
     * "pito" is stored as false, announces the next exercise and replaces this screen with
     * Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Play sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Text to Speech
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicio = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ejercicio + ejercicioNext);
        }

        Intent next = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; the listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Begin loading the banner.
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

    // Ads
    @Override
    public void onResume() {
        super.onResume();
        // Guarded with null checks because the lifecycle methods touch the banner view outside
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Ads
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Ads
    @Override
    public void onDestroy() {
        // Cancels whichever timer was started last, so no tick touches views after destruction;
        // earlier timers were cancelled when Continue replaced them or will cancel on their flags.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialog Cerrar Rutina --------------------------------

    private class DialogCerrarRutina {
        /**
         * Cancelable, so tapping outside or pressing back dismisses it like the close icon. In
         * every dismiss-only path the workout stays paused until Continue is pressed.
         */
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = dialog.findViewById(R.id.buttonCerrar);
            Button salirRutina = dialog.findViewById(R.id.buttonSalir);
            Button continuarEntrenamiento = dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any timer tick from navigating after exit. finishAffinity
                    // closes this task's activities before the plan screen Clase6Nivel2Entreno8 is
                    // opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });

            continuarEntrenamiento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not restart the countdown; the paused state set when the
                    // dialog opened stays in effect.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
} // End of clase
