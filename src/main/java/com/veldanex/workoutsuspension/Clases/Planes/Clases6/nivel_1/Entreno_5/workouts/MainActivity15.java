/*
 * Runs one timed exercise screen of a workout plan: it shows the exercise name, a looping GIF read
 * from the app's assets and a 40-second countdown that updates a text counter and a progress bar.
 * The info, share, pause and close controls and the back key set isPaused. The running
 * CountDownTimer sees that flag on its next tick, cancels itself and leaves the last remaining
 * time in timeRemaining, from which the continue button builds a fresh timer. When the countdown
 * ends, onCountdownFinish resets the display and, depending on the "pito" and "voz" preferences,
 * plays a whistle and speaks through TTSManager. A banner ad and an interstitial ad are loaded and
 * follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"EmptyMethod", "Java8ReplaceLambda"})
public class MainActivity15 extends AppCompatActivity {

    // Test-device identifier that both AdRequest builders in this class pass to addTestDevice, for
    // the banner and for the interstitial.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager ttsManager = null;
    // Countdown length in seconds; it sets the timer's starting milliseconds and is also the
    // divisor base in the progress calculation.
    private int duration;
    // Set to true by the info, detail, pause, close, share and left controls and by the back key;
    // cleared only by the continue button. Timer callbacks check it on every tick.
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    // Set when the user leaves through the left button or the exit dialog; it stops both tick
    // updates and the finish handling, even if isPaused were cleared.
    private boolean isCanceled = false;
    // Milliseconds left as recorded by the last unpaused tick. It is zero before the first tick
    // and after the countdown finishes, and in both cases the continue button does nothing.
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName ;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Botón info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar animación
                gifImageView.stopAnimation();

                //Preparación antes de pulsar botón iniciar
                isPaused = true;

                // The timer is not cancelled directly here; the isPaused flag makes the next tick
                // cancel it.
                new DialogInfoClases6Nivel1Entreno5 (MainActivity15.this);


            }
        });

        //Nombre ejercicio
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif  = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText (ejercicioName);

        //background image
        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_06);


        //GIF img
        gifImageView = findViewById(R.id.gifImageView);
        // Empty default array; if the asset cannot be opened, the catch leaves the view without
        // GIF data and no animation runs.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray( getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // GIF asset missing or unreadable: continue without animation
        }

        //Detalle ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video =ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar animación
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                // Passes the four exercise values to the detail screen under the keys "titulo",
                // "desc", "gif" and "video".
                Intent detail = new Intent(MainActivity15.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);

                startActivity(detail);

            }
        });

        //Imagen material
        ImageView material = findViewById(R.id.ejer15);
        material.setImageResource(R.drawable.ic_tool_8);
        //duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the first timer starts from 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        //bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Botón Continuar
        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming only makes sense after a pause that saved some time; for example,
                // pausing before the first tick leaves timeRemaining at 0, and this click is then
                // ignored.
                if (!isPaused || timeRemaining == 0) return;
                //inicia animación
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first so that only the instance held in
                // countDownTimer drives the counter and bar. The new one starts from the saved
                // remaining time with the same 100 ms interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of the full duration: with duration 40 the
                            // divisor is 400, so 20000 ms left gives 50 and 40000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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

                };
                countDownTimer.start();

                // Voice prompts are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Botón Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausa animación
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // Only the flag changes here; the timer cancels itself within about one 100 ms
                // tick, and timeRemaining keeps the value from the last tick before that.
                isPaused = true;
            }
        });

        //Botón izquierdo
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // Moves to the Pause_15 screen. isCanceled blocks any late tick or finish
                // callback, and finish() removes this screen from the back stack.
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(textoPausa + name);

                }

                startActivity(intent);
                // A zero transition disables the switch animation between the two screens.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Botón derecho
        ImageView buttonRight = findViewById(R.id.right);
        // This screen offers no forward navigation, so the right arrow is removed from the layout
        // flow.
        buttonRight.setVisibility(View.GONE);

        //Botón cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so no reference is kept.
                new DialogCerrarRutina (MainActivity15.this);

                //pausa animación
                gifImageView.stopAnimation();
                //Preparación antes de pulsar botón iniciar
                isPaused = true;

            }
        });

        //Botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //pausar animación
                gifImageView.stopAnimation();

                //Preparación antes de pulsar botón iniciar
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction in which the bar drains as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before onCreate returns, so the listeners above, which can only fire afterwards,
        // find a non-null ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The first countdown starts as soon as the screen is created, from the full duration. Its
        // tick and finish logic matches the resume timer in the continue button.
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
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        //interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps a fresh interstitial available for the next show() call
        // in the exit dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again after onStop stopped it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina (MainActivity15.this);


        //pausa animación
        gifImageView.stopAnimation();
        //Preparación antes de pulsar botón iniciar
        isPaused = true;

    }

    // Shared end handler for both timers. It runs only when neither isPaused nor isCanceled is
    // set. Zeroing timeRemaining makes the continue button ignore later clicks.
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle plays unless the "pito" preference has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String on = getResources().getString(R.string.end);
            ttsManager.initQueue(on);
        }
    }

    // Bottom Banner
    private void setUpBottomBanner() {
        // Same request shape as requestNewInterstitial, marked with the test device identifier.
        AdRequest rB = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(rB);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep the lifecycle callbacks from failing if the banner view was not
        // found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        // Stops timer callbacks from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Confirmation dialog used by both the close button and the back key. The close icon and
    // "continue" button only dismiss it, and the activity stays paused until the continue control
    // on the main screen is pressed.
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setCancelable (true);
            dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById (R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity; the plan screen is then started anew and the interstitial is shown
                    // on top. isCanceled keeps the timer's callbacks from acting while this screen
                    // shuts down.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show ();
        }
    }
    // Interstitial ad

    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial is closed, so the ad is
        // reloaded for its next display.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(request);
    }


}
