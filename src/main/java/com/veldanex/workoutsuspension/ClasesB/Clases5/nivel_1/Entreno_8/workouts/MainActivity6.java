/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 25-second countdown with a progress bar and a seconds label. Two shared flags, isPaused
 * and isCanceled, steer the timer: controls that pause or leave set them, the next tick then
 * cancels the timer, and onFinish ignores the end while either is set. Resuming starts a fresh
 * timer from timeRemaining, the value last stored by a live tick. A natural finish or the right
 * button replaces this screen with Pause_7 and the left button with Pause_6, with an optional
 * whistle and spoken text. A bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.workouts;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It is fixed at 25 in onCreate and is used both for the start
     * time (duration * 1000 ms) and as the progress divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate. The click listeners use it only after setup has finished.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the exercise. Only the continue button clears it, so
     * the countdown stays stopped until that button is pressed.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left. Like isPaused, it makes the running timer cancel
     * itself on its next tick and stops onFinish from navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the
     * countdown from here.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the exercise. Dismissing that dialog does not resume it.
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno8(MainActivity6.this);
            }
        });

        /**EJERCICIO**/
        ejercicioName = getResources().getString(R.string.trx_04);
        // The description extra sent to the detail screen is read from the same string resource as
        // the name.
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // loading gif from file
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes. If the read
            // fails, the exception is caught and the rest of the screen setup still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // The anonymous info listener below reads these final copies, taken once here, when it
        // builds its Intent.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        ImageView image0 = (ImageView) findViewById(R.id.ejer6);
        image0.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area pauses the countdown and opens DetailActivityClases with the
        // title, description, GIF asset name and video string as extras.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });

        // Hides the other tool icons of this layout, leaving only ejer6 with its tool drawable
        // visible.
        ImageView herramientas = (ImageView) findViewById(R.id.ejer9);
        herramientas.setVisibility(View.GONE);

        ImageView herramientas0 = (ImageView) findViewById(R.id.ejer10);
        herramientas0.setVisibility(View.GONE);

        ImageView herramientas1 = (ImageView) findViewById(R.id.ejer11);
        herramientas1.setVisibility(View.GONE);

        ImageView herramientas2 = (ImageView) findViewById(R.id.ejer12);
        herramientas2.setVisibility(View.GONE);

        ImageView herramientas3 = (ImageView) findViewById(R.id.ejer13);
        herramientas3.setVisibility(View.GONE);

        ImageView herramientas4 = (ImageView) findViewById(R.id.ejer14);
        herramientas4.setVisibility(View.GONE);

        ImageView herramientas5 = (ImageView) findViewById(R.id.ejer15);
        herramientas5.setVisibility(View.GONE);

        /**PARAMETROS TIEMPO**/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A constant 25 seconds. The shared preferences loaded above are read only for the voz and
        // pito switches.
        duration = Integer.parseInt("25");
        /**ANUNCIO BANNER**/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The continue button does nothing unless the exercise is paused, so repeated taps
                // cannot start parallel timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the remaining time, not the full duration. For
                // example, pausing at 12,300 ms resumes a 12,300 ms countdown.
                long startTime = timeRemaining;
                // Cancels any previous timer before a new one replaces it in the field, so that
                // only one timer can update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long milisUntilFinished) {
                        // Pausing does not stop the timer directly. The first tick that finds a
                        // flag set cancels the timer and leaves timeRemaining at its last live
                        // value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(milisUntilFinished / 1000));
                            // With duration 25 the divisor is 250, so the progress is 100 at
                            // 25,000 ms, 50 at 12,500 ms and 0 at the end.
                            int progress = (int) (milisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voz preference defaults to true, so spoken prompts play unless the user has
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, which cancels the timer on its next tick.
                // Playback resumes only through the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving ensures the old timer cancels itself and never
                // runs onCountdownFinish, which would open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }
                // Replaces this screen with Pause_6 with no transition animation. finish() removes
                // it from the back stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView delante = (ImageView) findViewById(R.id.right);
        delante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward follows the same path as a natural finish (Pause_7 and the next
                // exercise's name), but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog is shown and the exercise is paused. Choosing to
                // continue in the dialog leaves it paused.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise first, because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored while its value drains from full
        // to zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 seconds becomes 25,000 ms for the first countdown. The second argument, 100, is the
        // interval given to the project's timer helper.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long milisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(milisUntilFinished / 1000));
                    int progress = (int) (milisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The flag check stops a finish that races with a pause or exit from moving on to
                // the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly. It pauses and asks for
        // confirmation through the close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an uncanceled, unpaused timer finish. It empties the bar, optionally whistles
     * (pito, default true) and speaks, then hands over to Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // The spoken text is the pause prompt joined directly to the next exercise's name.
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so that no tick or finish touches views or starts activities after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity, and it is destroyed in
        // onDestroy.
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it loads. The listener overrides
        // only delegate to the base class.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Building an instance shows the dialog at once. No reference is kept, because the buttons'
     * listeners hold all further behavior.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with back or an outside tap, which, like the close and
            // continue buttons, only dismisses it.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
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
                    // isCanceled is set before the exit, so the paused timer cannot fire
                    // onCountdownFinish. finishAffinity closes this task's activities before
                    // Clase5Nivel1Entreno8 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(MainActivity6.this.getApplicationContext(), Clase5Nivel1Entreno8.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // show() is called only after every button listener is attached.
            dialog.show();
        }
    }
}
