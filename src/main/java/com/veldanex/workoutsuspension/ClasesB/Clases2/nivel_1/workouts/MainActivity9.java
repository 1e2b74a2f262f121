/*
 * Runs one timed exercise screen in a workout sequence. It plays the exercise's animated GIF from
 * assets, counts down 35 seconds with a text label and a progress bar, and when the count ends it
 * whistles, announces the next exercise and opens Pause_15. The pause, resume, skip and close
 * controls share the isPaused, isCanceled and timeRemaining fields. A running timer cancels itself
 * on its next tick once either flag is set, and resuming builds a fresh timer from timeRemaining.
 * The "voz" and "pito" default preferences, each defaulting to true, gate the voice and whistle
 * cues, and banner and interstitial ads follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.DialogInfoClases2Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause.Pause_15;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It is also the divisor that scales
     * remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, pause, share, close and back actions, and cleared only by the
     * continuar button. While it is true, each timer cancels itself on its next tick and its
     * onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (either skip button or the exit dialog), so a timer still
     * running cannot trigger onCountdownFinish and a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by an unpaused tick, and resuming starts from it. It
     * stays 0 until that first tick, so a resume before then would start a timer with 0 remaining.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Filled once in onCreate and reused by the detail screen extras and the spoken announcements.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;


    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses by flag only, so the running timer stops itself on its next tick. Nothing
                // here resumes it; the continuar button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2Nivel1(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc =  getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);

        ImageView imageImage = (ImageView) findViewById(R.id.image);
        imageImage.setImageResource(R.drawable.clases_b_02);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If an IOException occurs it is
            // swallowed and the screen continues without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageHerramientas = (ImageView) findViewById(R.id.ejer9);
        imageHerramientas.setImageResource(R.drawable.ic_tool_8);

        //Mostrar mas info sobre el ejercicio
        LinearLayout imageButton = (LinearLayout) findViewById(R.id.info);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four extras use the keys "titulo", "desc", "gif" and "video" for the detail
                // screen.
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView imageHerramientas11 = findViewById(R.id.ejer11);
        // The shared layout has slots for tool icons 11 to 15, and this exercise hides all five.
        imageHerramientas11.setVisibility(View.GONE);

        ImageView imageHerramientas12 = (ImageView) findViewById(R.id.ejer12);
        imageHerramientas12.setVisibility(View.GONE);

        ImageView imageHerramientas13 = (ImageView) findViewById(R.id.ejer13);
        imageHerramientas13.setVisibility(View.GONE);

        ImageView imageHerramientas14 = (ImageView) findViewById(R.id.ejer14);
        imageHerramientas14.setVisibility(View.GONE);

        ImageView imageHerramientas15 = (ImageView) findViewById(R.id.ejer15);
        imageHerramientas15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to the int 35.
        duration = Integer.parseInt(35 + "");

        //Banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Reanudar cuenta ejercicio
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while paused, so repeated taps during a running count do not stack
                // extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer before replacing the reference, so two timers never both
                // drive the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the initial timer in onCreate, but starts
                // from the saved timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, max is 350. At 17500 ms left progress is 50, and
                            // at 35000 it is 100, so the bar falls from 100 toward 0.
                            int max = duration * 10;
                            int progress = (int) (millisUntilFinished / max);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick arriving after pause or skip stops this timer, which is how
                            // setting the flags takes effect.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Keeps a paused or abandoned timer from advancing the workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Activar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // Voice cue for resuming, spoken through the TTS manager created in onCreate.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Pausar cuenta ejercicio
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer directly. Setting isPaused below makes the timer
                // cancel itself on its next tick, with timeRemaining already saved.
                gifImageView.stopAnimation();
                //Activar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //Saltar ejercicio
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the current timer and blocks its onFinish, so leaving
                // through this button cannot also run onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                //Activar voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Joins the pausa string and the current exercise name with no separator.
                    String title1 = getResources().getString(R.string.pausa);
                    String subtitle1 = ejercicioName;
                    String rs1 = title1 +  subtitle1;
                    ttsManager.initQueue(rs1);

                }
                // Opens Pause_9 without a transition. finish removes this screen so back does not
                // return to a stopped timer.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //Activar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String title1 = getResources().getString(R.string.pausa);
                    String subtitle1 = ejercicioNext;
                    String rs1 = title1 +  subtitle1;
                    ttsManager.initQueue(rs1);
                }
                // Goes to Pause_15, the same screen a completed countdown opens, but announces
                // ejercicioNext.
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Salir de la rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only offers exit or dismiss. Dismissing leaves isPaused true, so the
                // user resumes with the continuar button.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir app
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a system chooser to share a fixed text.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //Cuenta atras ejercicio
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar reverses the direction in which it drains as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Built after the listeners are registered, but they use it only when clicked, which is
        // after this line has run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown, created with duration * 1000 (35000) and 100 as arguments. onTick
        // shows whole seconds left and onFinish advances the workout.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int max = duration * 10;
                    int progress = (int) (millisUntilFinished / max);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Anuncio final de pantalla
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation whenever the screen is no longer visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving directly.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from a timer's onFinish while neither isPaused nor isCanceled is set. It plays
     * the cues, then replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        // Empties the bar for the end of the count.
        progressBar.setProgress(0);

        //Activar pito
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle cue at the end of the exercise.
            SoundPool.playWhistle(getApplicationContext());
        }

        //Activar voz
        if (sharedPref.getBoolean("voz", true)) {
            // Announces the pausa string followed by the next exercise name.
            String title1 = getResources().getString(R.string.pausa);
            String subtitle1 = ejercicioNext;
            String rs1 = title1 +  subtitle1;
            ttsManager.initQueue(rs1);

        }
        // Opens Pause_15 without a transition and finishes this screen, so back cannot return to
        // it.
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Both ad requests mark DEVICE_ID as a test device.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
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
        // Pauses and resumes the banner with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the banner with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so it cannot tick or finish after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at creation and again after each interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the exit confirmation. Callers keep no reference, and the
     * buttons close it through the captured final dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses it, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cuadroCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cuadroBotonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cuadroBotonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cuadroCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            cuadroBotonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Finishes this task's activities, starts the level screen, then shows the
                    // interstitial. isCanceled blocks the old timer from ever finishing the
                    // exercise.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                    //Anuncio final de pantalla
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            cuadroBotonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog. The countdown stays paused until the continuar
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
