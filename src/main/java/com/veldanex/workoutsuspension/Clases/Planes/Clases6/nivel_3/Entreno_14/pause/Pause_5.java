/*
 * Runs a fixed 50-second rest countdown before the next exercise of the workout. While it counts,
 * the screen shows that exercise's title, looping GIF and a progress bar that drains toward 0. At
 * zero it optionally whistles and speaks the exercise name, then opens MainActivity5. Every
 * interruption sets isPaused, which the current timer checks on each 100 ms tick to cancel itself,
 * and timeRemaining holds the last unpaused value for Continue to restart from. Leaving through an
 * arrow or the exit dialog sets isCanceled, so a timer still running never navigates.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_14.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen shown between two exercises of this workout: it counts down, then opens
 * MainActivity5, and the arrows can jump to MainActivity4 or MainActivity5 early.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * Name of the previous exercise; it is spoken only when the left arrow returns to
     * MainActivity4.
     */
    String ejercicio0Name;
    /**
     * Title, description, GIF asset name and video string of the exercise after this pause. The
     * title fills the heading and the spoken cue, and all four go to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It is also used to scale remaining milliseconds to bar progress
     * in both timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Shows 100 at the start and falls toward 0 as the pause runs out.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * True while the countdown is interrupted; only Continue sets it back to false. Both onTick
     * and onFinish test it.
     */
    private boolean isPaused = false;
    /**
     * Timer currently counting; Continue swaps in a new one and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set once the screen has been left through an arrow or Salir. From then on no tick draws and
     * no onFinish navigates.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, 0 before the first tick. Continue starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Interstitial shown only when Salir is tapped in the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                // stop timer
                isPaused = true;

                // The countdown was paused just above and this dialog cannot clear the private
                // isPaused flag, so counting resumes only through Continue.
                DialogInfoClases6Nivel3Entreno14 DialogInfo = new DialogInfoClases6Nivel3Entreno14(Pause_5.this);

            }
        });

        //Name of exercises ---------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z01);

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //hide exercise indicators
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hide indicators ejer11 to ejer15 of the shared layout; ejer5 is tinted later to mark the
        // exercise coming next.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //setImage gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Load the GIF asset fully into memory and give the bytes to the view. On IOException
            // setup simply continues without them.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        //setImage exercise
        ImageView ejercicioImage = (ImageView) findViewById(R.id.ejer5);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon red while keeping its outline, marking slot ejer5.
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //setImage cover exercise
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final locals captured by the info listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //setOnClick info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pausing before opening details keeps the timer from finishing and opening MainActivity5
        // behind the detail screen.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop gif
                gifImageView.stopAnimation();
                // stop timer
                isPaused = true;
                //setOnClick
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                // DetailActivityClases reads these four extras by the keys "titulo", "desc", "gif"
                // and "video".
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //banners smartphone
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //setText
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

         /* Load Preference */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Timer
        String durationInput = "50";
        // Parsed from a fixed string, so duration is always 50 here.
        duration = Integer.parseInt(durationInput);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the direction in which the bar empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 × 1000 = 50000 ms, with a tick every 100 ms.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Draw only while neither paused nor left.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, for example 12900 ms
                    // shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For 50 seconds the divisor is 10 × 50 = 500. So 50000 ms gives 100, 10000 ms
                    // gives 20 and anything under 500 ms gives 0.
                    int a = (int) (millisUntilFinished / (10*duration));
                    progressBar.setProgress(a);

                    // Saved on every drawing tick for Continue to restart from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a flag is set the timer cancels itself here; timeRemaining keeps the
                    // previous tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Re-checks the flags, since a pause or exit can arrive between the last tick and
                // the finish.
                if (isPaused || isCanceled) return;

                // Whistle unless "pito" has been switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announce the upcoming exercise unless "voz" is off.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // go to next exercise
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity clears this activity and the same-affinity ones beneath it in the
                // task, so MainActivity5 starts with no earlier workout screens behind it.
                finishAffinity();
            }
        }.start();



        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {

                // show close dialog
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);

                // stop gif
                gifImageView.stopAnimation();
                // stop timer
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                // stop timer
                isPaused = true;
                // share
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                // Pauses, then offers a fixed plain-text message through the system chooser.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //continue pause
        ImageView sigue = (ImageView) findViewById(R.id.continuar);
        sigue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Restart the animation and clear both flags so the new timer's ticks are allowed
                // to draw.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancel the old timer before replacing it, so only one timer can reach
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but scales progress by the full duration. With 20000
                // ms left the bar resumes at 40 and the text at 20.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int a = (int) (millisUntilFinished / (10*duration));
                            progressBar.setProgress(a);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Same finish sequence as the first timer, ending in MainActivity5 with
                        // earlier screens cleared.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        // go to next exercise
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });
//-------------------------------------------------------------------------------------------------------

        // pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pause only raises the flag and stops the GIF; the timer stops itself on its next tick,
        // within 100 ms.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                // stop timer
                isPaused = true;

                // Speak the pause cue unless "voz" is off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // left
        ImageView left = (ImageView) findViewById(R.id.left);
        // Left goes back to MainActivity4 and closes only this activity with finish(), not
        // finishAffinity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop timer
                isPaused = true;
                // isCanceled keeps the running timer from firing onFinish and opening
                // MainActivity5 after this screen has left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announce the previous exercise's name before going back.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // go to previous exercise
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // right
        ImageView right = (ImageView) findViewById(R.id.right);
        // Right skips what remains of the pause and opens MainActivity5 right away.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop timer
                isPaused = true;
                // Keeps the abandoned timer from drawing or navigating after this screen is gone.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // go to next exercise
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // The interstitial is loaded now and reloaded whenever it closes, so one can be ready for
        // the next Salir.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on each return to the screen and stops in onStop. The countdown still
        // waits for Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed () {

        // show close dialog
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);

        // stop gif
        gifImageView.stopAnimation();
        // stop timer
        isPaused = true;
    }

    /**
     * Test device id added to both ad requests made here.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Starts a new interstitial load; it runs from onCreate and from the listener's onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Method that sets up the bottom banner.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the bottom banner ad.
        mBottomBanner.loadAd(adRequest);

        // Listener with empty callbacks; banner events cause no further action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * If the {@link #mBottomBanner} has been initialized, resume it.
     */
    @Override
    public void onResume () {
        super.onResume();
        // The banner is set in onCreate before the first onResume, so it is normally present.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * If the {@link #mBottomBanner} has been initialized, pause it.
     */
    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * If the {@link #mBottomBanner} has been initialized, call it's destroy method.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel the live timer so it cannot tick or finish after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation shown as soon as it is constructed. The close icon, Continuar and Back
     * only dismiss it with the countdown still paused, while Salir leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog without resuming the timer.
            dialog.setCancelable (true);
            // A transparent background lets the custom layout's shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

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
                    // Clear this workout's screens, start Clase6Nivel3Entreno14 and show the
                    // interstitial over it.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class);
                    startActivity(intent);

                    //show interstitial
                    mInterstitialAd.show();
                    // Blocks any pending timer callback from opening MainActivity5 after Salir.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart counting; the Continue control must be tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
