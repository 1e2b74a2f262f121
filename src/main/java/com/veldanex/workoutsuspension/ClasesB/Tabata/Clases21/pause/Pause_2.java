/*
 * Runs a ten-second get-ready countdown before the exercise that MainActivity2 opens, showing that
 * exercise's looping GIF, its title and a bottom ad banner. A CountDownTimer ticking every 100 ms
 * updates the seconds label, the progress bar and timeRemaining. When it ends it can whistle and
 * speak the exercise name, then it opens MainActivity2 and calls finishAffinity. Controls pause by
 * setting isPaused, so the next tick cancels the timer, and continuar builds a new timer from
 * timeRemaining. isCanceled marks the countdown as abandoned when the screen navigates away, so
 * onFinish returns without opening anything.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.DialogInfoClases21;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Test device id given to AdRequest.Builder in setUpBottomBanner, so requests from that device
     * are marked as test requests.
     */
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the progress formula l / (duration * 10) also uses it, and that
     * formula maps the remaining milliseconds onto a 0–100 scale.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * Set true by the info, detail, share, close, pause, back and arrow controls; both timers'
     * callbacks read it, and continuar only acts when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and by the exit dialog's exit button; only continuar clears it, so
     * it keeps onFinish from firing for a screen being left.
     */
    private boolean isCanceled = false;
    /**
     * The last l value stored by onTick, in milliseconds; it stays 0 until the first tick runs,
     * and continuar restarts from it.
     */
    private long timeRemaining=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and start a fresh ten-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause before showing the info dialog, so the
                // countdown halts on its next tick while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases21(Pause_2.this);
            }
        });


        // ejercicio0Name is announced only by the left arrow; the other four fields describe the
        // exercise that follows this countdown.
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif= "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView=(GifImageView)findViewById(R.id.gifImageView);


        // Reads the whole GIF asset into memory. If it cannot be opened or read, the IOException
        // is swallowed, leaving the view without an image while the countdown still runs.
        try {
            //get the gif from assets using InputStream
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            //start animation
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo, marking ejer2 as
        // the highlighted indicator.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_11);



        // Final local copies, captured by the anonymous listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen. After the user returns, onStart
                // restarts the GIF, but the countdown stays halted until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                // Extras travel under the keys titulo, desc, gif and video.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView descanso = findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so its filled part shrinks from the opposite
        // end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 10 s × 1000 = 10000 ms in total, with a tick every 100 ms.
        int aux = duration * 1000;
        countDownTimer = new CountDownTimer(aux, 100) {

            @Override
            public void onTick(long l) {
                // Pausing works by cancelling from inside the next tick, and the timeRemaining
                // stored on the tick before stays as the resume point.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // For example, with duration 10 and l = 7350, progress = 7350 / 100 = 73 and
                    // the label shows 7350 / 1000 = 7; the full 10000 ms maps to 100.
                    int progress= (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Guarded so that, should onFinish run for a paused or abandoned countdown, it
                // neither whistles nor opens the next screen.
                if (isPaused || isCanceled) return;
                // pito and voz default to true, so the whistle and the spoken name stay on until
                // those preferences are stored as false.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String aux = ejercicioName;
                    ttsManager.initQueue(aux);
                }
                progressBar.setProgress(0);
                // finishAffinity removes this activity and those below it that share its task
                // affinity; the zero transition animations make the switch instant.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Close only pauses and asks; whether the routine ends is decided in
                // DialogCerrarRutina.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Pausing first keeps the countdown from running out while the share chooser is in
                // front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while the timer runs cannot start a second timer
                // on top of it.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz",true)) {
                    String aux = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(aux);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick: paused at 4200 ms gives a new 4200 ms timer, showing
                // 4 and progress 42.
                long aux = timeRemaining;

                // The old timer is cancelled before being replaced, so two timers never both
                // update the views or both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(aux, 100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped rather than refilling for the shorter timer.
                            int progress= (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String aux = ejercicioName;
                            ttsManager.initQueue(aux);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause; the running timer cancels itself on its next tick.
                isPaused = true;
                String aux;
                if (sharedPref.getBoolean("voz",true)) {
                    aux = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(aux);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the running timer on its next tick,
                // so it cannot open MainActivity2 after this screen has navigated elsewhere.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Announces ejercicio0Name instead of the upcoming exercise, since this arrow
                    // opens MainActivity1 rather than MainActivity2.
                    String aux = ejercicio0Name;
                    ttsManager.initQueue(aux);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen leaves the back
                // stack.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: the flags stop the timer, then MainActivity2
                // opens with the same announcement onFinish gives, without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String aux = ejercicioName;
                    ttsManager.initQueue(aux);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });







    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // screen or chooser; the countdown itself is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the exit dialog, and super is not called, so back alone never closes
        // the screen.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Loads one banner with the test device registered; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume and pause to the AdView, and destroy in onDestroy.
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
        // Cancels whichever timer is current, the original or one built by continuar, when the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation that its constructor builds and shows, so callers create it only for that
     * effect. Its close and continue buttons only dismiss, leaving the countdown paused until
     * continuar is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Marks the countdown abandoned before finishing, then opens Clase21Activity;
                    // the unqualified startActivity is the enclosing activity's.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase21Activity.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

}
