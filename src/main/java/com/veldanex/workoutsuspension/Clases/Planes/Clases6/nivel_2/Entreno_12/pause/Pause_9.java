/*
 * Runs a 60-second rest countdown before the next exercise. The screen shows that exercise's name,
 * its animated GIF, a progress bar and a banner ad. A CountDownTimer ticks every 100 ms to update
 * the seconds text, the progress bar and timeRemaining. When it ends it can whistle and speak the
 * exercise name, then it opens MainActivity9 and clears the task. Pausing relies on the shared
 * isPaused and isCanceled flags: a tick that sees either flag cancels its own timer, and the
 * Continue button builds a fresh timer from the last saved timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_12.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when setUpBottomBanner builds the banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;
    String ejercicioDesc;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate. Every spoken cue is queued through it, but only when
     * the "voz" preference is on, which defaults to true when unset.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set to 60 in onCreate. It is also the divisor that turns
     * remaining milliseconds into a progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * Set by every control that freezes or leaves this screen. The running timer checks it on each
     * tick and cancels itself, and Continue ignores clicks unless it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the two arrows and the exit dialog's leave button. Like isPaused, it stops the
     * timer and blocks onFinish from navigating, but Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue restarts from this value, so a pause
     * can lose up to the 100 ms between ticks.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // se ajusta la pantalla siempre vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick while the info dialog is open, and it only
                // resumes through Continue.
                isPaused = true;
                DialogInfoClases6Nivel2Entreno12 dialog = new DialogInfoClases6Nivel2Entreno12(Pause_9.this);
            }
        });

        // ejercicio0Name is spoken by the back arrow, and ejercicioName by the finish and the next
        // arrow. ejercicioGif names an asset file read below, and ejercicioVideo is only forwarded
        // to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        final TextView tituloClase = findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory because GifImageView takes raw bytes. If the
            // file cannot be opened, the IOException is ignored and no animation is shown.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejercicios = findViewById(R.id.ejer9);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final copies let the anonymous listeners and timers below capture the values set
        // above.
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        LinearLayout clase = findViewById(R.id.info);
        clase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras keys titulo, desc, gif and video carry this exercise's data to
                // DetailActivityClases. The countdown stays paused when the user comes back.
                Intent detailIntent = new Intent(Pause_9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", finalEjercicioName);
                detailIntent.putExtra("desc", finalEjercicioDesc);
                detailIntent.putExtra("gif", finalEjercicioGif);
                detailIntent.putExtra("video", finalEjercicioVideo);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // In the default preferences, "pito" gates the whistle and "voz" gates speech; both read
        // as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so it empties toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 gives 60000 ms for the first timer.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer stops itself here, so a flag takes effect within one
                // 100 ms tick. timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 59950 ms shows 59, and the final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 gives a percentage of the full time. With 60 s the
                    // divisor is 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If a pause or cancel came first, nothing plays and MainActivity9 is not opened.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = finalEjercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent startIntent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity9 does not return here.
                finishAffinity();
            }
        }.start();

        final ImageView cerraActividad = findViewById(R.id.buttonClose);
        cerraActividad.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The dialog is built before the pause flag is set, and the timer stops on its
                // next tick. Dismissing the dialog with its close or continue buttons leaves the
                // countdown paused until Continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way, and it stays paused after the chooser
                // closes.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView comenzar = findViewById(R.id.continuar);
        comenzar.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (!isPaused) return;
                long TIMER_DURATION;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    final String voz = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last saved remaining time. Progress still divides
                // by the full duration, so resuming at 30000 ms continues the bar from 50 rather
                // than restarting it at 100.
                TIMER_DURATION = timeRemaining;
                // A paused timer has normally cancelled itself already on its last tick.
                // Cancelling again ensures the old timer cannot tick alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(TIMER_DURATION, 100) {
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
                        // This finish sequence matches the first timer's: guard, whistle, speech,
                        // then MainActivity9 with the task cleared.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = finalEjercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent startIntent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(startIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here, so the timer stops on its next tick. timeRemaining
                // keeps the value Continue will resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    final String voz = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView backClase = findViewById(R.id.left);
        backClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself. Its onFinish then cannot
                // open MainActivity9 after this screen has moved back to MainActivity8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent backIntentClase = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(backIntentClase);
                overridePendingTransition(0, 0);
                // This is a plain finish, unlike the timer's finishAffinity, so earlier activities
                // stay in the task.
                finish();
            }
        });

        ImageView nextClase = findViewById(R.id.right);
        nextClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next arrow skips the rest of the countdown. Setting both flags keeps the
                // live timer from launching MainActivity9 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = finalEjercicioName;
                    ttsManager.initQueue(text);
                }

                Intent nextIntentClase = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(nextIntentClase);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs regardless of isPaused, so returning from the detail or share screen animates
        // the GIF while the countdown stays stopped until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation stops whenever the screen is hidden, but the countdown is not paused here.
        gifImageView.stopAnimation();
    }

    // inicio dialogo cerrar rudina (final)
    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it shows the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the exit dialog; the class has no other members.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or an outside tap also dismisses it, leaving the
            // screen paused just like the close and continue buttons do.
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
                    // isCanceled keeps a still-running timer from finishing into MainActivity9
                    // after this screen has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // This screen is finished before Clase6Nivel2Entreno12 is opened, so the rest
                    // screen is not kept behind it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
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
    // fin dialogo cerrar rudina (final)

    /* ---------- Bottom banner ads ----------- */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the bottom banner loads.
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest2);
        // The listener is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    /* ------------------------------------ */

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity, and the null checks cover a banner
        // that findViewById did not find.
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
        // This cancels whichever timer is current, the first or one made by Continue, so no tick
        // or finish runs after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
