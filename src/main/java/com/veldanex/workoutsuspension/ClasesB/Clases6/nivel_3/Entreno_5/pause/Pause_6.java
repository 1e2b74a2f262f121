/*
 * Runs a 55-second rest screen before the next suspension exercise. It shows that exercise's title
 * and looping GIF, counts down on a label and a progress bar, then whistles, speaks the exercise
 * name and opens the next workout screen. The flags isPaused and isCanceled tie the countdown to
 * the buttons. Pause, info, share, close and back set isPaused, so the next tick cancels the
 * timer, and Continue builds a new timer from timeRemaining. The skip buttons set both flags and
 * jump to the previous or the next screen. A bottom banner and an interstitial ad are loaded here,
 * and the interstitial is shown when the routine is quit from the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in whole seconds. Both the timer length and the progress divisor depend
     * on it.
     */
    private int duration;
    private TextView textView;
    String ejercicioName, ejercicio0Name;
    String ejercicioGif, ejercicioVideo, ejercicioDesc;
    private TTSManager ttsManager = null;
    /**
     * When true, ticks cancel their timer and onFinish does nothing. Only the Continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through skip or quit, so that a timer still running cannot navigate a
     * second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses. Nothing here resumes, so the user must press
                // Continue afterwards.
                new DialogInfoClases6Nivel3Entreno5(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        // Name of a file in the app's assets, loaded as raw bytes into the GIF view below.
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //--------------gif--------------------------*

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored. The GIF view stays empty while the timer and
        // buttons still work.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored) {
        }

        //--------------------------------------------*

        final ImageView ejer7 = findViewById(R.id.ejer6);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies let the anonymous click listener capture these values.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The detail screen is started on top of this one. When it returns, onStart
                // restarts the GIF, but isPaused stays true, so the countdown stays stopped until
                // Continue.
                isPaused = true;

                Intent view_exercise_intent = new Intent(Pause_6.this, DetailActivityClases.class);

                view_exercise_intent.putExtra("titulo", titleText);
                view_exercise_intent.putExtra("desc", descText);
                view_exercise_intent.putExtra("gif", gifName);
                view_exercise_intent.putExtra("video", videoId);
                startActivity(view_exercise_intent);
            }
        });

        //Publicidad-------------------------------------------

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner must be looked up first, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();

        //-------------------------------------------

        final TextView textTextView = findViewById(R.id.textPausa);
        textTextView.setText(R.string.preparate);

        // These preferences are only read later, for the "pito" (whistle) and "voz" (voice)
        // switches, which both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "55";
        // The rest length is fixed at 55 seconds, not read from the preferences.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The cast to long comes before the multiply. 55 * 1000 gives 55000 ms, with a 100 ms tick
        // interval below.
        long mm = ((long) duration) * 1000;

        countDownTimer = new CountDownTimer(mm, 100)
        {
            public void onTick(long millies) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 54999 ms shows 54.
                    textView.setText(String.valueOf(millies/1000));
                    // duration * 10 is 550, so 55000 ms gives 100 and 27500 ms gives 50. The bar
                    // falls linearly from 100 to 0 over the rest.
                    int millis = (int) (millies / (duration * 10));
                    progressBar.setProgress(millis);
                    timeRemaining = millies;
                } else {
                    // A tick after pause or skip stops this timer. timeRemaining keeps the value
                    // from the last live tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Without this guard, a timer that ends after pause or skip would still start the
                // next screen.
                if (isPaused || isCanceled) return;

                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    final String text = ejercicioName;
                    // Speaks the name of the exercise about to start, so the voice and the next
                    // screen agree.
                    ttsManager.initQueue(text);
                }

                // Empties the bar, because the last tick may have left it slightly above zero.
                progressBar.setProgress(0);

                Intent main_activity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(main_activity);
                // A 0, 0 transition makes the switch to the workout screen instant.
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it with the same affinity, so back from
                // the workout does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //--------------------------------------------------------------

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown is paused. Dismissing the dialog does not
                // clear isPaused.
                new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //--------------------------------------------------------------

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // A chooser lets the user pick the target app. The countdown stays paused while
                // sharing.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //--------------------------------------------------------------

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause, so repeated taps cannot start extra timers.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, a pause at 31400 ms resumes with a 31.4-second timer. The progress
                // still uses the full 55-second divisor, so the bar carries on from about 57.
                long mm = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is canceled before it is replaced, so no stale timer can fire
                    // onFinish later.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(mm, 100) {
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis/1000));
                            int mill = (int) (millis / (duration * 10));
                            progressBar.setProgress(mill);
                            timeRemaining = millis;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: the guard, whistle, voice, an empty bar,
                    // then the same workout screen.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent main_activity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(main_activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //------------------------------------------------------------

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag. The running timer cancels itself on its next tick.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //------------------------------------------------------------

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set, so the timer still running here neither updates the views
                // nor navigates after leaving.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {

                    // Announces the previous exercise, which matches going back to the earlier
                    // workout screen.
                    final String text0 = ejercicio0Name;
                    ttsManager.initQueue(text0);
                }

                Intent main_activity = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(main_activity);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the natural end of the countdown, which
                // calls finishAffinity.
                finish();
            }
        });

        //------------------------------------------------------------

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // The skip goes to the same screen the countdown would open, but at once.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent main_activity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(main_activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Intersticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());  // Create an ad.
        // The ad unit id must be set before the first loadAd in requestNewInterstitial.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad each time one is closed, so a later show has content.
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the routine is quit.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop. The GIF animates only while the screen is visible and does not depend
        // on isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //------------------------------------------------------------

    @Override
    public void onBackPressed() {

        // Back never leaves directly. It opens the quit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(Pause_6.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    //-------------------------------------------------------------

    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown inside the constructor. Callers only need to create an
         * instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it. Like the close and continue
            // buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button cancelButton = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses. The user then resumes with the screen's Continue button.
                    dialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Clears this task's stack before opening the routine overview, so back from
                    // there does not return here.
                    finishAffinity();

                    Intent back = new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class);
                    startActivity(back);

                    //Mostrar anuncio
                    mInterstitialAd.show();

                    // Marks the timer canceled, so any late tick or finish does nothing after
                    // quitting.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Like the close icon, this only dismisses. The flags are not changed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //---------------------------------------------------------------

    private void setUpBottomBanner()
    {
        // The request is tagged with DEVICE_ID as a test device before it is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

            // The empty callbacks leave the banner's default behaviour unchanged.
            public void onAdLoaded(){

            }

            public void onAdClosed(){

            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        // The null check covers a lifecycle call made before onCreate assigned the banner.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Forwards the pause to the banner while the screen is not in the foreground.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (countDownTimer != null) {
            // Stops the countdown so that its finish cannot open the workout screen after this
            // activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //Intersticial

    private void requestNewInterstitial() {

        // Same test-device request as the banner. It is called both at creation and after each
        // close.
        AdRequest adRequestInterst = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequestInterst);
    }
}
