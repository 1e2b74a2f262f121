/*
 * Runs a 55-second get-ready countdown before the next exercise of a workout. While it runs, the
 * screen shows that exercise's name, looping GIF and details, and it opens MainActivity3 when time
 * runs out. All click handlers share the countdown state through isPaused, isCanceled and
 * timeRemaining. A pausing action sets isPaused, the timer sees it on its next tick and cancels
 * itself, and the continue button builds a new timer from timeRemaining. The left and right
 * buttons jump to MainActivity2 or MainActivity3 and set isCanceled, so no later finish can
 * navigate again. Whistle and spoken cues follow the "pito" and "voz" preferences, and a close
 * dialog can leave the workout for Clase6Nivel2Entreno14 while showing an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All setup happens in onCreate: views, preferences, speech, the timer and the ad loads. The other
 * lifecycle methods only start or stop the GIF and pass pause, resume and destroy on to the
 * banner.
 */
public class Pause_3 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Name spoken only when the left button goes back to MainActivity2.
     */
    String ejercicio0Name;
    /**
     * The upcoming exercise's title, description, GIF asset file name and video id. All four are
     * also passed as extras to DetailActivityClases.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the progress divisor, so changing it rescales both
     * timers and the bar together.
     */
    private int duration;
    /**
     * Set by every button that interrupts the countdown. While it is true, a running timer cancels
     * itself on its next tick and its onFinish returns without doing anything.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is left by the left or right button or the exit dialog, so a pending
     * finish cannot open MainActivity3 again. Only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; continuar builds the replacement timer from
     * this value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;


    private AdView mBottomBanner;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


   /**
    * Registered as a test device on both the banner and the interstitial requests.
    */
   public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState)   {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the countdown and the GIF before creating DialogInfoClases6Nivel2Entreno14 for
        // this activity. The countdown only resumes through the continuar button.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno14 dialog = new DialogInfoClases6Nivel2Entreno14(Pause_3.this);

            }
        });

        // ejercicio0Name feeds only the left button's announcement. The other four values describe
        // the exercise this pause leads into.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // Hides indicator images ejer11 to ejer15 of the shared layout.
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

        TextView videoName = (TextView) findViewById(R.id.titulo);
        videoName.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be opened or
        // read, the view gets no animation and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // Marks ejer3 with the exercise icon tinted red. SRC_IN keeps the icon's shape but
        // replaces its colours.
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture the values assigned above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, so it is still stopped when the user
        // returns, until continuar is pressed.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Obtenemos las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed "55", so every pause lasts 55 seconds.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the fill appears mirrored as its value falls toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // One speech helper is initialised here and used for every spoken cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over 55 000 ms.
        timer = new CountDownTimer(duration * 1000L, 100) {
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the timer stops itself here rather than being stopped
                // by the handler that set the flag. timeRemaining then keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: 54 900 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Maps remaining time to 0–100. The divisor is 55 * 10 = 550, so 55 000 ms
                    // gives 100, 27 500 gives 50 and 549 gives 0.
                    int incr = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(incr);
                    timeRemaining = millisUntilFinished;
                } else
                    cancel();
            }

            // This guard stops a timer that ends after a pause or after navigation from opening
            // MainActivity3.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preferences default to true when unset, so with no saved settings it
                // whistles and speaks the exercise name.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity. Going back from MainActivity3 therefore does not return to
                // this pause.
                finishAffinity();
            }
        };
        timer.start();

        // Asks for confirmation through DialogCerrarRutina and pauses in the meantime. Dismissing
        // the dialog leaves the countdown paused.
        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown and sends a plain-text store link through the system
        // chooser.
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused. A paused timer has already cancelled itself, so a new
                // timer is built for the remaining time instead of restarting the old one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)){
                    // Spoken only when "voz" is on; the GIF and the countdown resume either way.
                    String delayString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(delayString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old instance in case it has not ticked since the pause. Otherwise,
                // with both flags now cleared, two timers would run at once.
                if (timer != null) {
                    timer.cancel();
                }
                // Progress still divides by duration * 10, so the bar resumes at the same level.
                // For example, 30 000 ms left gives 54.
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int incr = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(incr);
                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        // Pause only sets the flag and stops the GIF. The timer ends itself at its next 100 ms
        // tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String delayString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(delayString);
                }
            }
        });

        // Goes back to MainActivity2 and announces its name. Both flags are set so this screen's
        // timer can neither tick nor navigate afterwards, and finish() removes only this activity.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips the rest of the pause and opens MainActivity3 at once, announcing the exercise as
        // the countdown's end would, but without the whistle.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });


        // The interstitial is shown only by the exit dialog's leave button. It is loaded here so
        // one can be ready by then.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");

        mInterstitialAd.isLoaded();
        // After each close, a fresh ad is requested so a later show has one loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                //Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, even if the countdown is still
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while hidden; the countdown is not touched here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * A back press never leaves directly. It opens the same confirmation as the close button and
     * pauses.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with DEVICE_ID as a test device and loads it into the shared interstitial.
     * It is called once from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner once. Both listener callbacks are empty, so the load result changes
     * nothing on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
     * Passes the activity's resume on to the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Passes the activity's pause on to the banner view.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Stops the current countdown, whichever of the two timers it is, then destroys the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance builds and shows the confirmation dialog. Callers keep no reference
     * because all the work happens in the constructor and its listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key just dismisses it, like the close icon and the continue
            // button. None of these resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView exit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the workout. It closes this activity and those below it with its affinity,
            // opens Clase6Nivel2Entreno14, shows the interstitial and sets isCanceled so the
            // countdown cannot open MainActivity3.
            exitRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
