/*
 * Runs a 25-second "get ready" rest screen between two exercises of a workout sequence, showing
 * the upcoming exercise's animated gif, a countdown label and a progress bar. All work happens in
 * onCreate, which wires the views, starts a CountDownTimer and attaches click handlers that share
 * the isPaused, isCanceled and timeRemaining fields with the timer callbacks. Pausing only raises
 * a flag, and the next tick cancels the timer; continuing builds a new timer from the last
 * recorded remaining time. When a timer finishes unpaused, or the next button is pressed, the
 * screen opens MainActivity4; the previous button opens MainActivity3 instead. Closing goes
 * through a confirmation dialog that returns to Clase17Activity and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Clases17.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.Clases.Clases17.DialogInfoClases17NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases17.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases17.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when stepping back to MainActivity3, while the other four strings
     * describe the upcoming exercise: title, text, gif asset name and video id, passed to the
     * detail screen and announced on the way to MainActivity4.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private TextView textView;

    private ProgressBar progressBar;

    private InterstitialAd mInterstitialAd;

    private int duration;

    private TTSManager ttsManager = null;

    /**
     * These exercise indicators are found only to be hidden in onCreate and are not touched again.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Both flags are read by every timer tick and finish callback. isPaused stops the countdown
     * but allows resuming, while isCanceled is set only when the screen is being left.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by an active tick, used as the start value of
     * the timer rebuilt on continue; stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced before the layout is inflated, so the shared exercise layout is
        // always laid out upright here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z84);
        ejercicioDesc = getResources().getString(R.string.Desc_z84);
        ejercicioGif = "z84.gif";
        ejercicioVideo = "e84sxfF4Uv0";

        // The layout is shared with other screens, and indicators 8 to 15 are hidden so only the
        // lower ones remain visible.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The gif asset is read fully into a byte array before being handed to the view; if
        // opening or reading throws IOException, the view keeps no bytes and nothing else happens.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // The ejer4 indicator gets the exercise icon tinted with colorRojo using SRC_IN, which
        // replaces the icon's colours while keeping its shape.
        ImageView ic = findViewById(R.id.ejer4);
        ic.setImageResource(R.drawable.ic_ejercicios);
        ic.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_17);

        //INFORMACIÓN Y VIDEO EJERCICIO
        final String titu =  ejercicioName;
        final String des =  ejercicioDesc;
        final String g =  ejercicioGif;
        final String v =  ejercicioVideo;

        LinearLayout info =findViewById(R.id.info);
        // Tapping the info area pauses the countdown before opening the detail screen with the
        // exercise title, text, gif and video extras, so time does not run out while it is shown.
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent searchIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                searchIntent.putExtra("titulo",titu);
                searchIntent.putExtra("desc",des);
                searchIntent.putExtra("gif",g);
                searchIntent.putExtra("video",v);
                startActivity(searchIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; the tick and timer setup below derive milliseconds and the
        // progress scale from this value.
        duration = Integer.parseInt("25");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it visually drain in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 seconds times 1000 gives 25000 ms as the starting countdown.
        final long iniciotiempo = duration*1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases17NoEquip(Pause_4.this);
            }
        });

        // Ticks are requested every 100 ms; the code treats each tick value as the remaining
        // milliseconds.
        countDownTimer = new CountDownTimer(iniciotiempo, 100) {
            public void onTick(long progreso) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(progreso / 1000));

                    // Dividing by duration*10 maps the remaining time onto 0 to 100: with 25000 ms
                    // the value is 25000/250 = 100, with 12500 ms it is 50. The label uses integer
                    // division, so 12500 ms shows 12.
                    int progress = (int) (progreso / (long) (duration * 10));
                    progressBar.setProgress(progress);

                    // Recorded only while running, so after a pause it holds the value from the
                    // last tick before the pause.
                    timeRemaining = progreso;
                }else{
                    // A paused or cancelled state stops the timer at the next tick; the flag alone
                    // does not stop ticks.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against navigating away if the timer reaches its end during the same
                // window in which pause or cancel was set.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken exercise name each default to on when their
                // preference key was never saved.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    final String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the same task, so the
                // next exercise screen starts a fresh stack without an animation.
                Intent searchIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(searchIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // The dialog is shown first and the countdown is paused, so a cancelled dialog
                // leaves the screen paused until continue is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //PULSACIÓN CONTINUAR ********************************************************************************
        ImageView boton_continuar = findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Continue does nothing unless a pause is in effect, which keeps a second timer
                // from being started on top of a running one.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    final String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded remaining time; for example, pausing at 12500 ms
                // resumes a 12500 ms countdown whose progress still scales against 25 seconds, so
                // the bar resumes at 50.
                long iniciotiempo = timeRemaining;
                // The previous timer is cancelled explicitly before replacement so two timers
                // cannot both drive the label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(iniciotiempo, 100) {
                    public void onTick(long progreso) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(progreso / 1000));
                            int progress = (int) (progreso / (long)(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = progreso;
                        }else {
                            cancel();
                        }
                    }
                    // Same finish path as the first timer: optional whistle and spoken name, then
                    // MainActivity4 with the stack cleared.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            final String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent searchIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(searchIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //PULSACIÓN PAUSA ***************************************************************************
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing stops the gif and raises the flag; the running timer cancels itself on its next
        // tick.
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
            }
        });
        //PULSACIÓN ANTERIOR ************************************************************************
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Setting both flags before leaving makes any pending tick or finish callback do
                // nothing, so the timer cannot also open MainActivity4.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                Intent searchIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(searchIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //PULSACIÓN SIGUIENTE ************************************************************************
        ImageView siguiente = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity4; unlike the timer's
        // finish path it calls finish rather than finishAffinity.
        siguiente.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent searchIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(searchIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created here and first loaded at the end of onCreate, so it can be
        // shown when the routine is closed from the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time the ad is dismissed a new one is requested, keeping a loaded ad available for
        // the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif animation follows the activity's visibility, starting in onStart and stopping in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless dialog as soon as it is constructed; the instance is never
     * kept, and its handlers reach the outer activity's fields directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving opens Clase17Activity, shows the interstitial, marks the countdown cancelled
            // so its callbacks stay silent, and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase17Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Both the close icon and the continue button only dismiss the dialog; the countdown
            // stays paused until the screen's continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the
     * interstitial; used both at creation and after each ad close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; the attached listener has empty
     * callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    /**
     * The banner is resumed and paused along with the activity, with null checks in case a
     * lifecycle call happens before the banner is assigned.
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
     * Cancelling the timer here keeps ticks from updating views, and its finish from starting
     * another screen, after the activity is destroyed; the banner is then released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
