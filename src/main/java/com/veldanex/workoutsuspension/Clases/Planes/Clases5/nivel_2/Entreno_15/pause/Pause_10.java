/*
 * Runs a 40-second countdown before the next exercise, showing that exercise's title and GIF with
 * a text timer and a progress bar. When time runs out it optionally whistles and speaks the
 * exercise name, then opens MainActivity10 and closes this screen with finishAffinity. Info,
 * detail, share, pause, close and back all stop the GIF and set isPaused, after which the running
 * timer cancels itself; Continue builds a fresh timer from timeRemaining. Left and right leave at
 * once for MainActivity9 or MainActivity10 and set isCanceled so no timer navigates afterwards.
 * isPaused, isCanceled and timeRemaining are the state that every listener and both timer bodies
 * share.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {


    private com.google.android.gms.ads.AdView mBottomBanner;


    /**
     * Passed to addTestDevice when the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by each action that covers or interrupts the countdown. Both timer bodies check it on
     * every tick and again in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left: by left, by right, or by the Exit button of the quit
     * dialog. Continue is the only place that clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue starts its new timer from
     * this value. It starts at 0 and is first set by the first unpaused tick.
     */
    private long timeRemaining =0;
    /**
     * ejercicio0Name holds the previous exercise, spoken when going left. ejercicioName holds the
     * exercise this pause leads into, spoken on finish and on right.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Constructing the info dialog is what shows it; the local is never read. The countdown is
        // frozen before the dialog opens, so after closing it the user has to press Continue.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                DialogInfoClases5Nivel2Entreno15 infoDialog = new DialogInfoClases5Nivel2Entreno15(Pause_10.this);


            }
        });



        // Title, description, asset and video id all describe the upcoming exercise, z65; only
        // ejercicio0Name refers to the one before it.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";



        TextView ejercicioTitle = findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // A missing or unreadable asset leaves the view empty; the exception is dropped and the
        // rest of onCreate, including the countdown, still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        ImageView ejer10Image = findViewById(R.id.ejer10);
        ejer10Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo, highlighting the
        // ejer10 slot.
        ejer10Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imagenEjer = findViewById(R.id.image);

        imagenEjer.setImageResource(R.drawable.clases_05);

        // Local final copies let the anonymous detail listener capture these values as they are at
        // this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout deatilButton = findViewById(R.id.info);
        // The countdown is frozen before the detail screen opens, so when the user comes back the
        // timer stays stopped until Continue.
        deatilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();




        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The 40-second length is set only here. duration also scales the progress arithmetic in
        // both onTick bodies, so changing it here keeps the bar in step.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so it empties toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 = 40000 ms in total.
        int milisegundos = (duration*1000);
        // Counts down 40 s in 100 ms steps. It stops itself on its next tick once isPaused or
        // isCanceled is set, so a pause takes effect within about 100 ms.
        countDownTimer = new CountDownTimer((milisegundos), 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    String time = String.valueOf(millisUntilFinished/1000);
                    textView.setText(time);

                    // Maps the time left onto 0..100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100 at the start and 20000 ms gives 50 halfway. Integer
                    // division drops the fraction.
                    int t = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(t);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer stopped by a pause or by leaving the screen must not navigate, so
                // onFinish does nothing while either flag is set.
                if (isPaused || isCanceled) return;

                // Both preferences default to true, so the whistle and the voice stay on until the
                // user turns them off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                String Duration = String.valueOf("0");
                progressBar.setProgress(Integer.parseInt(Duration));
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so pressing back in MainActivity10 does not return to this
                // pause screen.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();






        ImageView cerrar = findViewById(R.id.buttonClose);
        // Opens the quit dialog and freezes the countdown and GIF while it is up. Leaving that
        // dialog any way other than Exit keeps everything paused.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        // Pauses before handing off to the system share chooser, so the countdown cannot run out
        // while the user is in another app.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                //Muestra cuadro de dialogo para compartir
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });




        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)){
                    String Voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Voz);
                }

                // The GIF restarts and both flags are cleared before the new timer starts;
                // otherwise its first tick would see a flag set and cancel it.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so a stopped timer cannot fire
                // later alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            String time = String.valueOf(millisUntilFinished/1000);
                            textView.setText(time);

                            int t = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(t);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }
                        String Duration = String.valueOf("0");
                        progressBar.setProgress(Integer.parseInt(Duration));
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only freezes the countdown. timeRemaining keeps the value from the last unpaused
                // tick, and Continue resumes from it. A spoken pause cue plays when voice is on.
                gifImageView.stopAnimation();
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)){
                    String Voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Voz);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick and ignore
                // onFinish, so it cannot open MainActivity10 after this screen has moved to
                // MainActivity9. finish() closes only this activity, unlike the finishAffinity
                // used when the countdown completes.
                isPaused=true;
                isCanceled=true;


                if (sharedPref.getBoolean("voz", true)){
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }

                Intent intent = new Intent(Pause_10.this,MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to MainActivity10 without the
                // whistle, announcing the next exercise if voice is on.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)){
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                Intent intent = new Intent(Pause_10.this,MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while isPaused is set;
        // the timer itself stays stopped until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only stops the animation. isPaused is not set here, so this alone does not freeze the
        // countdown.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: back never leaves the screen directly but opens the
        // quit dialog and freezes the countdown.
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /**
     * Constructing it shows the dialog at once. As an inner class, its buttons can set isCanceled
     * and call finish and startActivity on this activity.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    // isCanceled is set before leaving so the paused timer cannot navigate later.
                    // This screen then closes and the Clase5Nivel2Entreno15 screen opens.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays frozen until the on-screen
                    // Continue button is pressed.
                    dialog.dismiss();


                }
            });
            dialog.show();
        }



    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad has no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to the banner so its ads pause and resume with the
        // activity; the null check skips this when the banner view was not found.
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
        // Cancelling the timer here stops further ticks, so it cannot update views or start
        // MainActivity10 after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources; the AdView must not be used after this call.
            mBottomBanner.destroy();
        }
    }

}
