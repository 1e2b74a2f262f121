/*
 * Runs one timed exercise of a suspension-training workout. It shows the exercise's gif from
 * assets, counts down 20 seconds on a text label and a progress bar, then opens the next rest
 * screen. The isPaused and isCanceled flags are shared by every button and read by each
 * CountDownTimer's onTick and onFinish. timeRemaining is recorded on every running tick and seeds
 * the new timer that the resume button builds. Voice cues through TTSManager and the end whistle
 * are gated by the "voz" and "pito" preferences, and the banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.Clase5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.DialogInfoClases5Nivel3Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TextView textView;
    /**
     * Exercise length in seconds, used both to build the first timer and as the divisor for the
     * progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every control that stops or leaves the exercise, and cleared only by the resume
     * button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, this stays set once the user leaves the screen, so onFinish never navigates
     * a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, and the starting length of the timer the resume
     * button creates.
     */
    private long timeRemaining = 0;

    /**
     * ejercicioNext is the name announced when moving on, and the other four are sent to the
     * detail screen.
     */
    String ejercicioNext,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The info dialog pauses the countdown as well as the animation. It stays paused
                // until the resume button is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView picture = findViewById(R.id.image);
        picture.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole gif is read into memory as bytes. If the asset cannot be opened, the view
        // stays empty and the countdown still runs.
        try {InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {}


        // Final locals that the info listener below captures, holding the exercise values as they
        // are at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView image = findViewById(R.id.ejer4);
        image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, gif file name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity4.this,DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 20 seconds, so the first timer runs for 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The tap does something only after a pause. While the countdown runs, it is
                // ignored.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared so that the ticks of the new timer are not stopped at once by a leftover
                // cancel flag.
                isCanceled = false;

                // The previous timer is cancelled before the field is overwritten with the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from the time left when it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works only through the flags. The first tick after a pause or
                        // cancel calls cancel() and leaves timeRemaining at the last value it
                        // recorded.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining time to a percentage. With duration 20 the
                            // divisor is 200, so 15000 ms gives 75 and 200 ms gives 1.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // An unset "voz" preference counts as on, so the voice cue is spoken by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String textos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textos);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textos = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textos);
                }
                // The running timer is not cancelled here. It reads this flag on its next tick.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Both flags are set before leaving, so the stopped countdown's onFinish returns
                // instead of also opening Pause_5.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Announces the pause phrase followed by the current exercise's name.
                    ttsManager.initQueue(voz + name);
                }

                // The left arrow opens Pause_4, while the right arrow and the end of the countdown
                // both open Pause_5. The zero transition and finish() replace this screen without
                // animation.
                Intent intent = new Intent(MainActivity4.this,Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    // Unlike the left arrow, this announces the next exercise's name.
                    ttsManager.initQueue(voz + name);
                }
                Intent intent = new Intent(MainActivity4.this,Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the local reference is
                // never used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Opens a system chooser to share the app's store link as plain text.
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // These views must be assigned before the timer starts, because onTick writes to textView
        // and progressBar. They are set up here, after the listeners but before start().
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created during onCreate, so it exists before any button tap can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds times 1000 gives 20000 ms. Ticks come every 100 ms, and the label shows whole
        // seconds, so 14999 ms displays 14.
        long timeInMillis = duration * 1000;

         countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, close and navigation only set the flags, and the running countdown stops
                // itself on its next 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so the label shows the whole seconds left.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                 // A paused or cancelled countdown that reaches its end does nothing, so
                 // navigation comes only from a running countdown or from an explicit button.
                 if (isPaused || isCanceled) return;
                 onCountdownFinish();
            }
        };

        countDownTimer.start();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // The gif restarts whenever the activity becomes visible again, for example on returning
        // from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It opens the close-routine dialog and pauses instead of
        // leaving.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog built and shown in its constructor. Exit leaves the workout, while
     * both the close icon and continue only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button salir = (Button) d.findViewById(R.id.buttonSalir);
            Button continuar = (Button) d.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. isPaused stays true, so the countdown remains
                    // stopped until the resume button is tapped.
                    d.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Makes sure the stopped timer cannot trigger onCountdownFinish once the
                    // screen is gone.
                    isCanceled = true;
                    d.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task. The
                    // routine's overview screen is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno3.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            d.show();
        }
    }

    /**
     * Runs only from a timer's onFinish when neither flag is set. It empties the bar, optionally
     * whistles and announces the next exercise, then replaces this screen with Pause_5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // An unset "pito" preference counts as on, so the whistle plays by default.
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String voz = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(voz + name);
        }
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the bottom banner. Both listener callbacks are empty, so a failed or closed ad does
     * not affect the workout.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // Resume and pause are forwarded to the AdView, which the Mobile Ads SDK expects for its
        // lifecycle.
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
        // Cancels whichever timer is current, so no tick reaches the views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
