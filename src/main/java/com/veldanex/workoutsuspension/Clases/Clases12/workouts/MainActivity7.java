/*
 * Runs one timed exercise in a workout sequence. It shows the title and a looping asset GIF, and
 * counts down 40 seconds with a seconds readout and a reversed progress bar. When the countdown
 * ends it opens Pause_8. The left arrow opens Pause_7 and the right arrow Pause_8. Controls do not
 * stop a timer directly: they set the shared flags isPaused and isCanceled, which each timer reads
 * on every tick and in onFinish before it cancels itself or gives up. timeRemaining stores the
 * last tick so continue can build a fresh timer from it. Voice cues and the whistle follow the
 * "voz" and "pito" preferences, each true when unset.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Created near the end of onCreate. Every handler that calls it runs later, from a click or
     * from a timer callback.
     */
    private TTSManager ttsManager = null;
    /**
     * Whole exercise in seconds, set to 40 in onCreate. It also scales progress: a millisecond
     * value over duration * 10 is the percent remaining.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by every control that pauses, covers or leaves the screen. Only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by an arrow or by the dialog's exit button. Continue clears it again
     * together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each live tick with millisUntilFinished. Continue reads it to decide how long the
     * replacement timer runs.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Exercise texts, fixed in onCreate. ejercicioNext is used only in spoken announcements of
     * what comes next.
     */
    String ejercicioName,ejercicioGif,ejercicioVideo,ejercicioDesc,ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed portrait keeps rotation from recreating the activity, which would rerun onCreate
        // and start a new 40 second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z53);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z53);
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";
        ejercicioNext = this.getResources().getString(R.string.z62);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The asset is read fully into a byte array, because the GIF view loads from bytes. An
            // IOException is ignored: the view shows nothing and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //to load image from bytes
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies, so the anonymous info listener can capture them.
        final String tituloClipboard = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer7);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before the detail screen covers this one. The detail screen gets the
                // title, description, GIF asset name and video id as extras.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent detail = new Intent(MainActivity7.this, DetailActivityClases.class);
                detail.putExtra("titulo", tituloClipboard);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        // conseguir referencia para acceder al sharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // definir duración
        int dura = 40;
        // Goes through a string and back, so the result is still 40.
        duration = Integer.parseInt(String.valueOf(dura));

        ImageView buttonInfo = (ImageView)  findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the class info dialog and pauses. Nothing resumes when the dialog closes;
                // the continue button does that.
                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoClases12NoEquip dialogInfo = new DialogInfoClases12NoEquip(MainActivity7.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard, a press during a running countdown would start a second
                // timer alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Copies the field into a local before building the timer. Inside the timer the
                // field is then written through MainActivity7.this, because this local hides it.
                long timeRemaining = MainActivity7.this.timeRemaining;
                if (countDownTimer != null) {
                    // Discards the previous timer object. It has usually cancelled itself already
                    // on the first tick after pausing.
                    countDownTimer.cancel();
                }
                // The new timer covers only the time left, but progress still divides by the full
                // 40 seconds. At 10000 ms remaining the bar shows 10000 / 400 = 25.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity7.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or exit during the last stretch makes onFinish return, so this
                        // timer neither whistles nor navigates.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Comprobar si el sonido de voz está activado y acceder al sonido sino..
                if (sharedPref.getBoolean("voz", true)) {

                    // Conseguir el sonido de voz para decir que sea "Continue"
                    String WeiterSprache = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(WeiterSprache);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is raised here. The live timer sees it on the next tick and
                // cancels itself, and timeRemaining holds the value from the tick before.
                gifImageView.stopAnimation();

                // Comprobar si el sonido de voz está activado y acceder al sonido sino..
                if (sharedPref.getBoolean("voz", true)) {

                    // Conseguir el sonido de voz para decir que sea "Pause"
                    String PauseSprache = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PauseSprache);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Raising both flags shuts the old timer down and stops its onFinish from also
                // opening Pause_8.
                isPaused = true;
                isCanceled = true;

                // Comprobar si el sonido de voz está activado y acceder al sonido sino..
                if (sharedPref.getBoolean("voz", true)) {

                    // Conseguir el sonido de voz para decir que sea "Pause" y el ejercicio actual
                    String PauseSprache = getResources().getString(R.string.pausa);
                    // The pause string and the current exercise name are joined with nothing
                    // between them.
                    ttsManager.initQueue(PauseSprache + ejercicioName);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // No transition animation is played, so the screens swap in place. finish then
                // removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cuando el usuario quiere ir al siguiente ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the timer in the same way as the left arrow, then announces and opens the
                // same screen that a finished countdown reaches.
                isPaused = true;
                isCanceled = true;

                // Comprobar si el sonido de voz está activado y acceder al sonido sino..
                if (sharedPref.getBoolean("voz", true)) {

                    // Conseguir el sonido de voz para decir que sea "Pause" y el siguiente ejercicio
                    String PauseSprache = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(PauseSprache + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Si el usuario presiona el botón de cruz para cerrar la rutina
        ImageView buttomCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttomCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog keeps the countdown
                // paused until continue is pressed.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        // Si el usuario presiona el botón de Compartir rutina
        ImageView buttomShared = (ImageView) findViewById(R.id.buttonShare);
        buttomShared.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pauses, then hands fixed plain text to the system share chooser, which covers
                // this screen.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        // Inicializar el reloj
        progressBar = findViewById(R.id.progressBar);
        // A half turn makes the bar shrink from the opposite end as progress drops from 100 to 0.
        progressBar.setRotation(180);

        // Inicializar el texto del reloj
        textView = findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // Inicializar el tiempo restante
        long timeRemaining = duration * 1000;

        // Empezar contar atrás
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration is not hidden here, so the divisor is 40 * 10 = 400. For example
                    // 30000 ms gives 75, and anything under 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    MainActivity7.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible: onStop halts it and onStart restarts
        // it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the activity, and the countdown pauses
        // meanwhile.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the exit dialog, and callers keep no reference to it.
     * Both the close icon and continue just dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses it, with the same effect as continue.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog's own layout define the visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes a still-live timer cancel itself and its onFinish return.
                    // finish only marks the activity to close, so the startActivity that follows
                    // still runs from this context.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent exit = new Intent(getApplicationContext(), Clase12Activity.class);
                    startActivity(exit);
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

    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave a value above zero.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" was saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ingresarSprach = this.getResources().getString(R.string.pausa);
            // Announces the following exercise by appending its name directly to the pause string.
            ttsManager.initQueue(ingresarSprach + ejercicioNext);
        }

        // Opens the same screen as the right arrow, with no transition animation, and closes this
        // exercise.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {        //Load a Global Ad
        // Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
        // Both listener callbacks are empty.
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The ad view is paused with the activity. The null check guards against the banner field
        // never having been set.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the ad view that onPause paused.
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or finish runs after destruction. The banner is then
        // destroyed to free it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
