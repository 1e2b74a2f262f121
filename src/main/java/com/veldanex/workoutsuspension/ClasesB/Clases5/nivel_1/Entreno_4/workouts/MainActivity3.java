/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF, counts 20 seconds
 * down on a text label and a progress bar, then replaces itself with a rest screen. A countdown
 * timer and the shared isPaused/isCanceled flags drive the flow. The info, detail, pause, share
 * and close controls only set isPaused; the timer's next tick sees the flag and cancels itself,
 * and timeRemaining keeps the last reported value so the continue button can restart from it. A
 * natural finish and the right arrow lead to Pause_4, and the left arrow leads to Pause_3. Voice
 * prompts ("voz") and the whistle ("pito") are read from the default shared preferences at each
 * event, and both default to on. An exit dialog can abandon the routine and reopen
 * Clase5Nivel1Entreno4.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.Clase5Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.DialogInfoClases5Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise length in seconds, fixed at 20 in onCreate. Both timers use it for the total
     * (duration*1000 ms) and for the progress divisor (duration*10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private  TTSManager ttsManager = null;
    /**
     * Shared by every listener and both timer instances. isPaused makes the next tick cancel the
     * timer. isCanceled also marks that the screen is being left, so a late onFinish does not
     * navigate again.
     */
    private boolean isPaused = false,isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo= findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses while the info dialog is up; the countdown stops at its next tick and
                // only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel1Entreno4(MainActivity3.this);
            }
        });


        ejercicioName=getResources().getString(R.string.trx_03);
        // The description is filled from the same string resource as the name.
        ejercicioDesc=getResources().getString(R.string.trx_03);
        ejercicioGif="trx_03.gif";
        ejercicioVideo="71elshiqis0";
        ejercicioNext=getResources().getString(R.string.trx_18);

        ImageView imageView=findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView=findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory for the GifImageView. If the asset can't be read,
        // the IOException is ignored and the countdown runs without an animation.
        try {
            // Get the byte array for the gif
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the detail listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer= findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Passes the name, description, GIF asset name and video id under the keys titulo,
                // desc, gif and video.
                Intent detail=new Intent(MainActivity3.this,DetailActivityClases.class);
                detail.putExtra("titulo",titulo2);
                detail.putExtra("desc",desc2);
                detail.putExtra("gif",gif2);
                detail.putExtra("video",video2);
                startActivity(detail);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);
        // Fixed 20-second work interval, parsed from a string.
        String entrena="20";
        duration=Integer.parseInt(entrena);


        mBottomBanner=(AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen resumes, so a tap while the count is running does not
                // restart it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // A local copy is taken before the new timer is built. Inside onTick the field is
                // written through MainActivity3.this, so a later pause sees the newest value.
                long timeRemaining = MainActivity3.this.timeRemaining;
                // Cancels the previous timer before replacing it, so only the new one drives the
                // label and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 20, 7350 ms left gives the label 7 and a
                            // progress of 7350/200 = 36; the full 20000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            // El temporizador está en pausa o ha sido cancelado, cancelarlo
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or cancel that lands after the last tick still blocks the move
                        // to the rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                boolean paramVoz=sharedPref.getBoolean("voz", true);
                if (paramVoz) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView pausa=findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and sets the flag. The running timer cancels itself on its
                // next tick, and timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                boolean paramVoz=sharedPref.getBoolean("voz", true);
                if (paramVoz) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
                isPaused=true;
            }
        });

        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer and keep its onFinish from also opening
                // Pause_4 after this screen is gone.
                isPaused = true;
                isCanceled = true;
                boolean paramVoz=sharedPref.getBoolean("voz", true);
                if (paramVoz) {
                    // Speaks the pause text followed directly by the current exercise's name.
                    String next = getResources().getString(R.string.pausa);
                    String actual=ejercicioName;
                    ttsManager.initQueue(next+actual);
                }

                // Back goes to Pause_3. Next goes to Pause_4, the same screen the timer reaches on
                // finish. finish() drops this exercise from the back stack.
                Intent pause=new Intent(MainActivity3.this,Pause_3.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the timer the same way as the left arrow before leaving.
                isPaused=true;
                isCanceled = true;
                boolean paramVoz=sharedPref.getBoolean("voz", true);
                if (paramVoz) {
                    // Speaks the pause text followed by the next exercise's name, as the natural
                    // finish does.
                    String next = getResources().getString(R.string.pausa);
                    String nexte=ejercicioNext;
                    ttsManager.initQueue(next+nexte);
                }

                Intent pause=new Intent(MainActivity3.this,Pause_4.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close=findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog leaves the exercise
                // paused until continue is pressed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView share=findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then opens a system chooser to share a plain-text store link.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners that speak run only after onCreate returns, so ttsManager is set by the
        // time any of them uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms in total, with ticks requested every 100 ms.
        long jTimeOut=duration*1000;
        countDownTimer = new CountDownTimer(jTimeOut, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // El temporizador está en pausa o ha sido cancelado, cancelarlo
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; the timer and isPaused are left
        // as they are.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation; the countdown keeps running while the screen is hidden unless
        // it was paused.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it above 0.
        progressBar.setProgress(0);
        // The whistle and the voice each follow their own preference and default to on when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean paramVoz=sharedPref.getBoolean("voz", true);
        if (paramVoz) {
            String next = getResources().getString(R.string.pausa);
            String nexte=ejercicioNext;
            ttsManager.initQueue(next+nexte);
        }

        // Moves to Pause_4 with no transition animation and finishes, so back does not return to a
        // completed exercise.
        Intent i=new Intent(MainActivity3.this,Pause_4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit dialog inside its constructor; callers only create an instance.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Back or a tap outside also dismisses the dialog, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);


            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer's onFinish from navigating. finishAffinity closes
                    // this activity and the same-affinity activities below it before the entry
                    // screen starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent i=new Intent(getApplicationContext(),Clase5Nivel1Entreno4.class);
                    startActivity(i);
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

    private void setUpBottomBanner()
    {

        // The request marks DEVICE_ID as a test device; the listener callbacks below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    @Override
    public void onResume()
    {
        super.onResume();
        // Forwards resume, pause and destroy to the banner in step with this activity's lifecycle.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback touches this destroyed screen's views or
        // starts Pause_4.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

}
