/*
 * Runs a 40-second "get ready" pause before one exercise: it shows that exercise's name and
 * animated GIF, counts down on a text view and a progress bar, and at zero plays a whistle and/or
 * speaks the exercise name (depending on preferences) and then opens MainActivity6. The listeners
 * and timers share the isPaused, isCanceled, timeRemaining and activeTimer fields. Pausing only
 * sets a flag, and the running timer cancels itself at its next tick. The continue button then
 * starts a new timer from timeRemaining. The previous and next buttons set isCanceled and jump
 * straight to MainActivity5 or MainActivity6. A bottom banner and an interstitial ad are loaded,
 * and the interstitial is shown when the user quits through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.Clase4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.DialogInfoClases4Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_7.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private TextView textView;

    /**
     * isPaused is set by the pause, info, detail, share, close and back actions and cleared only
     * by the continue button; isCanceled is set when leaving via previous, next or the quit
     * option. Either flag makes timer callbacks do nothing.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button resumes
     * from this value, so at most about 100 ms of progress is lost per pause.
     */
    private long timeRemaining = 0;
    /**
     * Whichever timer was started last, kept so it can be cancelled before a new one starts and in
     * onDestroy.
     */
    private CountDownTimer activeTimer;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress bar in both onTick bodies.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back to MainActivity5, and ejercicioName when moving on
     * to MainActivity6; the description, GIF asset name and video id are passed to the detail
     * screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;


    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Opening the info dialog pauses the countdown but does not resume it afterwards; the user
        // has to press the continue button.
        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel3Entreno7(Pause_6.this);

            }
        });


        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";


        // Hides the views ejer11 to ejer15 in the shared layout.
        ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);






        final TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the app assets into a byte array. If opening or reading fails, the
        // exception is swallowed and the view stays empty while the countdown still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }















        // Sets the ejer6 view to the exercises icon and tints it with colorRojo using SRC_IN, so
        // only its opaque pixels take the colour.
        final ImageView ejercicios = findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info area pauses and opens DetailActivityClases with the title, description,
        // GIF and video extras. The countdown stays paused on return until continue is pressed.
        final LinearLayout ir = findViewById(R.id.info);
        ir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);			}

        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        final TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds, so the countdown starts at 40000 ms with a 100 ms tick interval.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the remaining
        // time falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long startTimeMillis = duration * 1000;


        // First timer, started as soon as the screen is built.
        CountDownTimer countDownTimer = new CountDownTimer(startTimeMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms left shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage of the full
                    // span: with duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                    // ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a flag is set, the timer stops itself on its next tick instead of being
                    // stopped by the button that set the flag.
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a finish that races with a pause or navigation from also starting the next
                // screen.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" preferences default to true when unset, so the whistle
                // and voice are on unless the user turned them off.
                if (!sharedPref.getBoolean("pito", true)) {
                    // do nothing
                } else {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    String aName = ejercicioName;
                    ttsManager.initQueue(aName);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // backing out of MainActivity6 does not return to this pause screen.
                finishAffinity();
            }
        };
        countDownTimer.start();
        activeTimer = countDownTimer;








        // The close button and the back key both open the quit dialog and pause; dismissing the
        // dialog leaves the countdown paused.
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown and sends a plain-text link through the system chooser.
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Resumes the GIF and the countdown from timeRemaining in a new timer.
        final ImageView buttonNext = findViewById(R.id.continuar);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is ignored while the countdown is already running, which keeps a second
                // timer from running alongside the first.
                if (!isPaused) return;

                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets a new timer run after a previous cancel;
                // previous and next finish the activity, so in practice only isPaused was set.
                isCanceled = false;

                // A fresh timer starts from the time left at the last tick; the old one is
                // cancelled first.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }
                // With timeRemaining at 18300 ms, the new timer runs 18.3 s while the bar keeps
                // scaling against the full duration, so it resumes at 45 instead of refilling.
                final long startTimeMillis = timeRemaining;


                CountDownTimer countDownTimer = new CountDownTimer(startTimeMillis, 100) {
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
                        // Same finish path as the first timer: optional whistle and spoken name,
                        // then MainActivity6 with finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String aName = ejercicioName;
                            ttsManager.initQueue(aName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
                activeTimer = countDownTimer;


            }
        });


        // Pause stops the GIF and sets the flag. The countdown's last shown value stays on screen,
        // and timeRemaining stays at its last tick.
        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });


        final ImageView previous = findViewById(R.id.left);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any timer callback that still arrives before the
                // activity is gone return without navigating, so the timer cannot open
                // MainActivity6 as well.
                isPaused = true;
                isCanceled = true;

                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    String aName = ejercicio0Name;
                    ttsManager.initQueue(aName);
                }
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);

finish();
            }
        });


        // Skips the rest of the pause and goes straight to MainActivity6. Unlike the timer's
        // finish path it uses finish(), which closes only this activity.
        final ImageView next = findViewById(R.id.right);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    String aName = ejercicioName;
                    ttsManager.initQueue(aName);
                }
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created once with the application context and shown only from the
        // quit option of the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Reloading after each close means a new ad is being fetched for any later show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * The GIF restarts whenever the activity becomes visible again, even while the countdown
     * itself is still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it pauses and asks through the quit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request marked with DEVICE_ID as a test device and starts loading the interstitial;
     * it is called once from onCreate and again each time the ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID =
            "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Loads the bottom banner with the same test-device request; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    /**
     * Banner resume and pause follow the activity lifecycle so the ad view is not refreshed while
     * the screen is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancelling activeTimer here stops any countdown still running after the activity is
     * destroyed, so it can no longer update views or start MainActivity6.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }










    /**
     * Builds and shows the quit dialog entirely inside its constructor; callers do not need to
     * keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            assert dialog.getWindow() != null;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);



            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears this task, opens the Clase4Nivel3Entreno7 screen and shows the
                    // interstitial. isCanceled makes any pending timer callback a no-op.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase4Nivel3Entreno7.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; resuming the countdown still needs the continue button on
            // the main screen.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

}
