/*
 * Runs a countdown screen that shows one exercise's title and looping animation, counts down 35
 * seconds, then opens MainActivity2. The countdown and the buttons share two flags, isPaused and
 * isCanceled, which the timer checks on every tick and again in onFinish. Pausing stops the timer
 * and keeps the last remaining milliseconds in timeRemaining, and continuing builds a new timer
 * from that value. The previous and next buttons jump straight to MainActivity1 or MainActivity2,
 * and close or back opens a dialog that can leave for Clase9ActivityNivel_1, while a bottom banner
 * ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.Clase9ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.DialogInfoClases9Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {


    /**
     * Countdown length in seconds, fixed to 35 in onCreate; it is also the base of the progress
     * divisor, duration * 10 milliseconds per progress unit.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown should be halted. The info, detail, share, pause, close, back and
     * navigation handlers set it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen leaves through previous, next or the dialog's exit button. Both timers
     * skip their work when either this or isPaused is true.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set Orientation Vertikal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClasesButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClasesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses the animation and the countdown before the info dialog opens; the
                // countdown resumes only through the continue button.
                isPaused = true;

                DialogInfoClases9Nivel1 infoClases = new DialogInfoClases9Nivel1(Pause_2.this);

            }
        });


        // All four exercise texts come from the same string resource, so the title, the
        // description and every spoken name are the same text.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        // The asset file name is read below for the animation and is also passed to the detail
        // screen as the gif extra, with ejercicioVideo as the video extra.
        ejercicioGif= "trx_01.gif";
        ejercicioVideo= "S8EtXsz4uhk";


        //Titulo Ejercicio
        TextView textViewTitulo = (TextView)findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //ejercicio
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory and hands the bytes to the GIF view; if the asset
            // can't be opened the view stays empty and the screen still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException e) {

        }
        //ejercicio2
        ImageView ejercicio2 = (ImageView) findViewById(R.id.ejer2);
        ejercicio2.setImageResource((R.drawable.ic_ejercicios));
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        ejercicio2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //Image
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

            LinearLayout detailButton = (LinearLayout) findViewById(R.id.info);
            detailButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                    intent.putExtra("titulo", titu);
                    intent.putExtra("desc", des);
                    intent.putExtra("gif", g);
                    intent.putExtra("video", v);
                    startActivity(intent);
                }
            });


        // The shared layout has exercise slots ejer9 to ejer15, which this routine hides.
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Text Pausa
        final TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Timer
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // One TTS manager is set up here and reused for every spoken cue on this screen.
        ttsManager.init(Pause_2.this);

        // 35 * 1000 gives 35000 ms, counted down with a tick every 100 ms.
        final long START_TIME_IN_MILLIS = duration * 1000;
        timer = new CountDownTimer(START_TIME_IN_MILLIS, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 17500 ms shows 17 and the last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 35 the divisor is 350, so 35000 ms gives progress 100, 17500
                    // ms gives 50, and anything under 350 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here means onFinish does not run, so a paused or abandoned pause
                    // screen never opens MainActivity2 on its own.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preferences default to true when unset, so the whistle and voice cues play
                // unless the user has switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                    }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the routine's earlier screens are not left behind MainActivity2.
                finishAffinity();
            }
        }.start();


        //Cerrar Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open and stays paused if the dialog is simply dismissed.
                DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser appears, so the timer doesn't
                // run out while the user is in another app.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Taps are ignored unless the countdown is paused, so a running countdown is never
                // restarted or doubled.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume cue only when voice is enabled; the countdown restarts
                    // either way.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Each resume creates a fresh timer from the saved remaining time. The old timer
                // is cancelled first. Clearing both flags before this start is required, or the
                // new timer would cancel itself on its first tick.
                final long START_TIME_IN_MILLIS = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // This timer repeats the first one's logic, and its progress still divides by the
                // original duration. A resume at 17500 ms therefore continues from progress 50
                // rather than starting the bar again at 100.
                timer = new CountDownTimer(START_TIME_IN_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                            } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Checked again here because the flags may change between the last tick
                        // and the end of the count.
                        if (isPaused || isCanceled) return;


                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        // Same hand-off as the first timer: whistle, spoken name, empty bar, then
                        // MainActivity2 with no transition animation.
                        finishAffinity();
                    }
                }.start();

            }
        });


        //Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it on its next tick, at most about
                // 100 ms later, cancels itself, and leaves timeRemaining at the last unpaused
                // value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //Vorherige Serie

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes sure the running timer stops on its
                // next tick. Without it, the timer could still finish later and open MainActivity2
                // after this screen has already navigated away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name before leaving.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so only this screen is closed on the way
                // back to MainActivity1.
                finish();
            }
        });

        //Nächste Serie

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                // Same as the previous button: the active timer must be stopped before this screen
                // starts MainActivity2 itself, so that onFinish cannot start it a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens the next screen at once, with no
                // transition animation.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();


            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the activity is visible; onStart restarts it even if the
        // countdown is still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back is replaced by the close dialog, so the default back navigation never runs on this
        // screen.
        DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(Pause_2.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation on construction. Instances keep no state of their own
     * and work through the outer activity's flags.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, an outside tap or back press dismisses it without
            // resuming; the countdown waits for the on-screen continue button.
            dialog.setCancelable(true);
            // A transparent window background lets the rounded layout show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // Marking the screen cancelled before finishing makes any pending tick stop
                    // the timer instead of letting onFinish open MainActivity2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // After this screen finishes, the app returns to the level screen of this
                    // routine.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; isPaused stays true, so the countdown does not
                    // resume here.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing on this
        // screen.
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
    public void onResume(){
        super.onResume();
        // Forwards the lifecycle to the banner; the null check covers the case where the view
        // lookup found nothing.
        if (mBottomBanner !=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pausing the banner with the activity stops its work while the screen is hidden.
        if (mBottomBanner !=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer was created last, which may be one the continue button made, so
        // its callbacks stop once the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner !=null){
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }

}
