/*
 * Runs a 40-second countdown before one exercise in a workout sequence. It shows the exercise
 * title and a looping GIF read from assets, and counts down with a number and a progress bar. When
 * time runs out it can whistle and speak the exercise name, depending on settings, and then opens
 * MainActivity12. The isPaused and isCanceled flags are shared: buttons set them, and each timer
 * tick checks them and cancels the timer. timeRemaining stores the last tick so that continuar can
 * build a replacement timer. Banner and interstitial ads load alongside the countdown.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.DialogInfoClasesM4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo4.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds, fixed to 40 in onCreate. It is also the divisor that
     * scales remaining milliseconds to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and both arrows, and cleared only by continuar.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and by the dialog's exit button. Continuar clears it too, so a later tap
     * can still resume after a cancel.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is spoken when going back with the left arrow. ejercicioName is the title,
     * and it is spoken on finish and on the right arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc;
    String ejercicioGif,ejercicioVideo;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



            /*Nombre Ejercicio 0*/
        ejercicio0Name = getResources().getString(R.string.z39);
        /*Nombre Ejercicio*/
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        // Asset file name whose bytes are loaded into the GIF view below.
        ejercicioGif=  "z45.gif";
        ejercicioVideo=  "Gd_n6VHpwJQ";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory. An IOException is swallowed, so the screen still
            // opens, only without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioException) { }

        ImageView ejer12 = findViewById(R.id.ejer12);

        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous click listener can read them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown before the detail screen opens. Coming
                // back does not resume the timer; only continuar does.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent DetailActivity = new Intent(Pause_12.this, DetailActivityClases.class );
                DetailActivity.putExtra("titulo", titulo0 );
                DetailActivity.putExtra("desc", desc0 );
                DetailActivity.putExtra("gif", gif0 );
                DetailActivity.putExtra("video", video0 );

                startActivity(DetailActivity);
            }
        });
        /*@ADS Anuncios Banner en la parte inferior*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a constant here and does not come from sharedPref, which is only read
        // later for the "pito" and "voz" switches.
        String setTimerDuration = ("40");
        duration = Integer.parseInt(setTimerDuration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms for the first timer.
        long durationInMillis = duration * 1000;

        ImageView buttonInfoMusculo2 = findViewById(R.id.buttonInfoClases);
        buttonInfoMusculo2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object is the only step; the flag stops the countdown while
                // it is open.
                DialogInfoClasesM4NoEquip cdd3=new DialogInfoClasesM4NoEquip(Pause_12.this);

            }
        });

        // Ticks every 100 ms, which is why a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, close, info and navigation only set the flags, and the next tick (within
                // about 100 ms) stops it here. timeRemaining keeps the last value shown so that
                // continuar can resume from it.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / (40 * 10): 40000 ms gives 100 and 20000 ms gives 50,
                    // so progress runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Finishing does nothing when either flag is set, so a paused screen, or one
                // already left by an arrow, never opens MainActivity12.
                if (isPaused || isCanceled) return;
                // Both switches default to true when the preference was never written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }

                progressBar.setProgress(0);
                Intent clase = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity12 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same behaviour as the back button: it shows the exit dialog and pauses instead
                // of closing.
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser covers the screen.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.fitnessapp";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while the timer is running is ignored, so a second timer can only start
                // after something has stopped the first.
                if (!isPaused && !isCanceled) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: a pause at 25300 ms left starts the new timer at 25300 ms, showing 25.
                long remainingTimeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built from timeRemaining, since the previous one is cancelled
                // above. Each tap while stopped starts another timer, and isPaused and isCanceled
                // are cleared first so that it keeps running.
                countDownTimer = new CountDownTimer(remainingTimeInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full duration, so the bar continues
                            // from the point where it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioText = ejercicioName;

                            ttsManager.initQueue(ejercicioText);
                        }
                        progressBar.setProgress(0);
                        Intent clase = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(clase);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String paused = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(paused);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before navigating, so the running timer cancels itself and
                // its finish returns early instead of opening MainActivity12 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, matching MainActivity11.
                    String ejercicioText = ejercicio0Name;
                    ttsManager.initQueue(ejercicioText);
                }
                Intent intent = new Intent(Pause_12.this,MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so activities lower in the task stay on the
                // back stack.
                finish();
            }
        });
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }
                Intent intent = new Intent(Pause_12.this,MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /*@ADS InterstitialAd Anuncios de pantalla completa*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a fresh load, so another can be shown on a later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();}
        });
        // First load, made once per creation of this activity.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, so the GIF animates again even if the
        // countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; leaving goes through the dialog's exit button.
        DialogCerrarRutina cdd=new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*@Ad Anuncios*/

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the same builder pattern is used for
        // the interstitial.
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
                // Code to be executed when the ad is closed.
            }
        });
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Resumes and pauses the banner together with the activity lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from updating views or starting MainActivity12 after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID ) .build();

        mInterstitialAd.loadAd(adRequest);
    }




    /**
     * Builds and shows the exit dialog inside its constructor, so callers only create it and keep
     * no reference. As an inner class, its listeners can set isCanceled and finish the enclosing
     * activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside touch leaves isPaused true, so the countdown stays
            // stopped until continuar.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);



            ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The close icon, like the continue button below, only dismisses; the timer
                    // resumes only through the main continuar button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    // The interstitial is shown right after the class screen is started, so it
                    // appears over that transition.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
