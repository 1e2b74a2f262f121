/*
 * Runs a 30-second rest countdown before one exercise of a class routine, shows that exercise's
 * title, GIF and image, then opens the next workout screen when time runs out. onCreate wires
 * everything: it fills the views, starts a CountDownTimer that drives a seconds label and a
 * progress bar, and attaches click handlers. Those handlers share the isPaused, isCanceled and
 * timeRemaining fields with the timer callbacks. Pausing only raises a flag, so the running timer
 * cancels itself on its next tick, and continuing builds a new timer from timeRemaining. Voice and
 * whistle cues follow the "voz" and "pito" preferences, both read with a default of true, and
 * banner and interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases2.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Circles for later positions in the routine; onCreate hides all eight of them.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Once set, the next tick of a running timer cancels it and its onFinish does nothing, so
     * setting this flag is the whole pause mechanism.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the left or right arrows or the exit dialog, so a timer
     * still ticking cannot launch the next screen afterwards; only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a tick that ran while neither flag was set; the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Spoken when moving back to MainActivity5, while ejercicioName is spoken when moving forward
     * or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //INFORMACION DEL EJERCICIO
        ejercicio0Name = getResources().getString(R.string.est_65);
        ejercicioName = getResources().getString(R.string.est_66);
        ejercicioDesc = getResources().getString(R.string.Desc_est_66);
        // Asset file name, read into the GIF view below and also handed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "est_66.gif";
        ejercicioVideo = "lYd94d2m5gI";
        int image = R.drawable.est_clases_02;


        //INICIALIZAR CIRCULOS
        ejer8 = findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        // Setting GONE on each circle removes it from the layout, so it takes no space.
        ejer9 = findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        //SETTEAR INFORMACION DEL EJERCICIO
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array for the GIF view; if reading throws
        // IOException, the exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Marks the current position in the routine with the exercise icon tinted in the red
        // color.
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(image);
        // Final copies let the anonymous click listener below capture these values.
        final String titulomsg = ejercicioName;
        final String descriptionmsg = ejercicioDesc;
        final String gifmsg = ejercicioGif;
        final String videomsg = ejercicioVideo;
        LinearLayout layoutdesc = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused on return until the
        // continue button is pressed.
        layoutdesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent desc = new Intent(Pause_6.this, DetailActivityClases.class);
                desc.putExtra("titulo", titulomsg);
                desc.putExtra("desc", descriptionmsg);
                desc.putExtra("gif", gifmsg);
                desc.putExtra("video", videomsg);
                startActivity(desc);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //INICIALIZAR PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it sets the timer length and is also the divisor in the
        // progress formula.
        duration = Integer.parseInt("30");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //INICIALIZAR VOZ
        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        //INICIAR TEMPORIZADOR
        long millisInFuture = 1000 * duration;
        // With duration 30, millisInFuture is 30000 and ticks arrive every 100 ms.
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // A tick that arrives after pause or exit stops this timer instead of updating the
                // views, leaving timeRemaining at its last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 29999 ms remaining displays 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to a percentage: 30000 / (30 * 10) = 100 and 15000
                    // / 300 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against starting the next screen when the countdown was paused or left.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                progressBar.setProgress(0);
                Intent pausa = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(pausa);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with the activities below it in the
                // task, so Back from the next screen does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        ImageView close =  findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog decides whether to leave; meanwhile the countdown and animation are
                // paused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btn_share =  findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the routine first, because the chooser covers this screen.
                Intent share = new Intent(Intent.ACTION_SEND);

                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView btn_continuar =  findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while running, so a second timer is never started alongside a live one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuing cancels the paused timer and starts a fresh one
                // from the saved remaining time. Both flags are cleared first, so the new timer's
                // ticks are not cancelled straight away.
                long millisInFuture = timeRemaining;
                // The restarted timer uses the same tick and the same progress formula, so the bar
                // continues from the point where it stopped.
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // Stops the old timer explicitly, in case it has not yet had a tick to cancel
                    // itself.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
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
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }
                        progressBar.setProgress(0);
                        Intent pausa = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(pausa);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView btn_pausa =  findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only raises the flag; the timer stops on its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }

            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the running timer stops and its onFinish never opens
                // MainActivity6 as well.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                // Goes back to the previous exercise screen; finish() rather than finishAffinity
                // keeps earlier activities in the task.
                Intent pausa = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(pausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                // Skips the rest period and opens the exercise screen at once, the same
                // destination the countdown reaches on finish.
                Intent pausa = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(pausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is shown only by the exit button in the close dialog.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a new ad after each close, so another one can be loaded for a later
                // exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Builds and shows the confirmation dialog in its constructor, so creating an instance is all
     * a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog; the countdown stays paused
            // until the screen's own continue button is pressed.
            bCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving starts the class screen, shows the interstitial and sets isCanceled
                    // before finishing, so the paused timer cannot reach its finish step.
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, for example on return from
        // the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit confirmation as the close button instead of finishing the
        // activity directly.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time, both on first load and after every close.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        final AdRequest mBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mBannerAdRequest);
        // The listener is attached after loadAd, and both of its callbacks have empty bodies.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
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
            // The null checks guard lifecycle calls for a banner view that was not found.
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
        if (countDownTimer != null) {
            // Cancelling here stops tick and finish callbacks from reaching the views and starting
            // a new activity after this one is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
