/*
 * Runs a 40-second rest countdown before one exercise of a fixed routine, showing that exercise's
 * animated demo, a banner ad and a draining progress bar. The click handlers and the timers share
 * two flags, isPaused and isCanceled. Handlers set them, and the running CountDownTimer checks
 * them on each tick and cancels itself. Resuming starts a fresh timer from timeRemaining, the
 * value of the last tick. A timer that finishes unpaused plays a whistle and speaks the exercise
 * name, each if its preference allows, then opens MainActivity8; the arrows jump to MainActivity7
 * or MainActivity8 directly.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.DialogInfoClases16;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every handler that leaves the countdown idle (info, details, share, close, back,
     * pause, arrows); only the on-screen continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen (arrows or the dialog's exit button), so a timer still
     * pending cannot start its own navigation from onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a tick; the continue handler builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Seconds of rest; also the divisor base for the progress value in both onTick methods.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * ejercicio0Name is spoken only when stepping back to MainActivity7; ejercicioName is the
     * title and is spoken on finish or when skipping forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc,ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog stops the GIF and pauses the countdown at its next tick; nothing in this
        // handler resumes it.
        buttonInfoClases.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases16(Pause_8.this);

        });

        ejercicio0Name = getResources().getString(R.string.trx_10);
        ejercicioName = getResources().getString(R.string.trx_21);
        ejercicioDesc = getResources().getString(R.string.trx_21);
        ejercicioGif = "trx_21.gif";
        ejercicioVideo = "WNcOTAtM6n4";

        TextView ejercicioT = findViewById(R.id.titulo);
        ejercicioT.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed over as bytes; an IOException is
            // swallowed, leaving the view without a GIF while the rest of the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it entirely with colorRojo.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView ejer = findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_b_10);

        // The lambda below reads these locals, so the extras passed to DetailActivityClases are
        // the values at this point.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;
            // Opening the detail screen pauses the countdown; coming back does not restart it, so
            // the user must press continue.
            Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
            intent.putExtra("titulo", titulo);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Set up before the timer starts because both onFinish and several handlers queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s becomes 40000 ms, counted down in 100 ms ticks.
        final long durationInMillis = 1000L * duration;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked on each tick and at the start of onFinish, so a pause or
                // cancel takes effect within one 100 ms interval. cancel() then stops this timer,
                // and timeRemaining keeps the last value written before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining milliseconds onto 0–100 for a 40
                    // s rest: 40000/400 = 100 at the start, 20000/400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                {
                    // Both "pito" and "voz" default to true when the preference has never been
                    // saved.
                    boolean pitido = sharedPref.getBoolean("pito", true);
                    if (pitido) {
                        SoundPool.playWhistle(getApplicationContext());  //Efecto sonido descanso
                    }
                    boolean voz_activada = sharedPref.getBoolean("voz", true);
                    if (voz_activada) {
                        String nombreEjercicio = ejercicioName;
                        ttsManager.initQueue(nombreEjercicio);
                    }
                    progressBar.setProgress(0);
                    // When the pause ends, the app moves on to the next exercise screen,
                    // MainActivity8, with no transition animation.
                    Intent intent = new Intent(Pause_8.this, MainActivity8.class); //Cambiar al siguiente ejercicio
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // the next exercise screen starts without this pause screen behind it.
                    finishAffinity();
                }
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        // The confirm dialog shows at once, and the timer stops at its next tick because isPaused
        // is now true.
        close.setOnClickListener(view -> {
            new DialogCerrarRutina(Pause_8.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            // Sharing pauses the countdown too; returning from the chooser leaves it paused.
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

            startActivity(Intent.createChooser(sendIntent, "Share with"));
        });

        ImageView continuar = findViewById(R.id.continuar);
        // The only handler that clears both flags and restarts the countdown, announcing the
        // sn_weiter string first if voice is on.
        continuar.setOnClickListener(view -> {
            boolean voz_activada = sharedPref.getBoolean("voz", true);
            if (voz_activada) {
                String nombreEjercicio = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(nombreEjercicio);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Example: paused at 23400 ms, the new timer starts from 23400, showing 23 and
            // progress 58 (23400/400 = 58.5, truncated).
            final long durationInMillis1 = timeRemaining;
            // The old timer is cancelled before the field is replaced, so only one timer writes to
            // the views and can reach onFinish.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(durationInMillis1, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                @Override
                public void onFinish() {
                    // Same completion path as the first timer: optional whistle and voice, empty
                    // bar, then MainActivity8 with no animation.
                    if (isPaused || isCanceled) return;
                    {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class); //Cambiar al siguiente ejercicio
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }
            }.start();
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only raises the flag; the running timer cancels itself on its next tick and
        // timeRemaining keeps the last value.
        pausa.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;
            boolean voz_activada = sharedPref.getBoolean("voz", true);
            if (voz_activada) {
                String nombreEjercicio = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(nombreEjercicio);
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(view -> {
            // Both flags are raised so the current timer stops ticking and its onFinish returns
            // early, leaving this handler as the only navigation.
            isPaused = true;
            isCanceled = true;
            boolean voz_activada = sharedPref.getBoolean("voz", true);
            if (voz_activada) {
                String nombreEjercicio = ejercicio0Name;
                ttsManager.initQueue(nombreEjercicio);
            }
            Intent intent = new Intent(Pause_8.this, MainActivity7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Plain finish() removes only this screen, unlike the timer's finishAffinity.
            finish();
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(view -> {
            isPaused = true;
            isCanceled = true;
            boolean voz_activada = sharedPref.getBoolean("voz", true);
            if (voz_activada) {
                String nombreEjercicio = ejercicioName;
                ttsManager.initQueue(nombreEjercicio);
            }
            // Skipping forward goes to the same screen the countdown would open, without waiting
            // for it to end.
            Intent intent = new Intent(Pause_8.this, MainActivity8.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation and pauses instead of leaving right away.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The device registered with addTestDevice receives test ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing the ad changes nothing on this
        // screen.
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
        // The null check guards lifecycle calls made before onCreate assigned the banner.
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
        // Cancelling here stops ticks on a destroyed screen and stops a late onFinish from
        // starting MainActivity8.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog; callers keep no reference, and the buttons act
     * on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap; like the
            // close and continue buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is raised before finish() so a timer whose onFinish is still
                    // pending returns early instead of opening MainActivity8.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() is called before startActivity, so this screen is already finishing
                    // when Clase16Activity opens.
                    Intent intent = new Intent(getApplicationContext(), Clase16Activity.class); //Volver a la rutina
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only dismisses the dialog; the countdown stays paused until the
                    // on-screen continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
