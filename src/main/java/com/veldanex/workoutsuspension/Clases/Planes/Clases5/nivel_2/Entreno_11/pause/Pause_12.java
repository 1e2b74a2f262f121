/*
 * Runs a 40-second rest countdown between two exercises of a workout sequence. The screen shows
 * the upcoming exercise's title and looping GIF. When the countdown reaches zero it can whistle
 * and speak the exercise name, then opens MainActivity12 and closes this task's stack. Every timer
 * callback and button reads or writes the same fields: isPaused, isCanceled, timeRemaining and
 * countDownTimer. Buttons only set the flags, and a running timer cancels itself on its next tick.
 * Continue builds a fresh timer from timeRemaining. Previous, next and exit leave at once, and the
 * ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity{
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in whole seconds. It sizes the first timer and is also the fixed progress
     * divisor, so a resumed timer still draws progress against the full length rather than against
     * what remains.
     */
    private int duration;
    /**
     * Created and initialised in onCreate before any timer or button can queue text on it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set by every button or dialog that covers or interrupts the countdown, and read on every
     * tick and in each onFinish. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Points at whichever timer currently drives the views. Continue cancels and replaces it, and
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by previous, next or the exit button of the dialog.
     * Continue clears it again together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last running tick. It stays 0 until a tick records a
     * value, and continue starts its new timer from it.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout is locked to portrait for the whole rest screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog stops the GIF and sets the pause flag, so the countdown stops on
                // its next tick and stays stopped until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(Pause_12.this);
            }
        });

        // ejercicio0Name is what is spoken when moving back to MainActivity11. ejercicioName is
        // what is spoken when moving forward to MainActivity12.
        ejercicio0Name = getResources().getString(R.string.z74);
        // Besides being spoken, this string is the on-screen title and the "titulo" extra sent to
        // the detail screen.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        // These final copies let the anonymous detail listener below capture the values as they
        // are at this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView =(GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If the read throws IOException, the GIF
            // view stays empty and the rest of the screen is still set up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){
        }

        ImageView imageEjercicio = findViewById(R.id.ejer12);
        imageEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with colorRojo.
        imageEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives four extras keyed "titulo", "desc", "gif" and
                // "video".
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        // The "pito" and "voz" flags read from these preferences default to true when the user has
        // never set them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "40";
        // The string "40" gives a rest of 40 seconds.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 gives 40000 ms, ticking every 100 ms.
        final long totalDuration = duration * 1000;
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 39950 ms shows "39" and the last second of the
                    // rest shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The bar value is millisUntilFinished / 400 for a 40 s rest. For example
                    // 40000 gives 100, 20000 gives 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is stored only while the timer is running, so after a pause it holds
                    // the value from the last tick before the flag was seen, at most about 100 ms
                    // earlier.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once cancelled here, onFinish is not expected to run, so a paused or
                    // abandoned pause screen does not move on to MainActivity12.
                    cancel();
                }
            }
            public void onFinish() {
                // This guard covers a finish that arrives before any tick has noticed a pause or
                // cancel flag.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // The upcoming exercise's name is announced as the next screen opens.
                    ttsManager.initQueue(text);
                }
                // The bar is set to 0 so it shows empty at the handoff, since the last tick can
                // leave it at a small nonzero value.
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Unlike previous and next, which call finish(), this also finishes the activities
                // below this one in the task that share its affinity.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the pause flag is set. The running timer sees the flag
                // within about 100 ms and cancels itself.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The chooser covers this screen, so the countdown is paused first and resumes
                // only through continue.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared plain text is the app's store listing address, built by joining
                // string parts.
                String text = "https://"+"play.google.com"+"/store/apps/details?id="+"com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the countdown is running does nothing, so a second timer is never
                // started alongside the live one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled so that only one timer updates the views and can
                    // reach onFinish.
                    countDownTimer.cancel();
                }
                // The timer restarts from the saved remainder. For example, a pause at 23400 ms
                // resumes showing "23" with the bar at 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still duration × 10, so the bar continues from where
                            // it stopped instead of refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly here. Its next tick sees the flag and
                // cancels, and the onFinish guard covers a finish that comes first.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the pause flag here also stops the timer on its next tick, alongside
                // isCanceled.
                isPaused = true;
                // isCanceled stops the running timer, so it cannot start MainActivity12 after the
                // user has already navigated to the previous exercise.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise's name is spoken, not the upcoming one.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Only this activity is finished, unlike the timer's finish, which calls
                // finishAffinity.
                finish();
            }
        });

        ImageView buttonSig = findViewById(R.id.right);
        buttonSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead speaks the same name as a natural finish, but never plays the
                // whistle.
                isPaused = true;
                // The running timer is stopped here as well. Otherwise MainActivity12 would be
                // started twice, once by this tap and once by the timer's onFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    // The voice cue still follows the "voz" setting, which defaults to true.
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, for example after the detail
        // or share screen. isPaused is left unchanged, so the countdown stays stopped until
        // continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // The animation stops while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit confirmation and pauses, like the
        // close button.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance is enough to show the dialog, since the constructor does all the work.
     * It is an inner class so its buttons can set isCanceled and call this activity's finish and
     * startActivity.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back only closes the dialog. isPaused
            // stays true, so the countdown remains stopped.
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon only dismisses the dialog, and resuming still requires the
                    // continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first means a running timer cancels on its next tick and
                    // its onFinish returns early, so the next exercise cannot open after the user
                    // has exited.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // After finishing, the plan's overview screen is opened.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This behaves the same as the close icon: the dialog closes and the countdown
                    // stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * This needs mBottomBanner already found in onCreate, because it loads into that view straight
     * away.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The overridden callbacks are empty, so load and close events trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused along with the activity. The null checks cover a
            // layout without the banner view.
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
            // The live timer is cancelled so it stops ticking against this destroyed activity's
            // views.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
