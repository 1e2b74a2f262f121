/*
 * Runs a ten-second "get ready" countdown before the z15 exercise, showing its title, animated
 * GIF, a progress bar and the seconds left. When the countdown ends it whistles and speaks
 * according to the "pito" and "voz" settings, then opens MainActivity5 and clears the task. Every
 * button handler and both countdown timers share the isPaused and isCanceled flags: handlers only
 * set them, and each timer tick reads them and cancels itself. Pausing keeps the last remaining
 * time in timeRemaining, and continuing replaces the timer with a new one started from that value.
 * The arrows jump straight to MainActivity4 or MainActivity5 without waiting.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.DialogInfoClases6Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * An activity whose whole flow is wired in onCreate; the fields declared near the end of the class
 * are shared by all its anonymous listeners and timers.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * Fetched in onCreate before the first timer starts, because every handler and both onFinish
     * methods read settings from it.
     */
    SharedPreferences sharedPref;

    /**
     * Spoken when moving back with the left arrow; it is loaded from the same string as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, read from the APK assets in onCreate and also passed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;

    //Barra de progreso

    private int duration;

    /**
     * Fed a value from 100 down to 0 on each active tick; see the formula in onTick.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, truncated toward zero, so 7500 ms left reads 7 and 900 ms
     * reads 0.
     */
    private TextView textView;

    //GIF

    private GifImageView gifImageView;

    //Anuncio

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Botón info ejercicio

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        //Dialog info ejercicio

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown; nothing in this class clears
                // isPaused when that dialog closes, so only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno13(Pause_5.this);
            }
        });

        // Both names come from the same string resource, so the left and right arrows speak
        // identical text.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory before handing it to the GIF view; if the asset
            // cannot be opened the exception is dropped and the screen runs without animation
            // while the timer still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ico5 = findViewById(R.id.ejer5);
        ico5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo on the ejer5 slot
        // of the shared layout.
        ico5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Copies taken once here and captured by the info listener below, so later changes to the
        // fields would not reach the detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF file name and video
                // identifier under the keys titulo, desc, gif and video, while this screen stays
                // paused underneath.
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Anuncio

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the assignment above, because setUpBottomBanner dereferences mBottomBanner.
        setUpBottomBanner();

        //Texto

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Barra de progreso

        final String Desc = "10";
        // Countdown length in seconds; 10 gives a 10000 ms timer that ticks every 100 ms.
        duration = Integer.parseInt(Desc);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any timer or handler can call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Shared by all handlers; continuing replaces this reference, and onDestroy cancels
        // whichever timer it holds last.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and skip do not stop the timer directly; they only set these flags, and
                // the next tick, at most 100 ms later, cancels it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps milliseconds left onto 0 to 100: with duration 10 the divisor is 100,
                    // so 7500 ms left gives 75 and 40 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Recorded only while running, so after a pause it holds the last value seen,
                    // up to one tick older than the real pause moment.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives while paused or after leaving does nothing; a later
                // continue restarts from timeRemaining.
                if (isPaused || isCanceled) return;
                // Both settings default to on when the user never saved them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Forces the bar empty, since the last tick can leave it above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity of this task below this one too, so back
                // from MainActivity5 will not return to earlier screens.
                finishAffinity();
            }
        }.start();

        //Cerrar rutina

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the instance is not kept;
                // the countdown is paused as the dialog appears.
                DialogCerrarRutina dialogCerrarRutina = new Pause_5.DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown and sends the store link as plain text through the
                // system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Botones y funciones

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, which keeps a second timer from being
                // started beside the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false here, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;

                // The old timer may still be alive if continue is pressed within one tick of
                // pausing; cancelling it keeps two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from where it was paused
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 10, so progress keeps the same 0 to 100 scale as
                            // the first timer: resuming with 4300 ms left shows 43.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Same exit path as the first timer: empty the bar, open MainActivity5
                        // without animation, and clear the task.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not stopped here; its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last running value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused makes sure the running timer cancels
                // itself rather than firing onFinish and opening MainActivity5 after this screen
                // has already navigated away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise screen; finish closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead stops the countdown the same way the left arrow does and opens
                // MainActivity5 at once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; the countdown is not resumed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden; the timer keeps its own state.
        gifImageView.stopAnimation();
    }

    private TTSManager ttsManager = null;

    /**
     * Set by every pausing action and cleared only by the continue button; both timers read it on
     * each tick.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the exit dialog, so a timer still running
     * cannot navigate afterwards.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick while running; zero until the first such tick.
     */
    private long timeRemaining = 0;

    // Cerrar rutina

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows a titleless dialog with a transparent window background using
         * the layout cuadro_dialogo_cerrar_rutina.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Tapping outside or pressing back closes the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog leaves isPaused set, so the user must press continue to
                    // restart the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flags the timer to cancel on its next tick so it cannot open MainActivity5
                    // after the routine is closed.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish only marks the activity to close; the startActivity call below still
                    // runs from this handler.
                    finish();
                    // Opens Clase6Nivel3Entreno13 through the application context rather than this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour: back never leaves directly, it shows the exit
        // dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //Anuncio

    private void setUpBottomBanner() {

        // The ad request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on screen.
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
        // Forwards resume to the banner only when the view was found.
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
        // Cancels whichever timer is current, so no tick touches views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
