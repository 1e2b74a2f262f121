/*
 * Runs a 60-second rest screen that counts down before the trx_14 exercise and then opens
 * MainActivity15. onCreate loads the exercise GIF from assets, starts a CountDownTimer and
 * attaches handlers for pause, continue, previous, next, info, share and close. The handlers and
 * the timer callbacks share four fields: isPaused, isCanceled, timeRemaining and countDownTimer.
 * Setting either flag makes the running timer cancel itself on its next tick and stops its
 * onFinish from navigating. Continue builds a fresh timer from timeRemaining. The "pito" and "voz"
 * preferences gate the whistle and the spoken cues, and a banner and an interstitial ad load
 * alongside.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final  String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Created and initialised in onCreate; all spoken cues are queued through this instance.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds. It sets the first timer's length and also scales the progress bar in
     * each onTick.
     */
    private int duration;
    /**
     * True after pause, info, share, close or back is used. The next onTick then cancels the
     * timer, and only the continue button clears it.
     */
    private boolean isPaused=false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by previous, next or exit. With isPaused it keeps a late
     * onTick or onFinish from updating views or opening MainActivity15.
     */
    private boolean isCanceled=false;
    /**
     * Last millisUntilFinished seen while running. Continue restarts from it, so every live tick
     * must write it; it is still 0 before the first tick.
     */
    private long timeRemaining=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //SCREEN ORIENTATION

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the countdown, which stays stopped until the continue button is
        // pressed.
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel1Entreno5(Pause_15.this);
            }
        });

        // Name of the preceding exercise, announced when the left button returns to
        // MainActivity14.
        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";


        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // An IOException from the asset is swallowed, so the GIF view stays blank while the rest
        // of the screen and the countdown still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        // Colours this screen's step indicator red in the shared layout, marking which exercise of
        // the sequence is next.
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // DetailActivityClases reads these extras by key, so the four key strings must
                // match there.
                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SHAREDPREFERENCES

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60. The timer length (60000 ms) and the progress divisor (600) both derive from
        // it.
        duration=Integer.parseInt("60");

        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar empties from the opposite side as the progress value
        // drops.
        progressBar.setRotation(180);

        textView =(TextView)findViewById(R.id.timer);

        //Initializa TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Rest countdown before the next exercise starts
        long millisInFuture=duration*1000;
        // Starts immediately with 60000 ms. Continue replaces this reference, so onDestroy always
        // cancels the current timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {


            public void onTick(long millisUntilFinished) {

                // Flags are checked on each tick, and the first tick after one is set cancels the
                // timer. timeRemaining keeps the value from the tick before.
                if (isPaused==false&& isCanceled==false)
                {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining milliseconds scaled to 0–100: 60000/600 = 100, 15000/600 = 25, and
                    // anything under 600 ms gives 0.
                    int progreso =(int) (millisUntilFinished/( duration *10));
                    progressBar.setProgress(progreso);
                    timeRemaining=millisUntilFinished;
                }
                else
                {
                    cancel();
                }

            }

            public void onFinish() {
                // A timer that ends after a pause or exit must not whistle, speak or open the next
                // exercise.
                if (isPaused || isCanceled) return;

                boolean sound=sharedPref.getBoolean("pito", true);
                if (sound){
                    SoundPool.playWhistle(getApplicationContext());}

                boolean voz=sharedPref.getBoolean("voz", true);
                if (voz){
                    String text=ejercicioName;
                    ttsManager.initQueue(text);}

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity15 does not return here.
                Intent i = new Intent (Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog shows without blocking, and the pause flag is set right after.
                // Dismissing it leaves the countdown paused.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pauses first, so the rest period cannot expire while the share chooser is on
                // screen.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Guards against a second timer being started while one is already running.
                if (!isPaused) return;

                boolean voz=sharedPref.getBoolean("voz", true);
                if (voz){
                    String text=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Example: paused after a tick at 18700 ms, so the new timer starts at 18700 and
                // the label shows 18. The previous timer is cancelled first so it cannot tick
                // again.
                long remainingTime=timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callback rules as the first timer. Progress still divides by the full
                // duration, so 18700/600 = 31 keeps the bar where it stopped.
                countDownTimer = new CountDownTimer(remainingTime, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused==false&& isCanceled==false)
                        {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progreso =(int) (millisUntilFinished/( duration *10));
                            progressBar.setProgress(progreso);
                            timeRemaining=millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Ignores a finish that arrives after a later pause or exit, the same way
                        // the first timer's onFinish does.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text=ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent (Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stops the GIF and flags the pause. The timer stops on its next tick, keeping the
                // last shown time in timeRemaining.
                gifImageView.stopAnimation();
                isPaused=true;

                boolean voz=sharedPref.getBoolean("voz", true);
                if (voz){
                    String text=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}
            }
        });

        ImageView buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels on its next tick
                // and never opens MainActivity15 on top.
                isPaused=true;
                isCanceled=true;
                boolean voz=sharedPref.getBoolean("voz", true);
                if (voz){
                    String text=ejercicio0Name;
                    ttsManager.initQueue(text);}

                Intent i = new Intent (Pause_15.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonDerecha = findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ends the rest early and announces the upcoming exercise, as the natural finish
                // would.
                isPaused=true;
                isCanceled=true;
                boolean voz=sharedPref.getBoolean("voz", true);
                if (voz){
                    String text=ejercicioName;
                    ttsManager.initQueue(text);}

                // Uses finish() and not finishAffinity, so only this activity closes.
                Intent i = new Intent (Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded at the end of onCreate and shown only from the exit button of DialogCerrarRutina.
        mInterstitialAd=new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each close starts loading a new ad for a later exit.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }
 
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, while the countdown flags stay as
        // they were.
        gifImageView.startAnimation();
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {

        // Back opens the exit dialog and pauses, the same path as the close button.
        new DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();
        isPaused=true;

    }

    private void setUpBottomBanner() {
        // Requests to the banner are marked with DEVICE_ID as a test device, as are the
        // interstitial requests below.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Passes lifecycle pauses to the banner. The null checks cover a layout without the banner
        // view.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops the latest timer from touching views or starting MainActivity15
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial(){
        AdRequest adRequest =new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Runs at creation and after each ad close, so each close triggers exactly one new
        // request.
        mInterstitialAd.loadAd(adRequest);
    }

    private class DialogCerrarRutina{
        /**
         * Constructing it shows the dialog immediately. Its buttons act on the enclosing
         * activity's fields and methods.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog= new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar=(Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog. The countdown resumes only from the
            // screen's continue button.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task, reopens the workout overview, shows the interstitial, then
                    // marks the screen as left so no late timer callback navigates.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled=true;

                }
            });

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
