/*
 * Runs a 35-second get-ready countdown before an exercise, showing that exercise's name and GIF
 * along with a progress circle. When the countdown ends it may play a whistle and speak the
 * exercise name, depending on the "pito" and "voz" preferences. It then opens MainActivity15 and
 * clears this task's activities. The Pause button and every action that leaves or covers the
 * screen set isPaused, and the timer cancels itself on its next tick. Continue builds a fresh
 * timer from the last remaining time recorded in timeRemaining. Left and Right set isCanceled,
 * speak a name and jump to the previous or next exercise.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.DialogInfoClases3Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Countdown length in seconds: it is multiplied by 1000 for the timer and by 10 for the
     * progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Setting isPaused to true is the only way the countdown is halted. The Pause, info, share and
     * close actions, and the back key, all set it. Only the Continue handler clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left. Both onFinish bodies check it, so a timer that is ending
     * cannot open the next exercise after Left, Right or Exit was chosen.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond count a running tick recorded, and Continue resumes from it. It
     * starts at 0 and is only written inside onTick.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from that device are flagged as
     * test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //Banner
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //Dialog info
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the info dialog pauses both the animation and the countdown. Dismissing
                // the dialog does not resume them, so the user has to press Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3Nivel1(Pause_15.this);
            }
        });
        // ejercicio0Name is spoken when Left goes back to MainActivity7. ejercicioName is spoken
        // when the countdown ends or Right is pressed. The description reuses the same string as
        // the name.
        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        // Passed unchanged as the "video" extra when the info row opens the detail screen.
        ejercicioVideo = "k7OD8v9VTC8";

        //Datos
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is ignored and the GIF view simply stays
        // blank.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }
        //Next Clases
        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN draws the icon only in the chosen color, so the eighth marker in the row appears
        // in colorRojo. Markers nine to fifteen are hidden below.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicioImg = (ImageView) findViewById(R.id.image);
        ejercicioImg.setImageResource(R.drawable.clases_b_03);

        // The anonymous listener captures local copies, which must be final or effectively final,
        // rather than reading the fields each time it is clicked.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Coming back does not restart it.
                isPaused = true;
                Intent open_nueva_ventana = new Intent(Pause_15.this, DetailActivityClases.class);
                open_nueva_ventana.putExtra("titulo", titulo);
                open_nueva_ventana.putExtra("desc", desc);
                open_nueva_ventana.putExtra("gif", gif);
                open_nueva_ventana.putExtra("video", video);
                startActivity( open_nueva_ventana );
            }
        });

        //Invisible
        ImageView ejercicio9 = findViewById(R.id.ejer9);
        // Only seven markers are hidden, leaving eight visible.
        ejercicio9.setVisibility(View.GONE);
        ImageView ejercicio10 = findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE);
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

//Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Progress Circle
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the fixed text always yields 35.
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees turns the bar upside down, so it is drawn mirrored as the
        // progress value changes.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 × 1000 = 35000. The product is computed as an int before being widened to long, which
        // is well within range.
        long millisecond = duration * 1000;
        // The timer gets a total of 35000 and a step of 100. The body below is repeated in the
        // Continue handler, so any change made here has to be made there too.
        countDownTimer = new CountDownTimer(millisecond, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer cancels itself; resuming always starts a new timer.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 shows as 34 and anything under 1000
                    // shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 35 × 10 = 350. So 35000 gives 100, 17500 gives 50 and 349
                    // gives 0: progress runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled timer stops at its next tick. timeRemaining keeps the
                    // last value written before the pause.
                    this.cancel();
                }
            }

            public void onFinish() {
                // This guard stops a timer that reaches its end while paused or canceled from
                // whistling or navigating.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when unset, so the whistle and the voice are on
                // unless they have been turned off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so Back
                // from MainActivity15 does not lead here.
                finishAffinity();
            }
        }.start();

        //Close button
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog opens and the countdown pauses. Choosing to stay in the
                // dialog leaves it paused.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share button
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser covers the screen.
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard, a click during a running countdown would start a second
                // timer alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The value is read once here. If Pause came before any tick had run, this is 0
                // and the new timer starts from 0.
                final long remainingMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is canceled explicitly so that only the new one can tick or
                    // finish.
                    countDownTimer.cancel();
                }
                // A new timer counts from the remaining time. Because duration is unchanged, the
                // progress math still maps 35000 to 100, so the bar continues from where it
                // stopped.
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer cancels itself at its next tick,
                // and timeRemaining keeps the count for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the current timer cancels itself and
                // its onFinish does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                // Goes back to MainActivity7 and closes only this activity, unlike the task-wide
                // finishAffinity used when the countdown ends.
                Intent next_a = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(next_a);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Skips the rest of the countdown and opens the same next screen that onFinish
                // opens, but closes only this activity.
                Intent next = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });




    }

    @Override
    protected void onStart() {
        // The animation restarts whenever the screen becomes visible, even if isPaused is true.
        // The countdown stays stopped until Continue is pressed.
        super.onStart();
        // The activity is about to become visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is no longer visible (it is now "stopped")
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can set the outer activity's isCanceled and call its finish
     * and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so the paused timer's pending tick cancels it and
                    // onFinish cannot open the next exercise after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent exit = new Intent(getApplicationContext(), Clase3ActivityNivel_1.class);
                    startActivity(exit);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the dialog closes. isPaused stays true, so the countdown resumes only
                    // through the Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Banner
    private void setUpBottomBanner() {
        // The request is built with the test-device ID, then the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener changes nothing when an ad loads or closes.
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
        // The null check guards against a banner that was never found or assigned.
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
        // Only the current timer is canceled here. Earlier timers were already canceled when
        // Continue replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
