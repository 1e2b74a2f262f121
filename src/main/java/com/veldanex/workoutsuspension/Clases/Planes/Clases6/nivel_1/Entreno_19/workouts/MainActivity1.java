/*
 * Runs one timed exercise: it shows the exercise title and an animated GIF read from assets,
 * counts 35 seconds down on a progress bar and a seconds label, then whistles, speaks the next
 * exercise and replaces itself with the Pause_2 screen. The buttons and the countdown share the
 * isPaused and isCanceled flags: buttons only set them, and each timer's tick reads them and
 * cancels itself. The continue button clears both flags and builds a new timer from timeRemaining,
 * the value the last unpaused tick stored. An exit dialog, a detail screen, an info dialog, a
 * share chooser, a bottom banner and an interstitial ad are reached from the same screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.DialogInfoClases6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause.Pause_2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * Exercise data filled in onCreate; name, description, GIF file and video are handed to the
     * detail screen, and ejercicioNext is appended to the spoken pause prompt.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Loaded in onCreate, reloaded by its listener after each close, and shown only from the exit
     * dialog's leave button.
     */
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds. It sets the first timer's length and is also the base of
     * the progress percentage, so changing it rescales both.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set by every button that covers or leaves the exercise and by the back key; only the
     * continue button clears it. Running timers poll it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the exercise is being left: the previous button, the next button and the
     * dialog's leave button. The continue button clears it along with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran with both flags clear; the continue button
     * restarts the countdown from this value. It is 0 until such a tick has run.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);





    // Pauses the GIF and the countdown before constructing the info dialog; the instance itself is
    // not kept.
    ImageView inf = (ImageView) findViewById(R.id.buttonInfoClases);
        inf.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    @SuppressWarnings("unused")
                    DialogInfoClases6Nivel1Entreno19 dialogInfo = new DialogInfoClases6Nivel1Entreno19(MainActivity1.this);
                }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33); //ejecicio siguiente para el pause.


        // Set up the nivel_solo_1_rutina image.
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Set up the nivel_solo_1_rutina title.
        TextView titleTextView = (TextView) findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory because the GIF view takes a byte array; if opening
        // or reading throws, the exception is swallowed and the screen runs with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies that the anonymous detail listener can capture; they hold the values set
        // above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView mImageView = (ImageView) findViewById(R.id.ejer1);
        mImageView.setImageResource(R.drawable.ic_tool_8);

        // Linear layout pone a funcionar el otro activity con el detalle del nivel_solo_1_rutina.
        LinearLayout mDetal = (LinearLayout) findViewById(R.id.info);
        mDetal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving keeps the countdown stopped while the detail screen is in
                // front; on return it must be resumed with the continue button.
                isPaused = true;

                // Create a new intent to open the DetailActivity
                Intent detailIntent = new Intent(MainActivity1.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);

                // Send the intent to launch a new activity
                startActivity(detailIntent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "35";
        // The literal parses to 35, so the first timer runs 35 * 1000 = 35000 ms.
        int secondsInt = Integer.parseInt(seconds);
        duration = secondsInt;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Presses are ignored while the countdown is running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be clear before the new timer starts, otherwise its first tick
                // would see a flag and cancel it at once; clearing isCanceled also lets the
                // exercise resume after the previous button opened the exit dialog.
                isCanceled = false;


                long millisUntilFinished = timeRemaining;

                // The old timer may not have ticked since the pause and so may still be live;
                // cancelling it leaves only one timer driving the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue the countdown
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each timer checks the shared flags on every tick and cancels itself.
                        // Pausing only takes effect at the next tick, up to 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the full duration still left: the divisor is 35 * 10 =
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and anything under 350
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer whose end is reached after a pause or exit must not advance, so
                        // onFinish does nothing when either flag is set.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference, default true, gates every spoken prompt on this screen;
                // "pito" gates the whistle.
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String msg = getResources().getString(R.string.sn_weiter ); //continuar voz
                    ttsManager.initQueue(msg);
                }


            }

        });

        // pausa

        ImageView mPausa = (ImageView) findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause leaves the timer to stop itself and leaves timeRemaining at its last
                // stored value, which is where continue picks up.
                gifImageView.stopAnimation();
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String msg = getResources().getString(R.string.sn_pause); //pausa pone voz
                    ttsManager.initQueue(msg);
                }
                isPaused = true;


            }
        });


        ImageView mAtras = (ImageView) findViewById(R.id.left);
        mAtras.setOnClickListener(new View.OnClickListener() {
            // The previous button here does not navigate: it opens the exit dialog and marks the
            // exercise both paused and cancelled.
            public void onClick(View v) {
                @SuppressWarnings("unused")
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        final ImageView mPasar = (ImageView) findViewById(R.id.right);
        mPasar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flags are set first so the old timer, if it ticks or ends before this activity
                // is destroyed, neither updates the views nor navigates a second time.
                isPaused = true;
                isCanceled = true;

                // check for sound setting
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String msg = getResources().getString(R.string.pausa); //pausa pone voz
                    String ejercicioNextMsg = ejercicioNext;
                    // The prompt and the next exercise name are joined with no separator added.
                    ttsManager.initQueue(msg+ejercicioNextMsg);
                }
                // Same target and transition as the natural end, without the whistle; finish
                // removes this screen from the back stack.
                Intent siguiente = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //cerrar
        final ImageView mClose = (ImageView) findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            // Same exit dialog as the back key; it only pauses, so closing the dialog leaves the
            // countdown stopped.
            public void onClick(View v) {
               @SuppressWarnings("unused")
               DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses first so the countdown does not run out behind the chooser.
                gifImageView.stopAnimation();
                isPaused = true;


                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The bar is rotated 180 degrees, so its filled part is anchored to the opposite end as it
        // empties.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Establecer el ángulo de rotación en 180 grados
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // "TTS" atajo para Text en voz.
        //set up text to speech engine
        ttsManager = new TTSManager();
        // Created after the listeners are attached but still inside onCreate, so it exists before
        // any click handler that uses it can run.
        ttsManager.init(this);


        // Start the countdown
        long millisUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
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

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


        // The listener reloads an ad each time one is closed; the first load is requested at the
        // end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        // comprueba si el anuncio ha terminado de cargarse
        mInterstitialAd.isLoaded();
        // carga otro anuncio intersticial cuando se dispara onAdClosed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // cargar anuncio intersistial
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();
    }// fin onCreate



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, such as after the detail
        // screen; the countdown itself is resumed only by the continue button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly: it opens the exit dialog and pauses, and leaving
        // happens only through the dialog's leave button.
        @SuppressWarnings("unused")
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Common end of the exercise: empties the bar, plays the whistle if "pito" is on, speaks the
     * pause prompt with the next exercise's name, then opens Pause_2 without a transition
     * animation and finishes.
     */
    private void onCountdownFinish() {
        // Update the UI accordingly
        progressBar.setProgress(0);
        // check for sound setting
        boolean sound = sharedPref.getBoolean("pito", true);
        if (sound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean soundn = sharedPref.getBoolean("voz", true);
        if (soundn) {
            String msg = getResources().getString(R.string.pausa); //pausa pone voz
            String ejercicioNextMsg = ejercicioNext;
            ttsManager.initQueue(msg+ejercicioNextMsg);

        }
        Intent siguiente = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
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
        // Cancels the current timer so none of its ticks reach the views after destroy; timers
        // cancelled earlier have already stopped themselves.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // carga un nuevo anuncio intersticial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows the exit dialog inside its constructor; callers discard the instance. The
     * close icon and continue button only dismiss it, so the exercise stays paused until the
     * continue button on the screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Color value 0 is fully transparent, so only the layout's own background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar_rut1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir_rut1 = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar_rut1 = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar_rut1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir_rut1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent mIntent = new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class);
                    startActivity(mIntent);
                    // The workout screen is started before the interstitial is shown. The dialog is
                    // then dismissed and this activity finishes.
                    mInterstitialAd.show();
                    // isCanceled keeps any timer still alive from advancing before this activity
                    // is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar_rut1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
