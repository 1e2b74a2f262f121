/*
 * Runs one timed exercise step of a guided workout: it shows the exercise title, picture and
 * looping GIF, counts down a fixed 25-second interval with a reversed progress bar and a seconds
 * label, and then moves on to a pause screen. The fields isPaused, isCanceled and timeRemaining
 * are shared by the button handlers and the countdown callbacks. Handlers set the flags, the next
 * tick cancels the timer, and timeRemaining keeps the last reported value so the continue button
 * can restart from it. Finishing the countdown or tapping the right arrow opens Pause_3, and the
 * left arrow opens Pause_2, each with an optional spoken cue controlled by the "voz" preference.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Text for this step, all filled in onCreate; ejercicioNext is spoken when the countdown ends
     * or the right arrow is used, and ejercicioName when the left arrow is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds; it sets the countdown length and is the divisor base for
     * the progress value.
     */
    private int duration;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;


    //Test device ID for AdMob requests
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by every handler that interrupts the exercise; while true, the next tick cancels the
     * running timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the exit dialog, so that no late tick or
     * finish triggers a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts a new timer
     * with this length.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Forzada la vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //--------------barra superior ----------------
        //-------- Dialogo clases info----------
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses both the GIF and the countdown; the user resumes with the
        // continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno8(MainActivity2.this);
            }
        });
        //-------- Dialogo clases info----------
        //--------------barra superior ----------------

        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);
        //--------------------gif-------------------------
        //Capturo la img
        ImageView image = (ImageView) findViewById(R.id.image);
        //pongo la img
        image.setImageResource(R.drawable.clases_b_05);
        //Capturo la txt
        TextView titulo = (TextView) findViewById(R.id.titulo);
        //pongo el txt
        titulo.setText(ejercicioName);
        //////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened, the IOException is ignored and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        //--------------------gif-------------------------
        //--------------------props ----------------
        String titleText = ejercicioName;
        String description = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        //super button
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the exercise and opens the detail screen, passing title, description, GIF asset
        // name and video id as the extras "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gif
                gifImageView.stopAnimation();

                isPaused = true;

                Intent i = new Intent(MainActivity2.this,DetailActivityClases.class);
                i.putExtra("titulo", titleText);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);

                startActivity(i);
            }
        });

        // The shared layout holds more exercise icons than this step uses, so the unused slots are
        // hidden.
        findViewById(R.id.ejer9).setVisibility(View.GONE);
        findViewById(R.id.ejer10).setVisibility(View.GONE);
        findViewById(R.id.ejer11).setVisibility(View.GONE);
        findViewById(R.id.ejer12).setVisibility(View.GONE);
        findViewById(R.id.ejer13).setVisibility(View.GONE);
        findViewById(R.id.ejer14).setVisibility(View.GONE);
        findViewById(R.id.ejer15).setVisibility(View.GONE);

        //--------------------props ----------------

        //--------------------sonido y timer ----------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 25 seconds, which gives a 25,000 ms countdown below.
        duration = Integer.parseInt("25");

        //.........................

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //--------------continuar-------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts after a pause; tapping while the timer runs would otherwise start a
                // second timer from an older timeRemaining.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The previous timer is cancelled before it is replaced, so only one timer drives
                // the label and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 25 the divisor is 250: 25,000 ms left gives 100,
                            // 12,500 gives 50 and under 250 gives 0, so the bar runs from 100 down
                            // to 0 over the full interval even after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // The TTS manager is created at the end of onCreate, which finishes before any
                // click can be handled, so it is set by the time this runs.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        //--------------continuar-------------------

        //--------------pausa-------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only stops the GIF and sets the flag; the running timer cancels itself
                // on its next tick, keeping timeRemaining from the last unpaused tick.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;


            }
        });
        //--------------cancel-------------------
        //boton izquierdo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before finish() so that a tick or finish arriving afterwards
                // neither updates views nor starts Pause_3.
                isPaused = true;
                isCanceled = true;
                //tts----------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {

                    String c = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(c + name);
                }
                //tts----------------------------------------------------------
                Intent pauseIntent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(pauseIntent);
                // Passing 0 for both animations makes the switch to the pause screen immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //--------------cancel-------------------
        //boton derecho
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips to the next exercise through Pause_3, the same target as a normal finish,
                // announcing the next exercise's name.
                isPaused = true;
                isCanceled = true;
                //tts----------------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {

                    String c = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    ttsManager.initQueue(c + texto);
                }
                //tts----------------------------------------------------------
                Intent pauseIntent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //--------------cancel-------------------

        //................................................................
        //--------------cerrar-------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ///////////
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //--------------cerrar-------------------
        //--------------share -------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent= new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //--------------share -------------------
        //................................................................
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity2.this);

        // 25 × 1000 = 25,000 ms, with a tick every 100 ms of the same unit.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that sees a pause or cancel stops the timer rather than updating the
                // views.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same mapping as in the continue handler: remaining milliseconds divided by
                    // duration × 10 gives a value from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish after a pause or cancel is dropped, so only an uninterrupted countdown
                // reaches onCountdownFinish.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        //--------------------sonido y timer ----------------

    }//cierra onCreate


    //Al volver a la app se reanuda el gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; isPaused is left as it was,
        // so a paused countdown stays paused.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }
    //Al cerrar la app se para el gif

    //interceptar boton back hardware
    @Override
    public void onBackPressed() {
        // The back key does not leave the screen directly; it opens the exit dialog and pauses the
        // exercise, as the close button does.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from an unpaused, uncancelled onFinish: empties the bar, optionally plays the
     * whistle ("pito") and speaks the pause cue with the next exercise name ("voz"), then replaces
     * this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String c = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(c + next);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //--------------dialogo cerrar rutina-------------------
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close
            // icon and the continue button.
            dialog.setCancelable(true);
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

            // Exiting marks the countdown as cancelled so no callback navigates, closes this
            // activity together with the activities below it that share its affinity, and then
            // opens the workout overview Clase5Nivel1Entreno8.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isCanceled = true;

                    dialog.dismiss();
                    MainActivity2.this.finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno8.class);
                    MainActivity2.this.startActivity(intent);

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
    //--------------dialogo cerrar rutina-------------------


    //------------------------admob-------------------------------------------------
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
    //------------------------admob-------------------------------------------------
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
        // Cancelling here stops callbacks that would otherwise touch views or start Pause_3 after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //------------------------admob-------------------------------------------------


}//CLASE
