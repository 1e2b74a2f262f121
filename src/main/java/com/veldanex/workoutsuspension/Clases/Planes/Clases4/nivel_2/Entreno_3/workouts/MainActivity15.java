/*
 * Runs one timed exercise screen. It loads the exercise text and an asset GIF, then starts a
 * 20-second countdown that drives a seconds label and a progress bar. The user can pause, resume,
 * open details, share, go back to a pause screen, or quit through a confirmation dialog. The
 * buttons and the countdown share isPaused, isCanceled and timeRemaining: buttons only set the
 * flags, the running timer cancels itself on its next tick, and resuming builds a new timer from
 * timeRemaining. When the countdown ends the screen stays open, plays a whistle and speaks an end
 * message, depending on the "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.Clase4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.DialogInfoClases4Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {
    /**
     * These four values fill the title and the GIF here, and are sent as extras to the detail
     * screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    
    /**
     * Created near the end of onCreate, after the listeners are set, but before any click can be
     * delivered, so every listener that speaks finds it ready.
     */
    private TTSManager ttsManager = null;

    /**
     * isPaused is cleared only by the continue button; isCanceled marks the countdown as abandoned
     * because the screen is being left. Either flag makes the next onTick cancel the timer and
     * makes onFinish return without doing anything.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick, used to restart after a pause. It is 0 before
     * the first tick and again after onCountdownFinish, and while it is 0 the continue button does
     * nothing.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; also the divisor base for the progress value.
     */
    private int duration;
    /**
     * Shown when the user confirms leaving the routine, and requested again after each close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, turning the device does not recreate the activity and restart the
        // countdown from 20 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the info dialog pauses both the animation and, through isPaused, the
                // countdown; nothing in this class unpauses when the dialog closes, so the
                // continue button is needed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(MainActivity15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen carries on
        // without a GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Anonymous classes can only capture effectively final locals, hence these copies.
        final String fTitulo = ejercicioName;
        final String fDesc = ejercicioDesc;
        final String fGif = ejercicioGif;
        final String fVideo = ejercicioVideo;

        LinearLayout layout_info = (LinearLayout)findViewById(R.id.info);
        layout_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;

                // The countdown stays paused while the detail screen is open; onStop and onStart
                // only stop and restart the GIF.
                Intent i = new Intent(MainActivity15.this, DetailActivityClases.class);
                i.putExtra("titulo", fTitulo);
                i.putExtra("desc", fDesc);
                i.putExtra("gif", fGif);
                i.putExtra("video", fVideo);
                startActivity(i);
            }
        });

        ImageView ejer8=(ImageView)findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 20 seconds; sharedPref is not consulted for the duration.
        String duration_time = "20";
        duration = Integer.parseInt(duration_time);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView botonContinuar=(ImageView)findViewById(R.id. continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming needs a paused state and time left. A tap while running is ignored, and
                // after the countdown has finished timeRemaining is 0, so the tap is ignored too.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may still be alive if its next tick has not yet seen isPaused, so
                // it is cancelled before its replacement is created and two timers never update
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved time, not the full duration: paused at 12400
                // ms, it counts down from 12400, so the label shows 12 and the bar 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 19999 ms shows 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 200 for 20 seconds, so 20000 ms gives 100 and 10000
                            // ms gives 50. This stays a share of the whole exercise even after a
                            // resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here, at most one 100 ms
                            // interval after the flag was set; timeRemaining keeps the value of
                            // the last live tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Covers a timer that reaches zero in the same interval in which the user
                        // paused or left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so speech is on unless that preference was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = MainActivity15.this.getResources().getString(R.string.sn_weiter);
                    MainActivity15.this.ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView botonPausa=(ImageView)findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = MainActivity15.this.getResources().getString(R.string.sn_pause);
                    MainActivity15.this.ttsManager.initQueue(mensaje);
                }
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer stops on its next tick and onFinish
                // cannot run after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity15.this.getResources().getString(R.string.pausa);
                    String mensaje = ejercicioName;
                    // Speaks the pause text followed by this exercise's name.
                    MainActivity15.this.ttsManager.initQueue(pausa + mensaje);
                }
                // Pause_15 opens with no transition animation and this activity finishes, so the
                // back stack does not keep this exercise.
                Intent next = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(next);
                overridePendingTransition( 0, 0);
                MainActivity15.this.finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        // The right button is hidden, and onCountdownFinish stays on this screen, so there is no
        // forward navigation from here.
        next.setVisibility(View.GONE);

        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing or cancelling the dialog leaves isPaused true, so the countdown stays
                // stopped until the continue button is pressed.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare=(ImageView)findViewById(R.id. buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND offered through the system chooser; the countdown is
                // still paused when the user returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 20 this is 20000 ms.
        int milliseconds = duration * 1000;
        // First countdown, ticking every 100 ms. Its callbacks match the resumed timer's, so both
        // stop and finish the same way.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //Build interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        // Requesting again after each close means a later quit has a freshly loaded ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load; the ad is shown only from the quit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Also runs on return from the detail screen or the share chooser. It restarts only the
        // animation, and the countdown stays as isPaused left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it asks through the same
        // dialog as the close button.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor; callers create it with new and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a tap outside dismisses it just like the close and
            // continue buttons, and none of the three unpauses the countdown.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the plan screen, then shows the interstitial.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno3.class));
                    mInterstitialAd.show();
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    /**
     * Called only from an onFinish that was neither paused nor cancelled. Zeroing timeRemaining
     * makes the continue button ignore further taps, and the end text replaces the seconds count.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        timeRemaining = 0;
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = MainActivity15.this.getResources().getString(R.string.end);
            MainActivity15.this.ttsManager.initQueue(mensaje);
        }
    }

    /**
     * Called once from onCreate and again after every interstitial close; each request carries the
     * test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return to the app
                // after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding pause, resume and destroy to the banner ties its work to the activity
        // lifecycle.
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
        // Cancelling here stops a countdown that is still running from touching views or speaking
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
