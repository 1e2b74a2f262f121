/*
 * Runs a 40-second rest countdown before the next exercise, shows that exercise's name and looping
 * GIF, and opens MainActivity8 when time runs out. A CountDownTimer ticking every 100 ms updates a
 * seconds label and a progress bar. The pause, info, share, close and back handlers set the shared
 * isPaused flag, and the timer stops itself on its next tick. timeRemaining lets Continue start a
 * fresh timer from that point. The preferences "pito" and "voz" control the whistle and the spoken
 * cues given through SoundPool and TTSManager. A banner ad and an interstitial ad load alongside,
 * and the interstitial is shown when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.DialogInfoClasesM2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. Both timers divide milliseconds by duration * 10, so the progress
     * value runs from 100 at the start down to 0. For example, 40 000 / 400 = 100.
     */
    private int duration;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is spoken when the left arrow returns to the previous exercise. ejercicioName
     * is the title, and it is spoken whenever this screen advances to MainActivity8.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;

    /**
     * isPaused, isCanceled and timeRemaining are shared by the click handlers and whichever timer
     * is current. Handlers only set the flags, and the timer acts on them at its next tick or when
     * it finishes.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Establecer la orientación a vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = this.getResources().getString(R.string.z101);
        ejercicioName = this.getResources().getString(R.string.z08);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";

        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because GifImageView takes bytes rather than a
        // stream. If the asset cannot be opened, the exception is swallowed and the view stays
        // empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView imageViewEjer8 = findViewById(R.id.ejer8);
        imageViewEjer8.setImageResource(R.drawable.ic_ejercicios);
        int colorFilter = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's alpha shape but replaces its colours with colorRojo.
        imageViewEjer8.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);

        ImageView imageViewClase = findViewById(R.id.image);
        imageViewClase.setImageResource(R.drawable.clases_01);

        // These locals are effectively final, so the info click listener below can capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            gifImageView.stopAnimation();
            // The countdown stops at its next tick while the detail screen is open. Returning to
            // this screen does not clear the flag, so only Continue resumes the countdown.
            isPaused = true;

            Intent intent =new Intent(Pause_8.this, DetailActivityClases.class);

            intent.putExtra("titulo", titulo);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPause = findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "40";
        // The rest length is fixed at 40 seconds, so countdownTime below is 40 * 1000 = 40 000 ms.
        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains from the opposite side as the progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, because onFinish and several handlers queue
        // speech through it.
        ttsManager.init(this);

        long countdownTime = duration * 1000;

        ImageView imagen = findViewById(R.id.buttonInfoClases);
        imagen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only the constructor is called. The countdown stays stopped until Continue is
                // pressed.
                new DialogInfoClasesM2NoEquip(Pause_8.this);
            }
        });

        // Each tick fires 100 ms apart. At 25 350 ms left, the label shows 25 / 1000 = "25" and
        // the progress is 25 350 / 400 = 63.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing and cancelling both work through the flags. The next tick after either
                // flag is set cancels this timer.
                // timeRemaining then keeps the last value from a running tick, which is accurate
                // to within 100 ms.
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
                // This guard stops a finish that arrives after pause or navigation from also
                // opening MainActivity8.
                if (isPaused || isCanceled) return;
                // The whistle only plays when this timer finishes on its own. The resumed timer in
                // Continue plays it too.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String TEXT = ejercicioName;
                    ttsManager.initQueue(TEXT);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                // Passing 0 for both animations removes the transition, so the switch to the
                // exercise screen happens instantly.
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity8 does not lead to earlier screens of the routine.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's Continuar and close buttons only dismiss it, so the countdown stays
                // stopped until the screen's own Continue button is pressed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
        }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;

        // Sends a plain-text link through the system chooser. The countdown stays paused while the
        // chooser or the receiving app is shown.
        Intent enviar = new Intent(Intent.ACTION_SEND);
        enviar.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
        enviar.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(enviar, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        // Speaks the resume cue before the new timer starts, but only when voice is enabled.
        if (sharedPref.getBoolean("voz", true)) {
            String TEXT = getResources().getString(R.string.sn_weiter);
            ttsManager.initQueue(TEXT);
        }

        // Continue restarts the animation even when the countdown was never paused. In that case
        // the running timer is replaced by a new one.
        gifImageView.startAnimation();

        isPaused = false;
        isCanceled = false;

        // Usar el tiempo restante para el siguiente contador regresivo
        long remainingTime = timeRemaining;

        // Each press of Continue cancels the previous timer before starting another, so only one
        // timer writes to timeRemaining and opens MainActivity8.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The new timer starts from the saved milliseconds but still divides by the original
        // duration, so the progress continues on the same scale. Resuming at 18 000 ms gives a
        // progress of 45.
        countDownTimer = new CountDownTimer(remainingTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String TEXT = ejercicioName;
                    ttsManager.initQueue(TEXT);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag is enough to pause: the running timer cancels itself on its
                // next tick, and timeRemaining keeps the last value that tick stored.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TEXT = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TEXT);
            }
        }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // open MainActivity8 as well. Here finish() is used rather than finishAffinity, so
                // the screens below stay in the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TEXT = ejercicio0Name;
                    ttsManager.initQueue(TEXT);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        // Skips the rest of the pause and jumps straight to the next exercise, announcing its name
        // exactly as a finished countdown would.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
            String TEXT = ejercicioName;
            ttsManager.initQueue(TEXT);
        }

        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
            }
        });

        // The interstitial is loaded here so it can be shown when the user leaves through the
        // close dialog. Closing the ad triggers a new load through the listener below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        if (mInterstitialAd.isLoaded()) {
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart restarts the GIF each time the screen becomes visible again, for example after
        // the detail screen. It leaves isPaused unchanged, so the countdown does not resume with
        // the animation.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. It opens the same confirmation dialog as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog entirely inside its constructor, so callers create it with new
     * and discard the instance. Only Salir leaves the routine, and it goes to
     * Clase1ActivityMusculo1.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina );

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById( R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                    // The interstitial is shown just before this activity finishes, over the newly
                    // started class screen.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // Banner requests carry the test device id, as the interstitial requests in
        // requestNewInterstitial do.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is paused and resumed together with the activity, so it only refreshes while
        // the screen is in the foreground.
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
        // Cancels whichever timer is current, either the first one or the latest one started by
        // Continue. This keeps its callbacks from touching views or opening MainActivity8 after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once in onCreate and again each time the interstitial is closed, so a loaded ad is
     * ready for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
