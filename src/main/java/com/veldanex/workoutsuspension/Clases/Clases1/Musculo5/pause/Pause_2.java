/*
 * Shows a 40-second countdown screen for one exercise, with its looping GIF, a progress bar, a
 * banner ad and an interstitial ad. A single CountDownTimer drives the count. The pause, close,
 * info, share and back actions only raise the isPaused or isCanceled flags, and the timer reacts
 * to them on its next tick. The continue button replaces the timer with a new one started from
 * timeRemaining. When a run ends normally, the screen whistles and speaks according to the "pito"
 * and "voz" preferences, then opens MainActivity2 and clears the task. The left and right buttons
 * skip straight to MainActivity1 or MainActivity2.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The flags, timeRemaining and countDownTimer are shared by every listener and timer callback. All
 * of them run on the UI thread, so they are plain fields with no synchronisation.
 */
public class Pause_2 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran unpaused, and seeds the timer that
     * the continue button creates. It starts at 0 and is set only inside onTick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    /**
     * Full length of the exercise in seconds. It stays fixed after a resume, so the progress bar
     * always scales against the whole run rather than the part that is left.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Name spoken when the left button jumps back to the previous exercise, while ejercicioName is
     * spoken when moving on.
     */
    String ejercicio0Name;

    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z01);

        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the app assets into a byte array. If the asset can't be opened, the
        // IOException is swallowed and the view stays without an animation while the rest of the
        // screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;

        final String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        // Pauses the timer and GIF before opening the detail screen. The title, description, GIF
        // file and video id are passed as "titulo", "desc", "gif" and "video" extras, from final
        // copies the anonymous class can capture.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);


        // The default shared preferences are read later for the "pito" (whistle) and "voz"
        // (speech) switches. Both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sets the run to 40 seconds, which gives m_duration = 40 * 1000 = 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180f);
        textView = (TextView)findViewById(R.id.timer);




        // Sonido
        ttsManager = new TTSManager();
        // TTS is set up before any timer or button can call initQueue on ttsManager.
        ttsManager.init(this);

        // timer
        long m_duration = duration * 1000;


        ImageView buttonInfoM = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF before building the info dialog. Nothing here resumes them
        // afterwards.
        buttonInfoM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesM5NoEquip cdd = new DialogInfoClasesM5NoEquip(Pause_2.this);
            }
        });




        // Only the continue button stops the countdown from outside. Pausing or cancelling only sets a flag, and
        // the next tick (at most 100 ms later) cancels this timer. timeRemaining keeps the last
        // tick's value so the continue button can start a fresh timer from there.
        countDownTimer = new CountDownTimer(m_duration, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the time left onto 0 to 100. With duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0. The label shows
                    // whole seconds rounded down, so 39999 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that was paused or cancelled must not move the workout on, even if its
                // finish callback still arrives.
                if (isPaused || isCanceled) return;

                // Whistle and speech are checked separately, so either, both or neither can play
                // before the next screen opens.
                boolean pito = sharedPref.getBoolean ("pito", true);
                if ( pito ) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from MainActivity2 doesn't return here.
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the close-routine dialog and pauses the countdown, just as onBackPressed does.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView but_share = findViewById(R.id.buttonShare);
        but_share.setOnClickListener(new View.OnClickListener() {
            // Pauses before the system share chooser is opened, so the countdown doesn't run out
            // while another app is in front.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView buttonWeiter = findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume prompt first, then restarts the GIF and clears both flags so
                // the new timer's ticks are not cancelled.
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long m_duration = timeRemaining;

                // The old timer has to be cancelled here. The flags were just cleared, so an old
                // timer whose next tick hasn't run yet would keep going next to the new one and
                // could fire onFinish a second time. This also covers pressing continue while not
                // paused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(m_duration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor is still duration * 10 rather than the resumed length.
                            // Resuming at 15000 ms shows progress 37, so the bar picks up where it
                            // stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same flow as the first timer's onFinish, so a change made to one usually
                        // needs to be made in the other.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last tick for the continue button.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });





        // BOTON Way2 IZQUIERDA
        // ---------------------
        ImageView buttonWay2Left = findViewById(R.id.left);
        buttonWay2Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any running timer cancel itself and keeps its onFinish
                // from also launching MainActivity2 after this screen has gone.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                // Only finish is called here, unlike the natural end, so activities below this one
                // stay in the task.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // BOTON Way2 DERECHA
        // ---------------------
        ImageView buttonWay2Right = findViewById(R.id.right);
        buttonWay2Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps ahead to the same screen the natural end opens, but without the whistle
                // and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // The interstitial is built on the application context and loaded once here. On each
        // close, its listener requests a fresh ad so a later show has one ready.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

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
     * Builds an ad request with DEVICE_ID registered as a test device and loads it into the bottom
     * banner. The attached listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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


    // AD MOBS
    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here keeps its callbacks from touching views or starting activities
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner  != null) {
            mBottomBanner.destroy();
        }
    }

    // AD MOBS
    private void requestNewInterstitial() {
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the dialog at once, as its constructor ends with show, and the
     * caller keeps no reference to it. It reads isCanceled, mInterstitialAd and the activity's
     * methods through the outer instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with back or an outside tap. Like the close and continue
            // buttons, that only dismisses it and leaves isPaused set, so the countdown resumes
            // only through the screen's own continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit order is: start the class screen, show the interstitial, set
                    // isCanceled so no timer tick or finish acts again, dismiss the dialog, then
                    // finish this activity.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Continue here only closes the dialog, and the countdown stays paused until the
            // screen's continue button is pressed.
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }


}
