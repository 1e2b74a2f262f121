/*
 * Runs one timed exercise screen of a class workout: it shows the exercise title, a looping GIF
 * read from the app assets, and a countdown of duration seconds with a progress bar and a seconds
 * label. The info, detail, pause, share, close and back controls only set isPaused, and the exit
 * paths also set isCanceled. Each countdown checks those flags on every tick and cancels itself,
 * so continue builds a fresh timer from the saved timeRemaining. When time runs out, or
 * previous/next is pressed, optional speech announces the move and the activity opens a pause
 * screen and finishes.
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
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Passed to addTestDevice each time setUpBottomBanner builds the banner request.
     */
    public final static String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts the exercise and cleared only by the continue button,
     * so the countdown stays stopped until the user presses continue.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen (previous, next, exit) so a pending onFinish skips
     * onCountdownFinish and does not open a second pause screen; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick; it starts at 0 and is the length of the
     * new timer that continue creates.
     */
    private long timeRemaining = 0;

    /**
     * These exercise fields are filled once in onCreate and read by the listeners and
     * onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so a rotation does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z69);
        ejercicioDesc = getResources().getString(R.string.Desc_z69);
        ejercicioGif = "z69.gif";
        ejercicioVideo = "KgbXYG50FC0";
        // Title of the following exercise, used only for the spoken announcement when moving on.
        ejercicioNext = getResources().getString(R.string.z70);

        ////Pongo la imagen de la clase
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_12);

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        // Final copies captured by the info listener and sent as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // An IOException is swallowed, so a missing or unreadable asset leaves the GIF view empty
        // while the rest of the screen still works.
        try {
            InputStream istr = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(istr);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Material necesario
        ImageView toolNec = findViewById(R.id.ejer13);
        toolNec.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoClases = findViewById(R.id.info);
        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and coming back does not resume
                // it; onStart restarts only the GIF, so the user must press continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds (40), used both for the starting millisecond count and as the
        // progress divisor.
        duration = Integer.parseInt("40");

        //Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12NoEquip(MainActivity13.this);
            }
        });

        // Pubiclad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue acts only while paused, so pressing it during a running countdown does
                // not start a second timer.
                if (!isPaused) return;
                // Start or continue the animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local copy shadows the field, which the new timer's ticks keep overwriting
                // as it counts down.
                long timeRemaining = MainActivity13.this.timeRemaining;
                // Any earlier timer is cancelled before the reference is replaced, so only one
                // countdown drives the label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and close only set flags, so every countdown checks them on each
                        // tick and cancels itself. A paused timer therefore stops within about 100
                        // ms, and pressing continue starts a fresh timer.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 so the result is a percentage: with
                            // duration 40, 40000 ms gives 40000 / 400 = 100, and 20000 ms gives
                            // 50.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            MainActivity13.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true when unset, so speech is on unless it is
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the animation
                gifImageView.stopAnimation();
                // The pause announcement is queued before the flag is set; the running timer then
                // stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        //Anterior
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first, so the running countdown cancels itself and cannot
                // finish and navigate after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the R.string.pausa text followed directly by the current
                    // exercise title.
                    String VozAnterior = getResources().getString(R.string.pausa);
                    String eAnterior = ejercicioName;
                    String suma1 = (VozAnterior + eAnterior);
                    ttsManager.initQueue(suma1);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Next mirrors the natural end of the countdown: it announces ejercicioNext and
                // opens Pause_14, but it plays no whistle.
                if (sharedPref.getBoolean("voz", true)) {
                    String VozSiguiente = getResources().getString(R.string.pausa);
                    String eSiguiente = ejercicioNext;
                    String suma1 = (VozSiguiente + eSiguiente);
                    ttsManager.initQueue(suma1);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ventana para cerrar rutina
        ImageView closeRutina = (ImageView) findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit dialog is shown and the countdown is paused while it is open; the
                // dialog decides whether to leave or stay.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ////Share
        ImageView shareCoatchClases = findViewById(R.id.buttonShare);
        shareCoatchClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share chooser pauses the exercise like the other interrupting controls.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it empties from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is created here, after the listeners are registered; this works
        // because no click can reach them before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds * 1000 gives a first countdown of 40000 ms, ticking at the 100 ms interval
        // passed below.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The same flag check as in the continue timer: a paused or cancelled countdown
                // cancels itself on its next tick instead of updating the views.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows 39 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    MainActivity13.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts when the screen becomes visible again; isPaused is left unchanged,
        // so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero. It plays the whistle (if "pito" is set), announces the
     * next exercise (if "voz" is set), and then hands over to Pause_14.
     */
    private void onCountdownFinish() {
        // The bar is cleared explicitly because onTick only sets it while time remains.
        progressBar.setProgress(0);
        // The "pito" preference defaults to true, so the whistle plays unless it is disabled.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String VozFin = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String suma2 = (VozFin + next);
            ttsManager.initQueue(suma2);
        }
        // The natural end always leads to Pause_14, the same target as the next button.
        Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Contruccion del dialog
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog at once, so callers only create the object
         * and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which leaves the
            // exercise paused just as the close and resume buttons do.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonReanudar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown resumes only through the
                    // continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The class screen is started after finish(), so the user leaves the workout
                    // and lands on the class overview.
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });

            buttonReanudar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // A new request is built on each call, marked with the DEVICE_ID test device.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both ad callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The null check covers a lifecycle call before the banner view has been looked up.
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
        // The current countdown is cancelled when the activity is destroyed, so its callbacks do
        // not keep updating views of a finished screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
