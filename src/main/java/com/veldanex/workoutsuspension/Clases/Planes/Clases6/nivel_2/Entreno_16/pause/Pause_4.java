/*
 * Runs a 40-second rest countdown before the next exercise, while showing that exercise's title,
 * looping GIF and a link to its detail screen. One countdown timer drives both the seconds text
 * and a percentage progress bar. Pausing only sets isPaused: the timer's next tick then cancels
 * itself, and timeRemaining keeps the last value so the continue button can start a fresh timer
 * from there. When the countdown ends, it whistles and speaks the exercise name (each controlled
 * by the "pito" and "voz" preferences), then opens MainActivity4 and closes the task's stack. The
 * arrow buttons jump straight to MainActivity3 or MainActivity4, while the close button and the
 * back key open an exit confirmation dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.Clase6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.DialogInfoClases6Nivel2Entreno16;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_16.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken only when stepping back with the left arrow. ejercicioName is the
     * upcoming exercise: it is the title, it is spoken on moving forward, and it is sent to the
     * detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * ejercicioGif is an asset file name that is read into the GIF view. ejercicioVideo is only
     * passed on as the "video" extra.
     */
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * The timer checks isPaused and isCanceled on every tick and in onFinish. If either is set,
     * the running timer stops at its next tick and onFinish does not navigate. Only the continue
     * button clears both flags.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * duration is the pause length in seconds. It also scales the progress bar so that a full
     * countdown reads 100.
     */
    private int duration;
    /**
     * timeRemaining holds the milliseconds from the last tick that ran while not paused. The
     * continue button restarts the timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button pauses the animation and timer without speaking. Closing the
                // info dialog does not resume anything; only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(this.ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and passed to the view as bytes. If the asset
        // cannot be opened, no animation appears, but the rest of the screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in the red color.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgGym = (ImageView) findViewById(R.id.image);
        imgGym.setImageResource(R.drawable.clases_06);

        // These final locals fix the values sent as extras when the screen is created.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video id as
                // string extras, and the current screen stays paused underneath it.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausaT = (TextView) findViewById(R.id.textPausa);
        pausaT.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.duration = Integer.parseInt("40");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains toward the other end as the progress value
        // falls.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, counted down in ticks of 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause takes effect here: after isPaused is set, the timer keeps running until
                // its next tick cancels it, and timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division rounds down, so 39950 ms shows 39 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so 40000 ms gives a progress of 100, 20000 gives 50,
                    // and anything under 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // This guard stops a timer that ends after a pause or cancel from playing sounds
                // or leaving the screen.
                if (isPaused || isCanceled) return;

                // si valor de pito es SI entonces ejecuto pito
                Boolean switchPref = sharedPref.getBoolean("pito", true);
                if (switchPref) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Like the whistle, the voice is on when the preference has never been set.
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textoaleer = ejercicioName;
                    ttsManager.initQueue(textoaleer);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this screen and the ones below it in the task, so going
                // back from MainActivity4 does not return here. overridePendingTransition(0, 0)
                // turns off the switch animation.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog pauses the animation and the timer. Dismissing the dialog does not
                // restart them; the continue button must be pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses are ignored unless the screen is paused, so tapping continue while the
                // timer runs does not start a second timer.
                if (!isPaused) return;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textoaleer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoaleer);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // After a pause, the old timer may not have ticked yet. Once isPaused is cleared
                // it would keep counting, so it is cancelled here before it is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still divided by the full duration, so the bar continues
                            // from its paused level: 15000 ms remaining gives 37.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        Boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String textoaleer = ejercicioName;
                            ttsManager.initQueue(textoaleer);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike continue, this runs even when the screen is already paused, so repeated
                // presses repeat the spoken pause message.
                gifImageView.stopAnimation();
                isPaused = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textoaleer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoaleer);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags lets the current timer cancel itself and keeps its onFinish
                // from starting MainActivity4 while the screen moves back. finish() closes only
                // this screen.
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textoaleer = ejercicio0Name;
                    ttsManager.initQueue(textoaleer);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead opens the same MainActivity4 as a finished countdown. It uses
                // finish() instead of finishAffinity, so the screens below this one stay in the
                // task.
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textoaleer = ejercicioName;
                    ttsManager.initQueue(textoaleer);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested so an ad can be loaded for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested during creation, so it has time to load before the
        // exit button can be pressed.
        requestNewInterstitial();

    } // Cierre onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, for example after returning from
        // the detail screen. This does not touch isPaused, so the timer stays stopped until
        // continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen. It pauses and asks for confirmation in the same
        // way as the close button.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adBuilder = new AdRequest.Builder();

        // The same DEVICE_ID is added as a test device for both the banner request and the
        // interstitial requests.
        adBuilder.addTestDevice(DEVICE_ID);

        AdRequest adRequest = adBuilder.build();
        // The banner request is sent before its listener is set, and both listener callbacks do
        // nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here prevents a countdown that outlives the screen from reaching
        // onFinish and starting MainActivity4.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    //  Queremos tambien un anuncio en pantalla completa, así que vamos a crear una segunda solicitud de anuncio
    private void requestNewInterstitial() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Create ad request.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * The constructor builds and shows the dialog, so callers use new only for that effect. As an
     * inner class, its listeners can reach the activity's finishAffinity, mInterstitialAd and
     * isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps also dismiss the dialog. Like the close and continue buttons,
            // this leaves the screen paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // To leave the workout, this closes the task's stack, opens the plan screen
                    // Clase6Nivel2Entreno16 and shows the interstitial. It also sets isCanceled,
                    // so any pending tick cancels the timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue here only closes the dialog; the workout resumes when the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
}
