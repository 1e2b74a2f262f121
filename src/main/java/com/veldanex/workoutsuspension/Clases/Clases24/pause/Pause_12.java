/*
 * Runs a timed rest screen that shows the next exercise's name, looping GIF and info, counts down
 * 50 seconds with a progress bar and seconds text, then whistles and speaks (when the "pito" and
 * "voz" preferences allow) and opens MainActivity12. All flow control goes through two shared
 * flags, isPaused and isCanceled, which every timer tick reads. A tick cancels its own timer once
 * either flag is set. Pause, info, share, close and Back set isPaused; Continue clears it and
 * starts a fresh timer from timeRemaining, the value the last running tick stored. Prev and Skip
 * set both flags before leaving, so a stale timer can never navigate.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Loaded from an asset in onCreate; started and stopped by the pause-related buttons and by
     * onStart/onStop.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Parsed once in onCreate and read by every tick as the divisor basis for the progress value,
     * so it must stay non-zero.
     */
    private int duration; //secs

    /**
     * Read by each tick and by onFinish, and set by any action that should halt the countdown.
     * Continue only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left (Prev, Skip, the dialog's exit button). onFinish
     * returns early while it is true, so the screen does not also advance to MainActivity12.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // no girar pantalla
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z88);
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        // Asset file name opened through getAssets below and also passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";


        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        // GifImageView programmatically
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try
        {
            // If the asset cannot be read, the IOException is swallowed and the GIF view stays
            // empty; the rest of the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){
        }


        ImageView ej11 = findViewById(R.id.ejer12);
        ej11.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo.
        ej11.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_24);

        // BOTON INFO
        LinearLayout linearLayout = findViewById(R.id.info);
        // The click listener below captures these final locals, so the detail screen receives the
        // name, description, GIF and video values set above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the details only pauses: the running timer cancels itself on its next
                // tick, and the user must press Continue after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        final TextView textTitle = findViewById(R.id.textPausa);
        textTitle.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the next line parses it into duration, e.g. "50" becomes 50 and
        // then 50000 ms for the timer.
        String durationS = "50"; // cuanto dura el NOCAL

        duration = Integer.parseInt(durationS);   // duracion programada

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains in the opposite direction
        // as the value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // ttsManager must be initialised here, before any tick or button can queue speech through
        // it.
        ttsManager.init(this);

        int durationS2 = duration * 1000;



        // BOTON INFO CLASES

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is built only for its effect; as with the close dialog below,
                // building it is presumably what shows it, while the countdown stops through the
                // flag.
                DialogInfoClases24NoEquip cdd=new DialogInfoClases24NoEquip(Pause_12.this);
            }
        });



        // Ticks every 100 ms over durationS2 milliseconds; the same tick and finish logic is
        // repeated in the timer that Continue creates.
        countDownTimer = new CountDownTimer(durationS2, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 49950 ms shows "49" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressIncrement = 0;
                    // With duration 50 the divisor is 500, so 50000 ms gives 100, 25000 ms gives
                    // 50 and 499 ms gives 0: the bar runs from 100 down to 0 over the whole rest.
                    progressIncrement = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressIncrement);

                    //memorizar tiempo actual
                    timeRemaining = millisUntilFinished;
                }
                else{
                    // A paused or cancelled state stops this timer here instead of skipping ticks.
                    // Resuming always builds a new timer from timeRemaining.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against advancing when the countdown ended while paused or after the user
                // already left this screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ej_name = ejercicioName;
                    // The name of the exercise about to start is queued for speech.
                    ttsManager.initQueue(ej_name);
                }

                progressBar.setProgress(0);

                //Go to next exer
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //No fade-in
                // finishAffinity closes every activity of this task beneath this one, so Back from
                // MainActivity12 cannot return to the pause screen or the previous workout
                // screens.
                finishAffinity(); // finish MainActivity too
            }
        }.start();

        // BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back, handled in onBackPressed, behaves the same way: the confirm dialog opens,
                // the GIF stops, and the countdown halts on its next tick.
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // BOTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is a fixed store link for the app, sent through the system
                // chooser as plain text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Continue is ignored while the countdown is running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer's onFinish advance again.
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemaining2 = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled explicitly in case it has not yet reached the
                    // tick where it would stop itself.
                    countDownTimer.cancel();
                }
                // Starts from the remaining time of the last unpaused tick, e.g. paused at 31200
                // ms, it resumes showing "31" and progress 62.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressIncrement = 0;
                            // duration is still the full rest length, so the bar continues from
                            // where it stopped rather than refilling from 100.
                            progressIncrement = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressIncrement);

                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ej_name = ejercicioName;
                            ttsManager.initQueue(ej_name);
                        }
                        progressBar.setProgress(0);

                        //Go to next exer
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //No fade-in
                        // Clears the task just as the first timer's onFinish does.
                        finishAffinity(); // finish MainActivity too
                    }
                }.start();
            }
        });


        // BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick, at most 100 ms
                // later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });



        // BOTON PREV
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags makes a running timer cancel itself on its next tick. Without
                // them, its onFinish could still fire after leaving and start MainActivity12 a
                // second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, the one MainActivity11 shows.
                    String ej_name0 = ejercicio0Name;
                    ttsManager.initQueue(ej_name0);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //No fade-in
                // Unlike the timer's finishAffinity, finish() closes only this screen and keeps
                // the rest of the back stack.
                finish(); //cierre esta activity

            }
        });


        // BOTON SKIP
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cannot fire onFinish and open
                // MainActivity12 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ej_name = ejercicioName;
                    ttsManager.initQueue(ej_name);
                }

                //Go to next exer
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //No fade-in
                // Skip reaches MainActivity12 straight away, without the whistle, and keeps the
                // back stack beneath this screen.
                finish(); //cierre esta activity

            }
        });
    }

    @Override
    protected void onStart() {
        // The GIF restarts whenever the screen becomes visible, whatever the value of isPaused;
        // the countdown itself stays halted.
        super.onStart();
        //restart GIF
        gifImageView.startAnimation();

    }
    @Override
    protected void onStop() {
        super.onStop();
        //stop GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the confirm dialog and pauses, and only the
        // dialog's exit button finishes the screen.
        DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that lists DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener attached after loading has empty callbacks, so ad events change nothing
     * on this screen.
     */
    private void setUpBottomBanner() {

        // To run the example on a real device, add your test device ID to the list below.
        // You can get the ID by running the app and filtering your logcat with the tag "Ads"
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the banner ad.
        mBottomBanner.setAdListener(
                new AdListener() {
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

        // The null checks cover lifecycle calls reached before the banner was found in onCreate.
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
        // Cancelling here keeps a live timer from ticking or starting MainActivity12 after the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the leave-workout dialog in its constructor, so creating an instance is
     * enough to show it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means the Back key dismisses it like the No button. In either case
            // isPaused stays true, so the countdown stays halted until Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // BOTON NO (por defecto)
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // BOTON SI
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // isCanceled stops the timer's onFinish from opening MainActivity12 after the
                    // user chose to leave for Clase24Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // getApplicationContext() still works after finish(), since finish only
                    // schedules the close of this screen.
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
                }
            });


            // BOTON continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // cerrar dialogo
                    dialog.dismiss();
                }
            });
            // Shown only after all three listeners are attached.
            dialog.show();
        }
    }
}
