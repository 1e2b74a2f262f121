/*
 * Runs a 35-second rest screen that comes before an exercise in a workout sequence. It shows the
 * upcoming exercise's name and an animated GIF from assets, and counts down with a text timer and
 * a progress bar. When the count reaches zero it plays a whistle and speaks the exercise name,
 * each only if enabled in default shared preferences, then opens MainActivity5 and closes the
 * activities below. The isPaused and isCanceled flags are shared by every button handler and timer
 * callback: pausing makes the next tick cancel the timer, and continue builds a fresh timer from
 * timeRemaining, the last value a tick stored. Back and close ask for confirmation through a
 * dialog, while previous and next navigate at once; banner and interstitial ads load at creation.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause;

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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * ejercicio0Name is only spoken when moving back to the previous exercise; the other four
     * describe the upcoming exercise and are handed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the tick callbacks also divide by it to scale the progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    //anuncio
    private InterstitialAd mInterstitialAd;
    //banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Set by every handler that interrupts the rest (info, detail, share, pause, close, back); a
     * tick that sees it cancels its own timer and onFinish returns early, so no navigation happens
     * while paused.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen (previous, next, or exit in the dialog) so a timer still
     * pending cannot reach onFinish and open MainActivity5 again; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused before the info dialog freezes the countdown at
        // its next tick; it only restarts through the continue button.
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(Pause_5.this);
            }
        });
        //texto ejercicio
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        TextView texto = (TextView) findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // The whole GIF is read into memory from the app's assets; if the file cannot be
            // opened the exception is ignored and the view is left without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {
        }
        //icono
        ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //icono territorio
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //detail
        final String titulo =ejercicioName;
        final String desc =ejercicioDesc;
        final String gif =ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise's title, description, GIF name and video value under the
                // keys titulo, desc, gif and video; the countdown stays paused when the user comes
                // back.
                Intent mi = new Intent(Pause_5.this, DetailActivityClases.class);
                mi.putExtra("titulo",titulo);
                mi.putExtra("desc",desc);
                mi.putExtra("gif",gif);
                mi.putExtra("video",video);
                startActivity(mi);
            }
        });
        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

//texto ascendente
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

//pito
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
//countdown
        String STRING_REPLACE_FROM_SETTINGS = "35";
        duration = Integer.parseInt(STRING_REPLACE_FROM_SETTINGS);
//Progress Bar
        progressBar = (ProgressBar)findViewById( R.id.progressBar );
        // Rotating by 180 degrees draws the bar from the opposite side, so the shrinking progress
        // value empties it in that direction.
        progressBar.setRotation(180);
//TextView con tiempo restante
        textView = (TextView)findViewById( R.id.timer );
//Instanciamos el gestor de voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 35 this is 35000 ms, and the timer ticks every 100 ms.
        long millisInTotal = duration * 1000;
        countDownTimer = new CountDownTimer(millisInTotal, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down: 34999 ms shows 34, and
                    // the final second reads 0.
                    String counter = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(counter);
                    // duration * 10 is the milliseconds per percent, so progress runs from 100
                    // down to 0: with 35 s, 35000 / 350 = 100 at the start and 17500 / 350 = 50
                    // halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer on the first tick after a pause or cancel; timeRemaining
                    // keeps the value from the last tick before the interruption.
                    this.cancel();
                }
            }
            public void onFinish()
            {
                // A timer whose end arrives after a pause or cancel does nothing, so only an
                // uninterrupted countdown moves on.
                if (isPaused || isCanceled) return;
                // Both preference keys default to true, so whistle and voice play unless turned
                // off in settings.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //texto de voz pausa
                if (sharedPref.getBoolean("voz", true))
                {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                //waiting to play
                progressBar.setProgress(0);
                //switch to next
                Intent mi = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(mi);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from MainActivity5 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

//cerrar rutina
        ImageView buttonClose =(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The pause flag stops the countdown at its next tick; choosing stay or dismissing
                // the dialog leaves it paused until continue is pressed.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//compartir
        ImageView buttonShare =(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown pauses
                // so the rest does not run out while the user is away.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + "com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
//continuar
        ImageView continuar =(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Continue only acts after a pause; while the countdown is running it returns at
                // once.
                if (!isPaused) return;
                // Weiter
                if (sharedPref.getBoolean("voz", true))
                {
                    String strContinue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strContinue);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume countdown from remaining time
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled) {
                            String counter = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(counter);
                            // The percentage still divides by the full duration, so the bar
                            // resumes where it stopped instead of refilling: 17500 ms left of 35 s
                            // shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish()
                    {
                        // Same end-of-rest steps as the first timer: whistle and voice per
                        // preference, then MainActivity5 replaces the activities below.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true))
                        {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        //waiting to play
                        progressBar.setProgress(0);
                        //switch to next
                        Intent mi = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(mi);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

//icono pause
        ImageView pause =(ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself,
                // and the pause string is spoken when voice is on.
                gifImageView.stopAnimation();
                isPaused = true;
                // pausa
                if (sharedPref.getBoolean("voz", true))
                {
                    String strPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strPause);
                }
            }
        });
//ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set before leaving so the running timer cancels on its next tick
                // and its onFinish cannot start MainActivity5 after this screen has moved back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    // Speaks the name of the previous exercise, the one being returned to.
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                //switch to previous
                Intent mi = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(mi);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, only this activity is finished, not the ones
                // below it.
                finish();
            }
        });
//ejercicio next
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skips the rest with the same flags as previous, then goes straight to
                // MainActivity5 and speaks its exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                //switch to next
                Intent mi = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(mi);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //anuncio
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed another one is loaded, so one can be shown again
        // later.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });
        // First load of the interstitial that the close dialog's exit button shows.
        requestNewInterstitial();
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, whether or not the
        // countdown is paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // Stopping the GIF here does not touch isPaused, so the countdown keeps running while the
        // screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it asks through the close dialog and pauses the countdown
        // just as the close button does.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //cuadro dialogo
    private class DialogCerrarRutina
    {
        //Constructor
        private DialogCerrarRutina(@NonNull Context mContext)
        {
            // Builds a title-less dialog with a transparent window so only the layout's own shape
            // shows; tapping outside, the close icon and the stay button all just dismiss it.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeIcon = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button stay = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Exit closes this activity and the ones below it sharing its affinity,
                    // reopens the Clase5Nivel3Entreno1 screen and shows the interstitial;
                    // isCanceled keeps any pending timer callback from navigating further.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });

            stay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner()
    {
        // The request registers DEVICE_ID as a test device, so that device receives test ads in
        // the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener()
        {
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
    //Resume the banner when returning to the activity or when onCreate runs
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }
    //Pause the banner ad when the activity is paused
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }
    //Release the banner ad when the activity is destroyed
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling the current timer on destroy stops its callbacks from updating views or
        // starting MainActivity5 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
    //anuncio
    private void requestNewInterstitial()
    {
        // Built the same way as the banner request, with the same test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
