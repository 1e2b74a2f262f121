/*
 * Runs a 40-second rest countdown before the next exercise of a training session, showing that
 * exercise's title and looping GIF, then opens the next workout screen when the time runs out.
 * onCreate wires everything. The timer's ticks update a seconds label and a progress bar and
 * record the remaining milliseconds. Its onFinish can whistle and speak the exercise name, then
 * starts MainActivity6 and clears the task. The isPaused and isCanceled flags are the state the
 * click handlers share: interrupting controls set isPaused so the running timer cancels itself on
 * its next tick, and continuar builds a fresh timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private AdView mBottomBanner;

    /**
     * Length of the rest in seconds; it sizes the first timer and is also the base of the progress
     * divisor, so changing it rescales both.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName,ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Read by the timer on every tick; when true the timer cancels itself, and continuar acts only
     * while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (left, right, or the exit dialog's leave button) so a
     * timer that is still ticking cannot open the next workout screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar starts its new timer from this
     * value, and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing before the info dialog opens halts the countdown; nothing in this
                // handler resumes it, so that is left to continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(Pause_6.this);
            }
        });

        //------------------------------  GIF ANIMACION EJERCICIOS  ------------------------------//

        //----------------------------Ejercicio 0
        ejercicio0Name = getResources().getString(R.string.z28);

        //----------------------------Ejercicio 1
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Asset name read below and also sent as the gif extra to the detail screen.
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is dropped and the rest of the screen still
        // sets up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //---------------------------------------------------

        ImageView ejer6Image = findViewById(R.id.ejer6);
        ejer6Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints colorRojo only where the icon is opaque, tinting its shape while keeping
        // its transparency.
        ejer6Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below capture the exercise data chosen above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);//banner
        setUpBottomBanner();//banner

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Initialize the sound preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so millis below is 40000.
        duration = Integer.parseInt("40"); // 40 seconds

        // Initialize the progress bar.
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar fill from the opposite end, so it appears to drain as
        // the progress value falls.
        progressBar.setRotation(180);

        // Initialize the corresponding TextView.
        textView = (TextView) findViewById(R.id.timer);

        //Text to Speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so the product is computed in int before it widens to long; at 40 s
        // it is 40000.
        long millis = duration * 1000;

        // Create a new CountDown instance with the duration and 0.1 sec interval.
        countDownTimer = new CountDownTimer(millis, 100) {
            // Each 100 ms tick either cancels the timer because a control paused or left the
            // screen, or refreshes the label, the bar and timeRemaining.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // We display the current timer value in the corresponding TextView.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // We display a progress to indicate the current timer value.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Dividing by duration*10 maps the remaining time to 0..100: 40000/400 = 100
                    // at the start, 20000/400 = 50 halfway. The label shows truncated whole
                    // seconds, so 39950 ms shows 39.
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, so after a pause this is where the resumed
                    // timer starts.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Returning here keeps a paused or abandoned rest from whistling, speaking or
                // navigating.
                if (isPaused || isCanceled) return;
                // The timer is finished. We play a whistle sound
                // and set progress to 0 to the progress bar.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Text to Speech.
                if (sharedPref.getBoolean("voz", true)) {
                    // voz defaults to true when never saved, so the upcoming exercise's name is
                    // spoken unless speech was turned off.
                    String ejercicio1 = ejercicioName;
                    ttsManager.initQueue(ejercicio1);
                }
                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_6.this, MainActivity6.class);
                Pause_6.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity6 does not return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself on construction; pausing alongside it keeps the
                // countdown from finishing while the user decides.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the share chooser opens keeps the countdown from expiring while
                // the user is in another app.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //------------------------------  COUNTDOWN  ------------------------------//

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the countdown runs are ignored, so they cannot start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {//voz
                    String continuar = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old instance first means only the new timer drives the label and
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than duration. A pause at 23456 ms resumes
                // showing 23, and because progress still divides by 400 the bar continues from 58
                // instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // We display the current timer value in the corresponding TextView.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // We display a progress to indicate the current timer value.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Text to Speech.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio1 = ejercicioName;
                            ttsManager.initQueue(ejercicio1);
                        }

                        progressBar.setProgress(0);

                        // Ends the same way as the first timer: next workout screen, no transition
                        // animation, task cleared.
                        Intent myIntent = new Intent(Pause_6.this, MainActivity6.class);
                        Pause_6.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa1 = findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer notices it on its next tick, within about 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {//voz
                    String pausa = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(pausa);
                }
            }
        });

        //------------------------------  BOTONES  ------------------------------//

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish stays silent once this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {//voz
                    // Announces ejercicio0Name because this button returns to MainActivity5.
                    String nAtrás = ejercicio0Name;
                    ttsManager.initQueue(nAtrás);
                }

                Intent myIntent = new Intent(Pause_6.this, MainActivity5.class);
                Pause_6.this.startActivity(myIntent);

                overridePendingTransition(0, 0);
                // finish, unlike the timer's finishAffinity, closes only this activity and leaves
                // the ones below it on the stack.
                Pause_6.this.finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {//voz
                    // Skips the rest and goes straight to MainActivity6, announcing the same
                    // exercise the timer would.
                    String nLauf = ejercicioName;
                    ttsManager.initQueue(nLauf);
                }

                Intent myIntent = new Intent(Pause_6.this, MainActivity6.class);
                Pause_6.this.startActivity(myIntent);

                overridePendingTransition(0, 0);
                Pause_6.this.finish();
            }
        });

//---------------- ADD ----------------------------------------

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Each closed interstitial triggers a new request, so a later exit through the dialog
            // has another ad loading.
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Initiate a request to load an ad.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it restarts each time the activity becomes visible
        // and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; like the close button, it opens the exit dialog and pauses
        // the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the exit confirmation in its constructor, so callers only create an
     * instance.
     */
    private class DialogCerrarRutina {
        Dialog dialog;

        private DialogCerrarRutina(Context ctx) {
            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; isPaused stays true, so the
            // countdown restarts only through continuar.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the task first, then opens the session screen and shows the
                    // interstitial; isCanceled keeps the paused timer from ever opening the next
                    // workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    /**
     * Loads mInterstitialAd again; it is called once at creation and again from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Banner
    private void setUpBottomBanner() {
        // Banner ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // The banner is resumed and paused together with the activity.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the first one or one created by continuar, when the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
