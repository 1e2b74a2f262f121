/*
 * Shows the rest countdown before exercise 10 of the level-1 class: the screen displays that
 * exercise's title and looping GIF, counts 60 seconds down on a text view and a progress bar, and
 * then opens MainActivity10. The countdown is a CountDownTimer that checks the isPaused and
 * isCanceled flags on every 100 ms tick and cancels itself when either is set. The continue button
 * builds a fresh timer from timeRemaining. The info, share, close, pause and back actions only
 * pause it, while left and right cancel it and jump to MainActivity9 or MainActivity10. Whistle
 * and speech cues depend on the default shared preferences keys "pito" and "voz", both on by
 * default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Default shared preferences, read again at every cue, so a change to "pito" or "voz" applies
     * at the next whistle or announcement.
     */
    private SharedPreferences sharedPref;

    /**
     * Passed to addTestDevice when the bottom banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    //CONTADOR
    private int duration;
    /**
     * Filled from millisUntilFinished / (duration * 10); with duration 60, 60000 ms gives 100 and
     * 30000 ms gives 50.
     */
    private ProgressBar progressBar;
    private TextView textView;

    //TTS
    private TTSManager ttsManager = null;

    //ACTIVITY
    private boolean isPaused = false;
    /**
     * The live countdown; the continue button replaces it with a new instance, and onDestroy
     * cancels whichever one is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, and cleared only by the continue button; it
     * stops onFinish from navigating once the user has left this screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, so it can be up to one 100 ms tick out of date; the
     * continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * Taken from R.string.trx_07 and used only by the left button's announcement.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name, opened once in onCreate and also handed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //PORTRAIT
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //BUTTON INFO CLASES A BODY
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused makes the running timer cancel itself on its next
        // tick, so the countdown stays frozen until the continue button is pressed; the dialog
        // object is not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases1Nivel1 dialogInfo = new DialogInfoClases1Nivel1(Pause_10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_07);

        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";

        //TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF IMAGE
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array; on an
        // IOException the view is left without a GIF and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        //IMAGEN EJERCICIO A-B
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and paints it in colorRojo, marking this position in
        // the indicator row.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN CLASES A-B
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);


        //DESCRIPCION
        final String ti = ejercicioName;
        final String de = ejercicioDesc;
        final String gi = ejercicioGif;
        final String vi = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown like the pause button, without the spoken
        // cue; it does not resume by itself on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", ti);
                intent.putExtra("desc", de);
                intent.putExtra("gif", gi);
                intent.putExtra("video", vi);
                startActivity(intent);
            }
        });

        //BANNER ADMOB INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be found first because setUpBottomBanner loads into it.
        setUpBottomBanner();

        //TEXTO PAUSA
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //SHARED PREFERENCE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //DURACION
        duration = Integer.parseInt("60");

        //PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TEXT TO SPEECH
        ttsManager = new TTSManager();
        // init receives this activity as context before the timer or any button queues an
        // announcement.
        ttsManager.init(this);


        // duration is 60 seconds, so this runs 60000 ms in 100 ms ticks. A button cannot stop the
        // timer directly, so each tick checks the flags and cancels from inside; otherwise it
        // shows whole seconds, sets the bar and records timeRemaining. Example: 42350 ms left
        // shows "42" and progress 70.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused) {
                    cancel();
                } else if (isCanceled) {
                    cancel();
                } else {
                    //Text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Progress Bar
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    timeRemaining = millisUntilFinished;
                } //ELSE
            }

            public void onFinish() {
                // Covers the end being reached after a pause or exit has been flagged, so a paused
                // or departed screen neither whistles nor navigates.
                if (isPaused || isCanceled) return;
                //PITO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that opens next, MainActivity10, while the transition
                    // happens.
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                //PROGRESS BAR
                progressBar.setProgress(0);
                //INTENT
                Intent intent2 = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent2);
                overridePendingTransition(0,0);
                // finishAffinity ends this activity together with those below it in the task that
                // share its affinity, so MainActivity10 starts without the earlier screens behind
                // it.
                finishAffinity();
            }
        }.start();

        //BUTTON CLOSE
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Opens the close dialog and pauses; only the dialog's exit button leaves, the others keep
        // the countdown paused.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // ACTION_SEND with text/plain is wrapped in a chooser titled "Share with"; the
                // countdown is paused first so it does not run out while another app is in front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BUTTON CONTINUAR
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused screen can resume, so repeated taps cannot start two timers at
                // once.
                if (!isPaused) return;
                //Weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }
                //Gif
                gifImageView.startAnimation();
                //Resume
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer may not yet have reached a tick that cancels it, so it is
                    // stopped here before the replacement starts.
                    countDownTimer.cancel();
                }
                //Counter
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused) {
                            cancel();
                        } else if (isCanceled) {
                            cancel();
                        } else {

                            //Text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Progress Bar
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Same end sequence as the first timer: whistle, announcement, then
                    // MainActivity10 replacing this activity and those below it.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // TTS
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }

                        progressBar.setProgress(0);
                        Intent intent2 = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent2);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //BUTTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused lets the timer cancel itself on its next tick; the sn_pause
                // phrase is spoken only when "voz" is on.
                gifImageView.stopAnimation();
                isPaused = true;
                //TTS pause
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BUTTON LEFT -> ejercicio anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels on its next tick and any onFinish that
                // still fires returns early; finish() here ends only this activity, unlike
                // onFinish.
                isPaused = true;
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, ejercicio0Name, to match
                    // MainActivity9.
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }
                //INTENT
                Intent intent5 = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent5);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BUTTON RIGHT -> ejercicio siguiente
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest, opening MainActivity10 at once with the same announcement the
                // countdown would make.
                isPaused = true;
                isCanceled = true;
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                //INTENT
                Intent intent5 = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent5);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }//ONCREATE

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return to the foreground, so the GIF animates again
        // even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops while the screen is hidden; the countdown keeps running unless
        // a flag is set.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses, as the close button
        // does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor; callers do not use the
     * instance.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close icon and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps a pending onFinish from opening MainActivity10 after the
                    // user has chosen to exit to Clase1ActivityNivel_1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown resumes only through the screen's continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    } //CLASS

    /**
     * Loads one banner request with DEVICE_ID registered as a test device; both listener callbacks
     * are empty.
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
        }); //LISTENER
    } //BANNER INFERIOR

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the AdView so it follows the activity's foreground
        // state.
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
        // Cancels whichever timer is current, so no tick writes to views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}//CLASS
