/*
 * Runs the next timed step of the same class routine with the same screen logic as MainActivity3.
 * It shows this step's title, asset GIF and tool icon, then counts 25 seconds down while a seconds
 * label and a circular bar follow each 100 ms tick. The buttons and the timer share the flags
 * isPaused and isCanceled; the timer cancels itself on the first tick that sees either set, and
 * continue starts a fresh timer from timeRemaining. The left arrow opens Pause_4, while the right
 * arrow and the finished countdown both open Pause_5. It also requests an interstitial ad at
 * creation and after each close, and the exit dialog shows it.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases8.workouts;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.pause.Pause_4;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Paused state shared with the timer; set by every button that stops the exercise and cleared
     * only by continue.
     */
    private boolean isPaused = false;
    /**
     * The running countdown, replaced on each resume and cancelled in onDestroy.
     */
    private CountDownTimer timer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, used as the total when continue builds a new
     * timer; 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Whole seconds; 25 gives a 25000 ms timer and a progress divisor of 250.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Test device added to every ad request in this class, banner and interstitial alike.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Created in onCreate and reloaded after each close; only the exit dialog shows it.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    /**
     * ejercicioNext is the name spoken before Pause_5, which both the right arrow and the finished
     * countdown open.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_18);
        ejercicioDesc = getResources().getString(R.string.Desc_est_18);
        ejercicioGif = "est_18.gif";
        ejercicioVideo = "pkzm1ktbjrc";
        ejercicioNext = getResources().getString(R.string.est_52);

        // All eight extra tool icons of the shared layout are hidden; this step sets its icon on
        // ejer4.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image1 = (ImageView) findViewById(R.id.image);
        image1.setImageResource(R.drawable.est_clases_08);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF asset is read fully into memory; if it can't be opened the exception is
            // caught and the screen continues without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies captured by the info listener and passed as extras to the detail screen.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewing details pauses the countdown; on return it stays stopped until continue
                // is pressed, though onStart restarts the GIF.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Must stay above 0, since every tick divides by duration * 10.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Runs after mBottomBanner is found, because the request is loaded into that view.
        setUpBottomBanner();

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a running countdown is not restarted from the last
                // saved tick.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer in case it has not yet reached a tick that stops it, so
                // only one timer drives the label.
                if (timer != null) {
                    timer.cancel();
                }
                // Starts from the saved remaining time, so the bar resumes where it stopped: with
                // 10000 ms left the first progress is 10000 / 250 = 40.
                timer = new CountDownTimer(timeRemaining, 100) {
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
                        // Checked again because a pause can arrive after the final tick, when no
                        // tick remains to cancel the timer.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The voice preference is read on each click and counts as on when never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Setting the flag is enough to stop the count: the next tick cancels the timer
                // and timeRemaining keeps its last value.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the timer and keep onFinish from opening Pause_5 after this
                // screen has already moved to Pause_4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // Pause text is joined directly to the current exercise name.
                    ttsManager.initQueue(text + nombre);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // No transition animation, and finish removes this screen from the back stack.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets both flags for the same reason as the left button, before opening Pause_5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Announces the next exercise, since Pause_5 is the same screen the finished
                    // countdown opens.
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(text + nombre);
                }

                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the exercise is paused while it is
                // open and stays paused if it is dismissed.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way the info button does.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn so the bar runs from the opposite side to its layout default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created after the listeners, which use it only when clicked, after onCreate returns.
        ttsManager.init(this);

        // With duration 25 this is 25 * 1000 = 25000 ms.
        int durationMillis = duration * 1000;

        timer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 25 the divisor is 250: 25000 ms left gives 100 and 12500 gives
                    // 50; the label shows whole seconds, for example 24 at 24999 ms.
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

        // The first countdown starts as soon as the screen is created.
        timer.start();

        // The interstitial uses the application context and is requested right away; the listener
        // requests a new one each time an ad is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() { //al cerrar
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts on return; the countdown waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the exercise while
        // it is shown.
        DialogCerrarRutina dialogo2 = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero without being paused or cancelled. It leaves through
     * the same Pause_5 screen as the right button.
     */
    private void onCountdownFinish() {
        // Clears whatever the last tick left on the bar before leaving.
        progressBar.setProgress(0);

        // Whistle plays unless the "pito" preference is off; it counts as on when never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(text + nombre);
        }

        startActivity(new Intent(MainActivity4.this, Pause_5.class));

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Both ad requests in this class add the same test device.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(MainActivity4.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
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
        if (mBottomBanner != null) {
            // The banner is paused, resumed and destroyed along with the activity.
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
        // Cancelling here keeps ticks and onFinish from running after the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time; called at startup and from the listener after each
        // close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity4.DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit dialog built and shown in its constructor; only its exit button leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so outside taps and back dismiss it like the X, leaving the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the class screen and shows the interstitial; isCanceled then keeps the
                    // stopped timer from opening Pause_5 before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase8Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
