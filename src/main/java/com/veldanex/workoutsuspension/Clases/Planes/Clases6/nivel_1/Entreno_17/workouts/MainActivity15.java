/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a GIF animation read
 * from assets and a 40-second countdown with a progress bar, and it can announce events by speech
 * and a whistle. The countdown and the buttons share the isPaused, isCanceled and timeRemaining
 * fields. Pausing only sets a flag, and the running timer cancels itself on its next tick; the
 * continue button then builds a new timer from the saved remaining time. The back arrow opens a
 * pause screen, while the close button and system back open a confirm dialog that can exit to the
 * plan screen and show an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.DialogInfoClases6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in whole seconds. It also sets the progress divisor, so it must not be zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the step. A running timer checks it on each tick and
     * cancels itself, and continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the step is abandoned, by the back arrow or by exiting from the dialog. Like
     * isPaused, it stops ticks and makes onFinish do nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It is 0 before the first tick and
     * after the countdown ends, and in both cases continuar does nothing.
     */
    private long timeRemaining =0;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo ;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //mantiene el modo vertical fijo
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView verinfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the step. The timer stays stopped after the dialog closes
        // until continuar is pressed.
        verinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno17(MainActivity15.this);
            }
        });

        //Asignar nombre ejercicios
        ejercicioName=getResources().getString(R.string.z55);
        ejercicioDesc=getResources().getString(R.string.Desc_z55);
        ejercicioGif="z55.gif";
        ejercicioVideo="yadSyxuu0DA";
        ejer11 =findViewById(R.id.ejer11);
        // Only the exercise slots up to ejer10 stay in the layout. ejer11 to ejer15 are set to
        // GONE, so they take no space.
        ejer11.setVisibility(View.GONE);
        ejer12 =findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Nombre ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Imagen referente al plan
        ImageView myImageView = findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_06);

        //Gif animado
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory. If the asset
            // cannot be opened, the view has no animation but the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // mostrar descripción del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                // The step is paused before the detail screen opens, so the countdown does not run
                // on behind it.
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Imagen referente al ejercicio
        ImageView myImageView2 = findViewById(R.id.ejer10);
        myImageView2.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration1 = "40";
        // Parsing the fixed text gives 40, so the first timer below runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(duration1);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // If the step is not paused, a timer is still running, so nothing happens. If
                // timeRemaining is 0, the countdown has finished or never ticked, so there is
                // nothing to resume.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer so that two timers never write the same fields and views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanuda la cuenta atrás desde el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The result is a percentage of the full step. With duration 40 the
                            // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50. The
                            // text line above shows whole seconds, so 39900 ms shows 39.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speech is on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The timer is not cancelled here. Its next tick, at most 100 ms later, sees the
                // flag, cancels itself and keeps the last timeRemaining.
                isPaused = true;
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so any tick or onFinish that is still queued does nothing
                // before the activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String dato = ejercicioName;
                    String texto2 = pausa+dato;
                    ttsManager.initQueue(texto2);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                // A zero transition makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // finish removes this step from the back stack, so the pause screen takes its
                // place.
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        // The forward arrow is hidden, so the back arrow is the only step navigation on this
        // screen.
        derecha.setVisibility(View.GONE);

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the same confirm dialog as system back and pauses the
                // countdown while the dialog is open.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The progress value falls as time runs out. Turning the bar by 180 degrees draws its fill
        // from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is created before the first timer starts. The listeners set up above
        // only use it when a button is clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer ticks every 100 ms. Each tick either refreshes the display and
        // timeRemaining, or cancels the timer when a flag is set.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // A timer that runs out while paused or cancelled must not end the step. The flag
                // check makes it skip the end actions.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // A shown interstitial can only be used once, so closing it loads a fresh one for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the activity becomes visible again. onStop stops it
        // whenever the activity is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the confirm dialog instead of closing the activity, and pauses the countdown
        // while the dialog is open.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {

        // Setting timeRemaining to 0 below makes continuar a no-op once the step has ended.
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String translationResC = getResources().getString(R.string.end);
            ttsManager.initQueue(translationResC);
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes, so an ad is usually
     * loaded before the dialog's exit button shows one.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner once. The lifecycle methods below pause, resume and destroy the
     * banner along with the activity.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);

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
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so that no tick touches views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * All the work happens in the constructor: it builds the confirm dialog, wires its buttons and
     * shows it. The object itself is not kept, and the dialog stays on screen because it is shown.
     */
    private class DialogCerrarRutina { // custom dialog
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it, just like
            // the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Para cerrar el dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continuar is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the plan screen first, then shows the interstitial over it, then marks
                    // the step cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));
                    mInterstitialAd.show();
                    // Marks the step cancelled, so a timer that finishes while this activity is
                    // closing does not run the end actions.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: it only dismisses the dialog, and the user resumes
                    // with continuar.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
