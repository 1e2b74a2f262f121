/*
 * Runs a 60-second rest countdown that shows the upcoming exercise's name, GIF and remaining time.
 * When the time runs out it plays a whistle and speaks the name, as the "pito" and "voz"
 * preferences allow, then opens MainActivity10. Timer callbacks and button handlers share
 * isPaused, isCanceled, timeRemaining and countDownTimer. Pause, info, detail, share, close and
 * back only raise isPaused, play builds a fresh timer from timeRemaining, and the arrows set both
 * flags and jump to MainActivity9 or MainActivity10.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * onCreate must run before anything else here, because it assigns gifImageView, which onStart,
 * onStop and the handlers all dereference.
 */
public class Pause_10 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Rest length in seconds, set to 60 in onCreate. It scales both the timer length and the
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Raised by most buttons. A tick that sees it cancels its own timer, and only the play button
     * lowers it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and by the dialog's exit button. It also makes onFinish return
     * early, so no second screen opens after the user has already navigated away. Play clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until that first tick, so a
     * resume before then starts a timer of length zero.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    /**
     * Set once in onCreate. ejercicio0Name is spoken when moving left, ejercicioName when moving
     * right or when the rest ends, and the remaining three fields go to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * gifImageView is already set here because onCreate runs before onStart.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves the screen directly. It shows the exit
     * confirmation and pauses the countdown instead. Creating DialogCerrarRutina is enough,
     * because its constructor shows the dialog.
     */
    @Override
    public void onBackPressed () {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Passed to the ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // Opening the exercise list pauses first, and closing that dialog does not resume, so the
        // user has to press play to continue.
        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno5 dialog = new DialogInfoClases6Nivel2Entreno5(Pause_10.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        // Final copies are needed because the anonymous click listener below can only capture
        // effectively final locals. They hold the values set just above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView headerTextView = (TextView) findViewById(R.id.titulo);
        headerTextView.setText(ejercicioName);

        // Must be assigned here, before onStart or any handler uses it. If the asset fails to
        // load, the view stays blank but the screen keeps working.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream =  getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        LinearLayout info2 = (LinearLayout)findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds of rest, so milisInFuture below becomes 60 * 1000 = 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milisInFuture = duration * 1000;
        long countDownInterval = 100;

        // Pausing only sets a flag, and the next tick, at most 100 ms later, sees the flag and
        // calls cancel(). The last remaining time stays in timeRemaining so the play button can
        // resume from it.
        countDownTimer = new CountDownTimer(milisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows 59 and the final second shows
                    // 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is 600, so 60000 ms gives 100 and 30000 ms gives 50, the
                    // percentage of the full rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, so the play button resumes from the last
                    // displayed value.
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or after navigation must not open
                // MainActivity10 a second time or over another screen.
                if (isPaused || isCanceled) return;
                boolean checkedWhistle = sharedPref.getBoolean("pito", true);
                boolean voz = sharedPref.getBoolean("voz", true);

                // Both sounds default to on when the preference has never been saved.
                if (checkedWhistle) {
                    final Context context = getApplicationContext();
                    SoundPool.playWhistle(context);
                }
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // The next exercise opens without a transition animation. finishAffinity then
                // closes this activity together with the ones below it in the task that share its
                // affinity, so back from MainActivity10 does not return here.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        }.start();

        // Like back, the close icon asks for confirmation and pauses. Only the dialog's exit
        // button ends the routine.
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Sharing pauses the rest while the chooser covers the screen, so play is needed
                // afterward.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if (!isPaused) return;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Spoken only on a real resume, after the guard has confirmed the countdown
                    // was paused.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long milisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer has to be cancelled here. isPaused is now false, so if it has not
                // ticked since the pause, its next tick would pass the check and two timers would
                // update the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isCanceled && !isPaused) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still divided by the full duration, so the bar continues from its
                            // paused level. For example, 25000 ms left gives 41.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag. The running timer stops itself on its next tick, leaving
        // timeRemaining at the last shown value.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot also navigate.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // finish(), unlike the finishAffinity() at the timer's end, removes only this
                // screen.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Skips the rest of the break and opens the next exercise right away, announcing
                // its name.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

    }

    /**
     * Builds one ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner. Both listener callbacks are empty, so loading or closing an ad changes nothing on
     * this screen.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events.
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
     * An inner, non-static class, so its buttons can set the activity's isCanceled and call
     * finish. The constructor builds and shows the dialog, and the caller keeps no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog. isPaused stays set, so the
            // countdown resumes only through the play button.
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    // Set before finishing so the timer's next tick cancels it and its onFinish
                    // does not open MainActivity10 after the user has left.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Opens Clase6Nivel2Entreno5 in place of this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed in
     * onDestroy.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer here keeps a pending tick or finish from running for a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
