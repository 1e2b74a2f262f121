/*
 * Runs one timed exercise screen of a workout. It shows the exercise's animated GIF from assets,
 * counts down 25 seconds with a text readout and a progress bar, and then moves on to a pause
 * screen. Two flags, isPaused and isCanceled, are shared by the buttons and the timers: buttons
 * only set them, the running timer reads them on each tick and cancels itself, and the resume
 * button builds a new timer from the last remaining time. Voice announcements and a whistle depend
 * on default shared preferences. Leaving goes forward to one of two pause screens, or back through
 * a confirm dialog that also shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so that the click listeners, both timers and
 * onCountdownFinish all see the same values.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Exercise length in seconds; the tick handlers divide by duration * 10 to scale progress, so
     * it must not be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by each pausing action and cleared only by the continuar listener, which is also the
     * only place that restarts the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or the exit button of the close dialog) so
     * that the timer's onFinish does not start another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; resuming starts the new
     * timer from this value.
     */
    private long timeRemaining = 0L;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Showing info pauses the exercise; the countdown sees isPaused on its next tick,
                // and the user must tap continuar to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno8 dialog = new DialogInfoClases6Nivel1Entreno8(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // Name of a file in the app's assets, read below as raw bytes for the GIF view and also
        // passed to the detail screen.
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as a byte array; an IOException
        // is caught here and the rest of the screen is still set up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //Boton Info
        final String title = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with title, description, GIF file name and video id
                // under the keys titulo, desc, gif and video; the countdown stays paused on
                // return.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setVisibility(View.GONE); // Esconde el ImageView

        ImageView ejercicio10 = findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE); // Esconde el ImageView

        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE); // Esconde el ImageView

        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE); // Esconde el ImageView

        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE); // Esconde el ImageView

        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE); // Esconde el ImageView

        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE); // Esconde el ImageView


        // CONFIGURA EL CONTADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String numero = "25";
        // The length is fixed here: "25" parses to 25, which becomes 25000 ms for the first timer.
        duration = Integer.parseInt(numero);

        // Ad Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless paused, so a tap while the countdown runs cannot start a
                // second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The flags have just been cleared, so an old timer still running would otherwise
                // go on ticking next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
// Crea un nuevo contador con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly; the flag is seen on the next
                        // tick, up to 100 ms later, and at the start of onFinish, and cancel() on
                        // that tick ends this instance. Resuming always creates a fresh timer from
                        // timeRemaining.
                        if (isPaused || isCanceled) {
                            cancel(); // Detiene el contador
                        } else {
                            // Actualiza el texto y el progreso con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer, using the full duration rather than
                            // the resumed length, so the bar continues from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice is treated as on when the voz key has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAleman = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAleman);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value for resuming.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String textoAleman = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAleman);
                }

                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so that neither onTick nor onFinish of the
                // running timer acts after finish().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anuncioAleman = getResources().getString(R.string.pausa);
                    String anuncioEspañol = ejercicioName;
                    // The pausa string and the exercise name are joined with no separator added
                    // here, then queued for speech.
                    String anuncioFinal = anuncioAleman + anuncioEspañol;
                    ttsManager.initQueue(anuncioFinal);
                }
                // Moves to Pause_3 with no transition animation and finishes this screen, so Back
                // does not return to it.
                Intent pausa3 = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(pausa3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anuncioAleman = getResources().getString(R.string.pausa);
                    // Announces the next exercise, the same text onCountdownFinish speaks when
                    // time runs out.
                    String anuncioEspañol = ejercicioNext;
                    String anuncioFinal = anuncioAleman + anuncioEspañol;
                    ttsManager.initQueue(anuncioFinal);
                }
                // Same destination as a countdown that ends on its own.
                Intent pausa4 = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(pausa4);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the countdown is paused
                // at the same time.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the exercise like the other buttons, then offers a plain-text
                // message through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // progressBar and textView are looked up here, before the first timer starts, because its
        // onTick writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached; they only use ttsManager when clicked, by
        // which time it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication: 25 * 1000 = 25000 ms.
        final long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer checks the flags on every tick, so every button that pauses only has to
                // set isPaused or isCanceled.
                if (isPaused || isCanceled) {
                    cancel(); // Detiene el contador
                } else {
                    // Actualiza el texto y el progreso con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 25 the divisor is 250, so 25000 ms left gives 100, 12500 gives
                    // 50 and 249 gives 0; the text shows whole seconds rounded down, so 24999 ms
                    // reads 24.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Returns without navigating when paused or leaving, so a countdown that ends
                // during a pause does not open the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Requests the next interstitial each time one is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First request; the ad is shown only from the exit button of the close dialog.
        requestNewInterstitial();
    }

    // When App is visible
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation; isPaused and the countdown are left as they were.
        gifImageView.startAnimation();
    }

    // When App is now not visible
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a value above zero.
        progressBar.setProgress(0);

        // The whistle is treated as on when pito is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String anuncioAleman = getResources().getString(R.string.pausa);
            String anuncioEspañol = ejercicioNext;
            String anuncioFinal = anuncioAleman + anuncioEspañol;
            ttsManager.initQueue(anuncioFinal);
        }

        // Reached only from onFinish after both flags were checked false, so no flag test is
        // repeated here.
        Intent activity = new Intent(this, Pause_4.class);
        startActivity(activity);

        overridePendingTransition(0, 0);
        finish();
    }

    // Method to set up banner
    private void setUpBottomBanner() {
        // Built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    // The next four methods are necessary for ads
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so these checks only matter if findViewById
        // returned null.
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
        // Cancelling stops further ticks from writing to the views of the destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request for interstitial Ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirm dialog for leaving the routine; constructing an instance builds and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            //Variables
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back dismisses it just like the close icon; no dismiss path resumes
            // the countdown.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Widgets
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Listeners
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity; the entreno screen is then started fresh and the
                    // interstitial shown.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
                    mInterstitialAd.show();
                    // isPaused is already true from whoever opened the dialog; isCanceled is added
                    // as well.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only dismisses; the exercise stays paused until continuar is tapped.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Passed to both ad request builders.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
