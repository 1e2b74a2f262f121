/*
 * Shows a 20-second get-ready pause before the next suspension exercise, with its name, an
 * animated GIF from assets, and a countdown on a text view and a progress bar. A CountDownTimer
 * drives the countdown, and the fields isPaused, isCanceled and timeRemaining are shared between
 * the button listeners and the timer callbacks. Setting either flag makes the next onTick cancel
 * the timer and makes onFinish do nothing, while timeRemaining keeps the last ticked value so the
 * continue button can start a new timer from there. When the countdown ends, the "pito" and "voz"
 * preferences decide whether to whistle and speak the exercise name, then MainActivity4 opens and
 * finishAffinity() runs. Back and close open a confirmation dialog that can exit to
 * Clase9ActivityNivel_3 with an interstitial ad, and the banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Filled with a 0–100 value in onTick, computed from the milliseconds left and duration.
     */
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds, set to 20 in onCreate; also the base of the progress divisor.
     */
    private int duration;

    private TextView textView;

    /**
     * Initialised in onCreate with init(this) before any initQueue call.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Spoken when the left button returns to MainActivity3; ejercicioName is spoken for
     * MainActivity4.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    /**
     * Set by every control that interrupts the countdown and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer cd;
    /**
     * Set when leaving via left, right or the exit dialog, so a timer still running stops on its
     * next tick and its onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the length of the replacement timer on resume.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses before opening the info dialog, so the timer cancels itself on its next tick;
        // only the continue button starts it again.
        ImageView buttonInfoClases = (ImageView) findViewById (R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel3(Pause_4.this);
            }
        });

        //Clases - Ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.trx_01);
        // ejercicioName is both the title and the text spoken when the pause ends or the right
        // button is used.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView tituloText  = (TextView)findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array for the view; on IOException the view is
        // left without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById (R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon red with SRC_IN, so only its shape takes the colour.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById (R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Final copies let the anonymous listener below capture these values for the intent
        // extras.
        final String titleName = ejercicioName;
        final String descName = ejercicioDesc ;
        final String gifName = ejercicioGif ;
        final String videoName = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titleName);
                mIntent.putExtra("desc", descName);
                mIntent.putExtra("gif", gifName);
                mIntent.putExtra("video", videoName);
                startActivity(mIntent);
            }
        });

        ImageView ejer9 = (ImageView) findViewById (R.id.ejer9);
        ImageView ejer10 = (ImageView) findViewById (R.id.ejer10);
        ImageView ejer11 = (ImageView) findViewById (R.id.ejer11);
        ImageView ejer12 = (ImageView) findViewById (R.id.ejer12);
        ImageView ejer13 = (ImageView) findViewById (R.id.ejer13);
        ImageView ejer14 = (ImageView) findViewById (R.id.ejer14);
        ImageView ejer15 = (ImageView) findViewById (R.id.ejer15);

        // The shared layout holds the views ejer9 to ejer15, and this screen hides all seven.
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa  = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The preferences are read later for the "pito" and "voz" switches; the duration is fixed
        // from the "20" string.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultValue = "20";
        duration = Integer.parseInt(defaultValue);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn from the opposite side as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 20 the timer gets 20000 and a 100 interval, so the display updates about
        // ten times a second.
        cd = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing only sets a flag, and the timer cancels itself here on the next tick,
                // leaving timeRemaining at the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 12900 ms left shows "12".
                    String v = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(v);
                    // The divisor is duration * 10 = 200, so 20000 ms gives 100, 10000 gives 50
                    // and 199 or less gives 0.
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Stops a timer that was paused or cancelled from navigating if it still reaches
                // its end.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when they have never been stored.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName; // String object that contains name of exercise
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent mIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // finishAffinity() finishes this activity and those below it in the same task, so
                // MainActivity4 is left on its own.
                finishAffinity();
            }
        };
        cd.start();

        ImageView buttonClose = (ImageView) findViewById (R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pauses while the close dialog is open; closing or continuing in the dialog only
                // dismisses it.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Pauses before the system share chooser covers the screen.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById (R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only when paused, so tapping it during a running countdown never starts a
                // second timer.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter); // String object that contains the resume prompt
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels the old timer so its callbacks cannot run next to the new one.
                if (cd != null) {
                    cd.cancel();
                }
                // The new timer starts from timeRemaining, but progress still divides by the full
                // duration, so 12000 ms left resumes the bar at 60 instead of 100.
                cd = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String v = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(v);
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same end-of-pause sequence as the first timer: whistle, spoken name,
                        // empty bar, then MainActivity4.
                        String textToSpeak = ejercicioName; // String object that contains name of exercise
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent mIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(mIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                cd.start();
            }
        });

        ImageView pausa = (ImageView) findViewById (R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops the GIF and sets the flag; the timer stops itself on its next tick and can
                // be resumed with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause); // String object that contains the pause prompt
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });

        ImageView left = (ImageView) findViewById (R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // start MainActivity4 as well.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name; // String object that contains name of exercise
                    ttsManager.initQueue(textToSpeak);
                }
                Intent mIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity() used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById (R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Skips the rest of the pause and goes to the same MainActivity4 as a normal
                // finish, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName; // String object that contains name of exercise
                    ttsManager.initQueue(textToSpeak);
                }
                Intent mIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Anuncio intersticial - Cargar Anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Each interstitial request below uses this unit id together with the test device.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After each closed ad a new one is requested, so one can be loaded before the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so the exit dialog can show an ad later.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted each time the activity becomes visible again and stopped each
        // time it is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the activity stays open and the countdown pauses while
        // the close dialog is shown.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show as the dialog's
            // edge.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, and the countdown
            // stays paused until the screen's continue button is used.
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
                    // Clears the activities below this one from the task before opening
                    // Clase9ActivityNivel_3 and showing the interstitial; isCanceled then keeps
                    // the timer from navigating.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));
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

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The banner request uses the same test device as the interstitial requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                //This will be executed when the ad has finished loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls in the lifecycle methods that follow.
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
        // Stops the countdown when the activity is destroyed, so it does not keep updating views
        // or opening MainActivity4 afterwards.
        if (cd != null) {
            cd.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once in onCreate and again after each closed interstitial, which keeps an ad loading
     * for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest3 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest3);
    }

}
