/*
 * Runs a ten-second rest countdown before the next exercise, shows that exercise's title, GIF and
 * detail link, and opens MainActivity7 when the time runs out. Only one CountDownTimer is kept in
 * countDownTimer at a time, and it drives the seconds label and the progress bar. Any button that
 * interrupts sets isPaused, and isCanceled too where it leaves, so the running timer cancels
 * itself on its next tick. timeRemaining keeps the last ticked value so continuar can start a
 * fresh timer from there. Other buttons step back to MainActivity6, skip to MainActivity7, share a
 * link or open a close dialog, while banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Assigned in onCreate and read later by onStart, onStop, onBackPressed and the click
     * listeners to start or stop the animation.
     */
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds. It sets the timer length and is also the divisor that turns
     * milliseconds into a progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set to true by every interrupting button and by onBackPressed. Only continuar sets it back
     * to false. While it is true, each timer cancels itself on its next tick and onFinish returns
     * without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or salir in the close dialog) so a timer
     * that is still pending cannot open MainActivity7 afterwards. Continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * The last millisecond value seen by an unpaused tick. It stays 0 until the first tick has
     * run.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(Pause_7.this);
            }
        });

        // Name spoken by the left button when stepping back to MainActivity6.
        ejercicio0Name = getResources().getString(R.string.z73);
        // Name of the upcoming exercise. It is shown as the title, spoken when the rest ends or is
        // skipped, and sent to the detail screen.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        GifImageView gifImageView = findViewById(R.id.gifImageView);
        this.gifImageView = gifImageView;
        // Reads the whole GIF asset into memory before handing it to the view. If the read throws,
        // the exception is dropped, the view gets no frames and the rest of onCreate still runs.
        try {
            byte[] buffer = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(buffer);
            gifImageView.startAnimation();
        } catch (IOException e2) {
        }

        // Tints the ejer7 indicator with colorRojo using SRC_IN, so the icon's shape is kept and
        // only its colour changes.
        ImageView ejerTab = findViewById(R.id.ejer7);
        ejerTab.setImageResource(R.drawable.ic_ejercicios);
        ejerTab.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // The values are copied into final locals so the anonymous listener below can capture
        // them.
        final String titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing before opening the detail screen stops the countdown on its next tick.
                // On return the rest stays stopped until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                Pause_7.this.startActivity(intent);

            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_7.this);
        // Ten seconds, so the timer below runs for 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so that its falling progress value drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is set up before the timer starts because the timer's callbacks queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        final long timeInMilliseconds = duration*1000;

        // Cuenta atrás de la pausa
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            @Override
            public void onTick(long l) {

                // Only a tick that is neither paused nor canceled updates the screen and
                // timeRemaining. Any other tick stops this timer, which freezes timeRemaining at
                // the last shown value.
                if (!isPaused&&!isCanceled){

                    textView.setText(String.valueOf(l/1000));

                    int progress = (int) (l / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = l;

                } else {
                    // Inside the anonymous subclass, this is the timer itself, not the activity.
                    this.cancel();

                }

            }

            @Override
            public void onFinish() {
                // A pause or cancel that arrives after the last tick still blocks the whistle, the
                // speech and the navigation.
                if (isPaused || isCanceled) return;

                // The "pito" and "voz" preferences both default to true when they have never been
                // stored.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioSpeak = ejercicioName;
                    ttsManager.initQueue(ejercicioSpeak);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so MainActivity7 is opened without the earlier
                // screens stacked beneath it.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(intent);
                Pause_7.this.overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only dismisses or leaves. It never resumes the countdown, so
                // continuar is still needed after "continue".
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the chooser appears, and the rest stays paused after sharing.
                isPaused = true;
                // Construimos el mensaje a compartir
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                // Lanzamos el selector de opciones de compartir
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuar only acts after a pause. While a timer is running, the click is
                // ignored, so a second timer is never started beside it.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so that only one timer writes to the label, the
                // bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from where the last tick stopped. Example: paused at 6400 ms, the new
                // 6400 ms timer starts the bar at 6400 / 100 = 64, because the divisor still uses
                // the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long l) {

                        if (!isPaused&&!isCanceled){

                            textView.setText(String.valueOf(l/1000));

                            int progress = (int) (l / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = l;

                        } else {
                            this.cancel();

                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same guard and same finishing steps as the first timer's onFinish.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        if(sharedPref.getBoolean("voz",true)) {
                            String ejercicioSpeak = ejercicioName;
                            ttsManager.initQueue(ejercicioSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        Pause_7.this.startActivity(intent);
                        Pause_7.this.overridePendingTransition(0,0);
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
                // Only the flag is set here. The running timer sees it on its next tick and
                // cancels itself, keeping timeRemaining for continuar.
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set together with isPaused so the running timer cancels itself on
                // its next tick. Its onFinish then cannot open MainActivity7 on top of the
                // previous exercise.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioSpeak = ejercicio0Name;
                    ttsManager.initQueue(ejercicioSpeak);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                Pause_7.this.startActivity(intent);
                Pause_7.this.overridePendingTransition(0,0);
                Pause_7.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause. Both flags are set so the pending timer cancels
                // itself and cannot open a second MainActivity7. This path plays no whistle and
                // finishes only this activity.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String ejercicioSpeak = ejercicioName;
                    ttsManager.initQueue(ejercicioSpeak);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(intent);
                Pause_7.this.overridePendingTransition(0,0);
                Pause_7.this.finish();
            }
        });


        // The interstitial is prepared here but shown only from the salir button of the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

                // Loads the next ad as soon as one is closed, so a later show has fresh content.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even while isPaused keeps
        // the countdown stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly. It opens the close dialog and pauses the rest, just like
        // the close icon.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // When creating the banner, set the listener
    private void setUpBottomBanner() {
        // Both listener callbacks are empty, so the banner's load result does not change anything
        // on this screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Stops the timer so that no tick or onFinish reaches views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * The constructor builds, wires and shows the dialog itself. Callers create an instance and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap close the dialog without leaving, and
            // the rest stays paused.
            dialog.setCancelable(true);
            // Clears the window background so only the shape drawn by the dialog layout shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this task's affinity stack, opens Clase6Nivel1Entreno3 and shows the
                    // interstitial. isCanceled keeps any timer callback that still runs from
                    // navigating.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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
}
