/*
 * Runs one timed exercise screen: it loads an animated GIF from the assets, counts down 35 seconds
 * on a text label and a progress bar, and when time runs out plays a whistle, speaks the next
 * exercise and opens Pause_8. Any button that pauses sets isPaused, so the running timer cancels
 * itself on its next tick and leaves the last remaining time in timeRemaining. The continue button
 * then builds a new timer from that value. The previous, next and exit actions also set
 * isCanceled, so late tick or finish callbacks do nothing. Voice prompts and the whistle depend on
 * the "voz" and "pito" preferences, and a banner and an interstitial ad follow the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.Clase4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.DialogInfoClases4Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_2.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Added to every banner and interstitial AdRequest built here as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken when moving forward or
     * when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate. The listeners that speak through it only run on later
     * clicks, after it exists.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the starting time and scales the progress value.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    /**
     * Shared by the pause paths and both timers. A tick that sees it set cancels its own timer,
     * and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so any remaining timer callback skips the display update
     * and the move to Pause_8.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display. The continue button restarts
     * from here.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so it is not recreated on rotation and the countdown keeps
        // running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON DE INFO: ABRE EL DIALOGO PERSONALIZADO
        ImageView fab = findViewById(R.id.buttonInfoClases);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only stops the GIF and sets isPaused. The user resumes with the
                // continue button.
                new DialogInfoClases4Nivel1Entreno2(MainActivity7.this);
            }
        });
        //DECLARA TU EJERCICIO
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";
        ejercicioNext = getResources().getString(R.string.trx_06);
        //CAMBIA EL ICON DEL HEADER
        ImageView ic = findViewById(R.id.image);
        ic.setImageResource(R.drawable.clases_b_04);
        //CAMBIA EL TEXTO PRINCIPAL DEL HEADER
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        //PON TU GIF ANIMADO
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before passing it to the view. If the asset cannot
        // be opened or read, the IOException is swallowed and no animation is set.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //DECLARA TU EJERCICIO
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        //DECLARA EL ICON DE LAS HERRAMIENTAS QUE QUIERAS MOSTRAR
        ImageView ej7 = findViewById(R.id.ejer7);
        ej7.setImageResource(R.drawable.ic_tool_8);
        //CLICK PARA ABRIR EL DETALLE DEL EJERCICIO
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown as well, so the time left is kept
                // for the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //OCULTA LOS ELEMENTOS QUE NO SE USAN
        ImageView ej11 = findViewById(R.id.ejer11);
        // Hides tool icons 11 through 15. This exercise shows only the tool set on ejer7.
        ej11.setVisibility(View.GONE);
        ImageView ej12 = findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);
        ImageView ej13 = findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);
        ImageView ej14 = findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);
        ImageView ej15 = findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the duration at 35 seconds, which gives 35000 ms for the first timer below.
        String ejercicio1 = String.valueOf("35");
        duration = Integer.parseInt(ejercicio1);
        // Sets up the bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();
        //CONTINUE BUTTON



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only when paused, so a double tap cannot start a second timer over a
                // running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Clears isCanceled as well, so the new timer's callbacks are not suppressed.
                isCanceled = false;
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the old timer before replacing it, so two timers never drive the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns the time left into a 0–100 scale: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the resume prompt unless the "voz" preference is off. The key defaults to
                // true when it was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    String voz = weiter;
                    ttsManager.initQueue(voz);
                }
            }
        });

        //PAUSE BUTTON
        ImageView fab2 = findViewById(R.id.pausa);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and sets the flag. The timer notices isPaused on its next
                // tick and cancels itself.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    String voz = pausa;
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });



        //Call from previous from your activities
        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so this screen's timer cannot also fire
                // onCountdownFinish and open Pause_8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The prompt joins the pause phrase with this exercise's own name, while the
                    // next button uses ejercicioNext.
                    String voz = pausa + name;
                    ttsManager.initQueue(voz);
                }
                Intent myIntent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(myIntent);
                // A zero transition makes the switch to the pause screen appear without animation.
                // finish then removes this screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Call next from your activities
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    String voz = pausa + name;
                    ttsManager.initQueue(voz);
                }
                Intent myIntent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //CLOSE WORKOUT
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so nothing is kept in the
                // local variable.
                DialogCerrarRutina dialog2 =new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE BUTTON
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CIRCULAR PROGRESSBAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the progress bar 180 degrees, so the draining progress shows in the other
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //TTS CALL
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //HERE YOU WRITE THE TIME
        long totalMillis = this.duration * 1000;

        //tiempo
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms left shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // guardar el último tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here is how a pause takes effect. timeRemaining keeps the value
                    // from the last update.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Returns early after a pause or a navigation, so only a countdown that runs to
                // the end moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit ID is set before any load request. requestNewInterstitial depends on this
        // order.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading a new interstitial as soon as one is closed, so another is ready
                // for the next exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the screen becomes visible, even if the countdown is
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
        // Back does not leave the screen. It shows the close dialog and pauses the countdown.
        DialogCerrarRutina dialog2 = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an unpaused, uncancelled onFinish. It sets progress to zero, plays the
     * whistle and speaks the next exercise if enabled, then replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            String voz = pausa + name;
            ttsManager.initQueue(voz);
        }
        Intent myIntent = new Intent(this, Pause_8.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with the test device ID and starts loading at once. The
        // listener callbacks are empty.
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

    //OPTIONS FOR THE DIFERENT STATES OF YOUR APPLICATION
    @Override
    public void onResume() {
        // The null checks guard against a banner that was never found in the layout.
        super.onResume();
        // Resumes adView
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses adView
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running timer, so no tick or finish callback can reach views or start an
        // activity after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroys adView
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A close-routine dialog built and shown in its constructor. Close and continue only dismiss
     * it, and the countdown stays paused until the continue button is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A fully transparent background lets the dialog layout's own shape show without the
            // default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Dale un intent para que te mande a rutina
                    dialog.dismiss();
                    // finishAffinity clears this task's activities before the routine screen is
                    // started, so back does not return to the workout.
                    finishAffinity();
                    startActivity(new Intent(
                            getApplicationContext(),
                            Clase4Nivel1Entreno2.class));
                    mInterstitialAd.show();
                    // Stops the still-registered timer callbacks from opening Pause_8 after the
                    // user has exited.
                    isCanceled = true;
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Loads with the test device, the same as the banner. The listener calls it again after
        // each close, so a new ad loads after every display.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
