/*
 * Runs a fixed 30-second rest countdown between two exercises of a class routine. It shows the
 * upcoming exercise's title, its animation and a draining progress bar, then opens the next
 * exercise screen when time runs out. One CountDownTimer drives both the timer text and the bar.
 * Pause, info, share, close and back each set isPaused, the next onTick cancels the timer, and
 * timeRemaining keeps the last running value. The continue button then builds a fresh timer from
 * timeRemaining. The left and right buttons set isCanceled and jump straight to the previous or
 * next exercise screen.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases10.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Est.Clases.Clases10.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * While true, the next onTick cancels the running timer and onFinish does nothing. Only the
     * continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer activityTimer;
    /**
     * Set when this screen is being left (left, right, or exit in the dialog), so a tick or finish
     * still pending cannot act or navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran unpaused. The continue button starts
     * its new timer with exactly this many milliseconds. It is 0 until the first such tick.
     */
    private long timeRemaining = 0;

    /**
     * These slots are looked up only so they can be hidden in onCreate.
     */
    ImageView ejer8, ejer9;
    ImageView ejer10, ejer11;
    ImageView ejer12, ejer13;
    ImageView ejer14, ejer15;
    /**
     * ejercicioName is the upcoming exercise: it is shown as the title, spoken on finish and on
     * the right button, and sent to the detail screen. ejercicio0Name is spoken only when going
     * back with the left button.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_64);
        ejercicioName = getResources().getString(R.string.est_75);
        ejercicioDesc = getResources().getString(R.string.Desc_est_75);
        // The gif name is an asset path opened from the app's assets folder. The video value is
        // forwarded untouched as the "video" extra to the detail screen.
        ejercicioGif = "est_75.gif";
        ejercicioVideo = "NUz54yGW9to";

        // The shared layout has slots ejer8 to ejer15, which this class hides. Only ejer6 is shown
        // below.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array before handing it to the view. If the asset
        // cannot be opened, the IOException leaves the view without animation and setup carries
        // on.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour, marking this slot.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_10);

        //IR A OTRA ACTIVITY AL PULSAR SOBRE INFO
        final String titulo1    = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        {
            LinearLayout boton = (LinearLayout) findViewById(R.id.info);
            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // stop
                    gifImageView.stopAnimation();
                    // Opening the detail screen pauses the countdown. When the user comes back,
                    // the timer stays stopped until continue is pressed.
                    isPaused = true;
                    // lanzamos el intent
                    Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                    // agregamos parametros
                    intent.putExtra("titulo", titulo1);
                    intent.putExtra("desc", desc1);
                    intent.putExtra("gif", gif1);
                    intent.putExtra("video", video1);
                    startActivity(intent);
                }
            });
        }

        // PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // casting string to int
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // revert direction
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // progress time in milliseconds
        long timeInMilliseconds = duration * 1000;
        // millisInFuture in milliseconds, countDownInterval in milliseconds
        activityTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 29950 ms left shows "29" and the last second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // de 0 to 100 progress count
                    int progressCounter = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressCounter);
                    timeRemaining = millisUntilFinished;
                } else {
                    // stop
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after pause or after leaving, which would
                // otherwise open the next screen a second time.
                if (isPaused || isCanceled) return;
                // play sound
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                // readText2Voice
                if(sharedPref.getBoolean("voz", true)) {
                    String desNext = ejercicioName;
                    ttsManager.initQueue(desNext);
                }

                // reset progressBar
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back cannot return into the routine.
                finishAffinity();
            }

        }.start();

        // botones
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() { // Cerrar rutina
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The countdown is paused while it
                // is open and stays paused if the dialog is dismissed.
                new DialogCerrarRutina(Pause_6.this);
                // stop
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() { // COMPARTIR
            @Override
            public void onClick(View view) {
                // stop
                gifImageView.stopAnimation();
                isPaused = true;
                // lanzamos el intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while running, so a live timer is never replaced mid-count.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) { // READ
                    String text= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // progress time in milliseconds
                long timeInMilliseconds = timeRemaining;
                // Cancelling the old instance first keeps two timers from ticking and finishing
                // together.
                if (activityTimer != null) {
                    activityTimer.cancel();
                }
                // millisInFuture in milliseconds, countDownInterval in milliseconds
                activityTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // de 0 to 100 progress count
                            int progressCounter = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressCounter);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // stop
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // readText2Voice
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String desNext = ejercicioName;
                            ttsManager.initQueue(desNext);
                        }

                        // reset progressBar
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };

                activityTimer.start();
            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops on its next tick rather than here.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) { // READ
                    String text= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set too, so this screen's timer stops and its onFinish cannot open
                // MainActivity6 after MainActivity5 has been opened.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String desPrevious = ejercicio0Name;
                    ttsManager.initQueue(desPrevious);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the countdown's end, this uses plain finish, so activities below this one
                // in the task are kept.
                finish();
            }
        });
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String desNext = ejercicioName;
                    ttsManager.initQueue(desNext);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible, even while the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit dialog in its constructor; callers don't keep the instance. The
     * close and continue buttons only dismiss it, leaving isPaused true.
     */
    private class DialogCerrarRutina{ // Creación de una clase interna
        private DialogCerrarRutina(Context context){
            final Dialog dialog;
            dialog = new Dialog(context); // DEFINIENDO EL CUADRO DE DIALOGO
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar= (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so any timer callback still queued takes
                    // no action.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10Activity.class);
                    startActivity(intent);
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
        // Builds a request that marks DEVICE_ID as a test device, then loads it into the banner.
        // The listener's methods take no action.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // set adListener
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                // code to execute when an ad finishes loading
            }
            @Override
            public void onAdClosed(){
                // code to execute when ad is closed
            }
        });
    }

    // To resume an ad you can call the resume() method
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that reach here with no banner assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // To pause an ad you can call the pause() method
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // To destroy a banner ad, call its destroy() method.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from starting MainActivity6 after this activity is gone.
        if (activityTimer != null) {
            activityTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
