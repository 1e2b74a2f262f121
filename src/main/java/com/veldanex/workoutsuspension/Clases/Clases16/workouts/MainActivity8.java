/*
 * Drives a 40-second exercise screen that plays a GIF from the assets, counts down with a text
 * timer and a reversed progress bar, and then hands over to Pause_9. Buttons never stop the timer
 * directly. They set the shared isPaused or isCanceled flags, and the timer reads these on each
 * 100 ms tick, cancels itself, and leaves the last tick value in timeRemaining for the play button
 * to restart from. Exits go to Pause_8, Pause_9 or the class screen and finish this activity. An
 * interstitial ad is loaded in onCreate, reloaded after each close, and shown when the user leaves
 * through the exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.DialogInfoClases16NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases16.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Clases16.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private com.google.android.gms.ads.AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True while pause, info, share, the exit dialog or back holds the workout. The timer cancels
     * itself at the first tick that sees it, and only the play button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so a timer still running cannot reach onCountdownFinish
     * afterwards. Only the play button clears it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Length in seconds. It also sets the progress divisor duration * 10, so it must not be zero.
     */
    private int duration;
    /**
     * Milliseconds left at the last unpaused tick. It starts at 0 and becomes the start value of
     * the timer the play button creates.
     */
    private long timeRemaining = 0;
    /**
     * Built and first loaded at the end of onCreate. It must exist before the exit dialog's button
     * calls show on it.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * onCreate looks up only ejer11 to ejer15 from this list, and only to hide them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock, so a rotation does not recreate the activity and start the 40-second
        // countdown again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name. It is read into the GIF view and also passed to the detail screen as
        // "gif".
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z38);


        // The layout offers more exercise views than this class screen uses. These five are hidden
        // with GONE.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_16);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the full GIF into memory. If opening or reading fails, the exception is ignored
        // and the screen runs without animation.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);


            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ioException) {

        }


        // Final copies captured by the anonymous info listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView)findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Info stops the GIF and sets isPaused. The timer then cancels on its next tick
                // and waits for the play button.
                gifImageView.stopAnimation();

                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the literal to 40 seconds, used below as 40 * 1000 ms.
        duration = Integer.parseInt("40");


        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pauses the same way as the info button before creating the info dialog.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases16NoEquip dialogInfoClases = new DialogInfoClases16NoEquip(MainActivity8.this);

            }
        });


        // preparamos el banner
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // The banner must be looked up before setUpBottomBanner loads an ad into it.
        setUpBottomBanner();


        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returning when not paused stops a second press from starting a timer beside one
                // that is running.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // establecer isCanceled en false al reanudar la cuenta regresiva

                // Snapshot of the last tick value, which the new timer counts down from.
                long remainingTime = timeRemaining; // iniciar con el tiempo restante

                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself. Cancelling it again leaves
                    // the new timer as the only one updating the views.
                    countDownTimer.cancel();
                }
                // Example: paused with 12500 ms left, this timer starts at 12500, shows 12 and
                // sets the bar to 12500 / 400 = 31.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Updates happen only while neither flag is set. Otherwise the timer
                        // cancels itself, which is how pause and exit stop it.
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
                        // Checked again at the end so that a pause or exit set late still blocks
                        // the move to Pause_9.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The resume cue is spoken only when "voz" is on, and it counts as on when never
                // stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Pause does not cancel the timer here. The next tick sees isPaused and stops it,
                // keeping timeRemaining from the tick before.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

                isPaused = true;

            }
        });


        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Left speaks the pausa text followed by this exercise's own name, unlike right
                // and the timer end, which name the next one.
                isPaused = true;
                isCanceled = true; // establecer isCanceled en true al regresar a la pantalla anterior

                if (sharedPref.getBoolean("voz", true)) {
                    String name1 = getResources().getString(R.string.pausa);
                    String name2 = ejercicioName;
                    ttsManager.initQueue(name1 + name2);
                }
                // The left button leads to Pause_8. The right button and the natural end of the
                // countdown both lead to Pause_9.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                // 0, 0 disables the transition animation between this screen and the pause screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                // Same reason as the left button: the old timer must not finish later and open
                // Pause_9 a second time.
                isCanceled = true; // establecer isCanceled en true al pasar al siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String name1 = getResources().getString(R.string.pausa);
                    String name2 = ejercicioNext;
                    ttsManager.initQueue(name1 + name2);
                }
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor, so the instance is not
                // used further. The workout is paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Share Boton //
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This method will call when we will click button
                gifImageView.stopAnimation();

                // Share pauses the workout, then opens a chooser for the plain-text store link.
                isPaused = true;

                // Use intent to create app chooser
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String strLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, strLink);
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });



        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // Created before the first timer starts. Every click handler runs after onCreate has
        // returned, so ttsManager is set when they use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 40 * 1000 = 40000 is widened to long.
        long totalMillis = duration * 1000;

        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // The tick is the only place a pause takes effect. The canceling tick leaves
                // timeRemaining at the previous value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of time left: 40000 / 400 = 100 at the start, and 10000 / 400 =
                    // 25 with ten seconds to go.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Keeps a paused or abandoned screen from advancing to Pause_9 when the end
                // arrives.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();






        // Inicialización del Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit ID is set before any load, since requestNewInterstitial calls loadAd right
        // after this setup.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Reloads after each close so that a fresh ad is ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load. show in the exit dialog depends on this having been requested.
        requestNewInterstitial();



    }






    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on each return to the screen. It restarts only the GIF, while
        // the countdown waits for the play button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation. isPaused and the timer are left unchanged.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation and pauses, instead of leaving directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It empties the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then replaces this screen with Pause_9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String name1 = getResources().getString(R.string.pausa);
            String name2 = ejercicioNext;
            ttsManager.initQueue(name1 + name2);
        }
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation shown from its constructor. It is an inner class so its buttons can reach
     * mInterstitialAd, isCanceled, startActivity and finish.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close only dismisses. isPaused stays true, so the user resumes with the play button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Vuelve a la pantalla de la clase y muestra el anuncio
                    startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
                    // After the class screen is started, the interstitial is shown and isCanceled
                    // is set. The still-live timer then cannot finish into Pause_9 before finish
                    // runs onDestroy.
                    mInterstitialAd.show();
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses. The countdown stays paused until the play button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is marked as a test device on the banner request.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so banner loading and closing need no handling here.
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
        // The banner follows the lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy. The null checks cover a failed lookup.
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
        // Cancels the timer so that no later tick updates views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /** Carga un nuevo anuncio intersticial */
    private void requestNewInterstitial() {
        // Ad Request
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Each call builds a new request with the test device and loads it into the same
        // interstitial object. It runs once in onCreate and again after every close.
        mInterstitialAd.loadAd(request);
    }

    /**
     * Test device ID for both the banner and interstitial requests. As a static constant it can be
     * used by methods declared above it.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



}
