/*
 * A 10-second get-ready countdown shown before the exercise named by R.string.z55. It displays
 * that exercise's name and GIF and counts down with a text and a progress bar. At zero it whistles
 * and speaks according to preferences, then opens MainActivity15 and finishes the affinity stack.
 * The fields isPaused and isCanceled are shared by every control: setting either makes the running
 * timer cancel itself on its next tick. The continuar icon starts a fresh timer from
 * timeRemaining. The arrows jump to MainActivity7 or MainActivity15, and the close icon and the
 * back key ask through DialogCerrarRutina.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed only to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private ProgressBar progressBar;  // fortschritt
    private TextView textView;  // zeigt zeit, pro sekunden
    /**
     * Length of the countdown in seconds; it sets both the starting milliseconds and the scale of
     * the progress value.
     */
    private int duration;  // zeit/dauer

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * True whenever something has interrupted the countdown. The timer does not stop at once; its
     * next onTick cancels it.
     */
    private boolean isPaused = false;    // sucht: si en pausa
    /**
     * Replaced each time continuar restarts the countdown, so onDestroy always cancels the newest
     * timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through an arrow or Salir. Like isPaused, it stops the timer, and
     * it also makes onFinish do nothing.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished recorded by a running tick; continuar restarts from this value.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name is spoken only by the left arrow on the way back to MainActivity7. The other
     * four strings describe the exercise that follows this pause.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixing portrait keeps rotation from recreating the activity, which would start the
        // countdown again at 10.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stays stopped after the info dialog closes; only the continuar
                // icon restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno4 dialogInfo = new DialogInfoClases4Nivel2Entreno4(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try{
            // If the asset cannot be read, the view stays empty and the countdown still runs.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints colorRojo over the icon's shape, keeping only its alpha.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        // These are copied into final locals because the anonymous listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the extras titulo, desc, gif and video. Coming
                // back runs onStart, which restarts the GIF but not the countdown.
                Intent detail01 = new Intent(Pause_15.this, DetailActivityClases.class);
                detail01.putExtra("titulo", titulo);
                detail01.putExtra("desc", desc);
                detail01.putExtra("gif", gif);
                detail01.putExtra("video", video);
                startActivity(detail01);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner uses it directly.
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // The keys "pito" (whistle) and "voz" (voice) are read in the callbacks below; both count
        // as on when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);

        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // The cast to long comes before the multiplication; for 10 seconds the result is 10000 ms.
        long duracionEnMilisegundos = (long) duration * 1000;
        countDownTimer = new CountDownTimer(duracionEnMilisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9850 ms shows as 9.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // The divisor is duration * 10, which is 100 for 10 seconds. So 10000 ms gives
                    // 100, 4300 ms gives 43, and the value runs from 100 down toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself here because pause handlers only set the flags.
                    // timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a timer that reached zero after the screen was left would
                // still open MainActivity15.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String letsgo = ejercicioName;
                    ttsManager.initQueue(letsgo);
                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also ends the activities below this one in the same task and
                // affinity, so back from MainActivity15 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog pauses the countdown; Continuar in the dialog does not resume
                // it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses too, so leaving for the chooser does not let the countdown finish
                // unseen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, which prevents a second timer from
                // starting alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String empiezaya = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(empiezaya);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The bar picks up at the same point because the progress is still scaled by
                // duration; for example 6200 ms gives 62.
                long duracionEnMilisegundos = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has normally cancelled itself already; cancelling it again
                    // makes sure only one timer drives the screen.
                    countDownTimer.cancel();
                }
                // Same callbacks as the timer in onCreate; any change to one has to be made to
                // both.
                countDownTimer = new CountDownTimer(duracionEnMilisegundos, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String letsgo = ejercicioName;
                            ttsManager.initQueue(letsgo);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sets the flag and speaks; the timer stops on its own next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                // Both flags are set so that a pending tick cancels the timer and onFinish does
                // nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String letsgo = ejercicio0Name;
                    ttsManager.initQueue(letsgo);
                }
                final Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, unlike finishAffinity in onFinish, leaves the earlier activities in
                // place.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity15, the same
                // destination as onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String letsgo = ejercicioName;
                    ttsManager.initQueue(letsgo);
                }
                final Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible again the GIF restarts, but isPaused is untouched,
        // so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while hidden avoids animating off screen; the countdown itself is
        // not affected here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced by the confirmation dialog, and the countdown is
        // paused while it is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad loading has no effect on the countdown.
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
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity.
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
        // Cancelling here keeps the timer's onFinish from starting MainActivity15 after this
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // preguntar, cuando ir atras
    private class DialogCerrarRutina {
        /**
         * As an inner class, its listeners can set the outer isCanceled and call the activity's
         * finish and startActivity.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish makes sure a timer still ticking cannot
                    // navigate after the user chose to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class));
                }
            });

            // Only dismisses the dialog; isPaused stays true, so the countdown waits for the
            // continuar icon.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog is shown only after all its listeners are attached.
            dialog.show();

        }
    }
}
